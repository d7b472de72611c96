/*
 * Shared helpers for the jobs tests. idle and waitFor pump the main looper, and run uses waitFor
 * to drive one BaseService call to success. signIn and signedIn chain such calls to bring the app
 * to a signed-in main screen against a given BackendServer. The app keeps process-wide singletons,
 * so signIn clears them with clearStatic before pointing the app at the backend. field reads
 * private state for assertions.
 */
package com.lordedex.platform.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.firebase.client.Firebase;
import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.BaseService;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.SettingsServiceImpl;
import com.lordedex.platform.service.SystemStatusProvider;
import com.lordedex.platform.util.EventBusWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** The jobs tests' shared steps: the host's main loop, service calls, and signing in as the seed's demo customer. */
public final class JobsTestSupport {
    private JobsTestSupport() {
    }

    /** Runs the main loop this many times, leaving the app's threads time to answer between. */
    public static void idle(int times) throws InterruptedException {
        // Each round runs only the tasks already due, without moving the looper clock, then sleeps
        // 20 ms of real time. Thirty rounds therefore wait about 0.6 s.
        for (int i = 0; i < times; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main loop and its clock, as the host does, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 45 s of wall time. Each failed check advances the looper clock by 100
        // ms, so delayed tasks fire too.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs one service call to its end, as the launch and login screens run them. */
    public static <T> void run(BaseService<T> service, Runnable call) throws Exception {
        // A one-element array lets the listener set the flag. Only onSuccess sets it, so a call
        // that ends without success or error waits out the 45 s deadline.
        final boolean[] done = {false};
        service.setListener(new ServiceListener<T>() {
            public void onStart(int requestType) { }
            public void onSuccess(T data, int requestType) { done[0] = true; }
            // Turns a service error into a test failure, raised wherever the listener is called.
            public void onError(String message) { throw new AssertionError(message); }
            public void onFinish(int requestType) { }
        });
        // Attached after the listener is set and before the call, so every event of the call
        // reaches it.
        service.attach();
        call.run();
        waitFor(() -> done[0]);
    }

    /**
     * Points the app at the backend stand-in with fresh process-wide singletons, loads the settings,
     * signs in as demo@example.com and loads the customer.
     */
    public static void signIn(BackendServer backend) throws Exception {
        // Clears the singletons first, so the services below get a new client rather than one
        // built for an earlier backend.
        forgetRestClient();
        clearStatic(SystemStatusProvider.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(EventBusWrapper.class, "instance");
        // Firebase keeps its roots in a static map, which is emptied in place rather than
        // replaced.
        Field roots = Firebase.class.getDeclaredField("roots");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        // Written before any service is created here, so all three calls go to this backend.
        new AuthPrefs(context).apiEndpoint().put("http://127.0.0.1:" + backend.getPort());
        final SettingsServiceImpl settings = SettingsServiceImpl.create(context);
        // The order matters: settings first, then the login, then the customer of the user just
        // signed in.
        run(settings, () -> settings.loadSettings(0));
        final AuthServiceImpl auth = AuthServiceImpl.create(context);
        run(auth, () -> auth.login("demo@example.com", "demo1234"));
        final CustomerServiceImpl customers = CustomerServiceImpl.create(context);
        run(customers, customers::loadCustomer);
    }

    /** Signed in (see signIn), then the main screen opened. */
    public static MainActivity_ signedIn(BackendServer backend) throws Exception {
        signIn(backend);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Gives the main screen's first loads time to finish before the caller inspects it.
        idle(20);
        return main;
    }

    /** The REST client is a process-wide singleton that keeps its backend's address: each test class starts and leaves it unset. */
    public static void forgetRestClient() throws Exception {
        clearStatic(RestClientSingleton.class, "instance");
    }

    public static void clearStatic(Class<?> type, String name) throws Exception {
        // A wrong name throws NoSuchFieldException, and only non-final static fields can be
        // cleared this way.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A field of the object or of one of its superclasses. */
    public static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            // Walks up from the runtime class. Past Object, getSuperclass returns null, so the
            // next getDeclaredField throws a NullPointerException; the outer catch turns that into
            // an AssertionError.
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
