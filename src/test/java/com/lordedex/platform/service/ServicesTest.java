package com.lordedex.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.PassengerType;
import com.lordedex.platform.model.api.Authentication;
import com.lordedex.platform.model.api.Settings;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;

import backend.BackendServer;

/**
 * The services as the app's start and sign-in join them (their Impl factories, the REST client
 * singleton, the prefs), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static BackendServer backend;
    private Context context;

    /** Records what a service hands its listener. */
    static class Answer<T> implements ServiceListener<T> {
        T data;
        String error;
        boolean done;

        @Override
        public void onStart(int requestType) {
        }

        @Override
        public void onSuccess(T data, int requestType) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(String message) {
            error = message;
            done = true;
        }

        @Override
        public void onFinish(int requestType) {
        }

        Answer<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no answer from the service", done);
            return this;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        backend.reset();
        backend.setClock(Clock.systemUTC());
        context = RuntimeEnvironment.getApplication();
        // The REST client is a process-wide singleton; each test has a new application.
        Field instance = RestClientSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The endpoint setting points the app at this test's backend stand-in.
        new AuthPrefs(context).apiEndpoint().put("http://127.0.0.1:" + backend.getPort());
    }

    private <T, S extends BaseService<T>> Answer<T> listen(S service) {
        Answer<T> answer = new Answer<>();
        service.setListener(answer);
        service.attach();
        return answer;
    }

    /** Signs in as the seed's customer with this index, with its password or a wrong one. */
    private Answer<Authentication> login(int customer, boolean rightPassword) throws InterruptedException {
        JsonObject seed = backend.state().getAsJsonArray("customers").get(customer).getAsJsonObject();
        AuthServiceImpl auth = AuthServiceImpl.create(context);
        Answer<Authentication> answer = listen(auth);
        auth.login(seed.getAsJsonObject("user").get("username").getAsString(),
                (rightPassword ? "" : "not-") + seed.get("_password").getAsString());
        return answer.await();
    }

    private Authentication login(int customer) throws InterruptedException {
        return login(customer, true).data;
    }

    private Answer<Customer> loadCustomer() throws InterruptedException {
        CustomerServiceImpl customers = CustomerServiceImpl.create(context);
        Answer<Customer> answer = listen(customers);
        customers.loadCustomer();
        return answer.await();
    }

    @Test
    public void settingsLoadedAreReadBackThroughTheAccessorsTheScreensUse() throws Exception {
        JsonObject served;
        synchronized (backend) {
            served = backend.state().getAsJsonObject("settings");
            served.addProperty("dispatch_phone_number", "5105550123");
            served.addProperty("scheduled_rides_max_advance_booking_in_days", 3);
        }

        SettingsServiceImpl service = SettingsServiceImpl.create(context);
        Answer<Settings> answer = listen(service);
        service.loadSettings(0);
        answer.await();

        SettingsPrefs prefs = new SettingsPrefs(context);
        assertEquals("5105550123", prefs.dispatchNumber().get());
        assertEquals(3, (int) prefs.scheduleDaysAhead().get());
        assertTrue(prefs.schedulingEnabled().get() && prefs.bicycleEnabled().get() && prefs.wheelchairEnabled().get());
        assertTrue(prefs.flexEnabled().get() && prefs.navigationEnabled().get() && prefs.getPaymentsEnabled().get());
        JsonArray center = served.getAsJsonArray("center_point");
        assertEquals(center.get(0).getAsDouble(), Double.parseDouble(prefs.cityLatitude().get()), 1e-9);
        assertEquals(center.get(1).getAsDouble(), Double.parseDouble(prefs.defaultLongitude().get()), 1e-9);
        assertEquals(served.get("stripe_publishable_key").getAsString(), prefs.getStripeKey().get());
        assertEquals("http://127.0.0.1:" + backend.getPort(), prefs.getBustrackingUrl().get());
        assertEquals("http://127.0.0.1:" + backend.getPort() + "/firebase", prefs.getFirebaseUrl().get());
        assertEquals(served.get("agency_logo").getAsString(), prefs.logoPath().get());
        ArrayList<PassengerType> types = new Gson().fromJson(prefs.passengerTypes().get(),
                new TypeToken<ArrayList<PassengerType>>() { }.getType());
        JsonObject firstType = served.getAsJsonArray("passenger_types").get(0).getAsJsonObject();
        assertEquals(firstType.get("label").getAsString(), types.get(0).getLabel());
        assertEquals(firstType.get("current_fare").getAsDouble(), types.get(0).getCurrentFare(), 1e-9);
    }

    @Test
    public void loginStoresTheTokenThatTheCustomerLoadSends_verifiedAndUnverified() throws Exception {
        assertEquals("You need to login to perform this action.", loadCustomer().error);

        Authentication auth = login(0);
        AuthPrefs prefs = new AuthPrefs(context);
        assertEquals(auth.getAuthToken(), prefs.getAuthToken().get());
        assertEquals(auth.getFirebaseToken(), prefs.getFirebaseToken().get());
        Customer verified = loadCustomer().data;
        assertTrue(verified.isVerified());
        assertEquals(verified.getId(), (int) prefs.getCustomerId().get());
        assertEquals(verified.getFullName(), prefs.riderName().get());

        login(1);
        Customer unverified = loadCustomer().data;
        assertFalse(unverified.isVerified());
        assertNotEquals(verified.getId(), unverified.getId());
        assertEquals(unverified.getId(), (int) prefs.getSessionId().get());
    }

    @Test
    public void tokenRefreshStoresTheNewToken() throws Exception {
        login(0);
        AuthPrefs prefs = new AuthPrefs(context);
        String first = prefs.getAuthToken().get();
        long firstExpiry = prefs.authTokenExpires().get();

        backend.setClock(Clock.offset(Clock.systemUTC(), Duration.ofMinutes(5)));
        AuthServiceImpl auth = AuthServiceImpl.create(context);
        Answer<Authentication> answer = listen(auth);
        auth.refreshToken(first);
        Authentication refreshed = answer.await().data;

        assertNotEquals(first, refreshed.getAuthToken());
        assertEquals(refreshed.getAuthToken(), prefs.getAuthToken().get());
        assertTrue(prefs.authTokenExpires().get() >= firstExpiry + Duration.ofMinutes(5).toMillis() - 1000);
        assertTrue(loadCustomer().data.isVerified());
    }

    @Test
    public void refusedLoginReachesOnErrorWithTheServersMessage() throws Exception {
        Answer<Authentication> answer = login(0, false);

        assertEquals("Unable to log in with provided credentials.", answer.error);
        assertNull(answer.data);
        assertFalse(new AuthPrefs(context).getAuthToken().exists());
    }
}
