/*
 * Stores login and user state in the private "Prefs" preferences file as typed AndroidAnnotations
 * fields. AuthService.saveAuthentication writes the tokens and their expiries,
 * CustomerService.loadCustomer writes the customer id and name, and the services read them back
 * when they build requests. Many accessors near the end return the same field as another one, so a
 * value written under one name is read back under all of its aliases.
 */
package com.lordedex.platform.prefs;

import android.content.Context;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AuthPrefs extends SharedPreferencesHelper {
    /**
     * Kept so that apiEndpoint can read its default from the app's resources on each call.
     */
    private Context context;

    public AuthPrefs(Context context) {
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
        this.context = context;
    }

    // Connection
    public StringPrefField apiEndpoint() {
        // Until something is put under apiEndpoint, get() returns the api_endpoint string
        // resource.
        return stringField("apiEndpoint", context.getResources().getString(R.string.api_endpoint));
    }

    // Auth tokens
    public StringPrefField authToken() {
        return stringField("authToken", "");
    }

    public StringPrefField firebaseToken() {
        return stringField("firebaseToken", "");
    }

    public LongPrefField authTokenExpires() {
        // Holds epoch milliseconds; 0 means no expiry has been saved yet.
        return longField("authTokenExpires", 0L);
    }

    public LongPrefField firebaseTokenExpires() {
        return longField("firebaseTokenExpires", 0L);
    }

    // User's data
    public IntPrefField customerId() {
        // Stays 0 until loadCustomer stores an id, so requests made before that send 0.
        return intField("customerId", 0);
    }

    public StringPrefField customerName() {
        return stringField("customerName", "");
    }

    // State
    public StringPrefField lastLat() {
        // Coordinates are kept as strings; the default "" means no fix has been stored.
        return stringField("lastLat", "");
    }

    public StringPrefField lastLng() {
        return stringField("lastLng", "");
    }

    public BooleanPrefField onboard() {
        return booleanField("onboard", false);
    }

    // The names the callers use, each over the key that its writer stores
    public StringPrefField getApiEndpoint() {
        return apiEndpoint();
    }

    public StringPrefField getAuthToken() {
        return authToken();
    }

    public StringPrefField getFirebaseToken() {
        return firebaseToken();
    }

    public IntPrefField getCustomerId() {
        return customerId();
    }

    // Verification needs the customer id, which loadCustomer stores.
    public IntPrefField getSessionId() {
        return customerId();
    }

    public StringPrefField riderName() {
        return customerName();
    }

    public BooleanPrefField getOnboard() {
        return onboard();
    }

    // The last location fix, one copy under lastLat/lastLng.
    public StringPrefField getLastLat() {
        return lastLat();
    }

    public StringPrefField getLastLng() {
        return lastLng();
    }

    public StringPrefField latitude() {
        return lastLat();
    }

    public StringPrefField longitude() {
        return lastLng();
    }

    /**
     * Writing through customLatitude changes what latitude and getLastLat return, because all
     * three use the lastLat key.
     */
    public StringPrefField customLatitude() {
        return lastLat();
    }

    public StringPrefField customLongitude() {
        return lastLng();
    }
}
