/*
 * Loads, creates and updates the customer profile. loadCustomer records who is logged in: it takes
 * the first customer the server returns, stores its id and name in AuthPrefs, caches it through
 * CacheManager and holds it in CustomerHolder before dispatching, so the listener and other
 * services can read it. signUp stores nothing locally.
 */
package com.lordedex.platform.service;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.CustomerHolder;
import com.lordedex.platform.util.MixpanelTracker;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomerService extends BaseService<Customer> {
    public static int REQUEST_UPDATE = 1;
    public static int REQUEST_GET = 2;
    public static int REQUEST_CREATE = 3;

    public void loadCustomer() {
        // Load customers list for the account; the first entry is used
        listener.onStart(REQUEST_GET);
        restClient.getAuthenticatedApi().getCustomers(new Callback<List<Customer>>() {
            @Override
            public void success(List<Customer> customers, Response response) {

                // An empty list is reported as an error, not as success; while detached nothing is
                // sent.
                if (customers.size() == 0) {
                    // This branch repeats dispatchError's checks, so an empty list reaches the
                    // listener as onFinish followed by onError.
                    if (active) {
                        listener.onFinish(REQUEST_GET);
                        if (reportErrors) {
                            listener.onError("Customer profile not found");
                        }
                    }
                } else {
                    // Identify customer in Mixpanel
                    MixpanelTracker.identifyCustomer(customers.get(0));

                    Customer customer = customers.get(0);

                    // Save customer data
                    authPrefs.customerId().put(customer.getId());
                    authPrefs.customerName().put(customer.getFullName());

                    // Save to cache
                    CacheManager.getInstance().saveCustomer(customer);

                    // Save in memory
                    CustomerHolder.getInstance().setCustomer(customer);

                    // Dispatch comes last, so onSuccess sees the stored id and the cached
                    // customer.
                    dispatchSuccess(customer, REQUEST_GET);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, REQUEST_GET);
            }
        });
    }

    public void signUp(String name, String email, String phone, String password) {
        listener.onStart(REQUEST_CREATE);
        // The API takes email, password, phone and name, an order different from this method's
        // parameters.
        restClient.getPublicApi().createCustomer(email, password, phone, name, new Callback<Customer>() {
            @Override
            public void success(Customer customer, Response response) {
                Answers.getInstance().logSignUp(new SignUpEvent()
                        .putMethod("Email")
                        .putSuccess(true));

                // The new customer is not saved here; AuthPrefs still hold whatever loadCustomer
                // last stored.
                dispatchSuccess(customer, REQUEST_CREATE);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, REQUEST_CREATE);
            }
        });
    }

    public void updateProfile(String name, String email, String phone) {
        listener.onStart(REQUEST_UPDATE);
        // getOr(0) sends 0 if loadCustomer never stored an id.
        restClient.getAuthenticatedApi().updateCustomer(authPrefs.customerId().getOr(0), name, email, phone, new Callback<Customer>() {
            @Override
            public void success(Customer customer, Response response) {
                // The cache and holder are updated before dispatch, but the stored customerName in
                // AuthPrefs keeps its old value.
                CacheManager.getInstance().saveCustomer(customer);
                CustomerHolder.getInstance().setCustomer(customer);
                dispatchSuccess(customer, REQUEST_UPDATE);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, REQUEST_UPDATE);
            }
        });
    }
}
