package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Looper;

import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.BaseService;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.SettingsServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The start of the jobs tests: signed in as the seed's demo customer, on the main screen. */
final class JobsTestSupport {
    private JobsTestSupport() {
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs one service call to its end, as the launch and login screens run them. */
    static <T> void run(BaseService<T> service, Runnable call) throws InterruptedException {
        final boolean[] done = {false};
        service.setListener(new ServiceListener<T>() {
            public void onStart(int requestType) { }
            public void onSuccess(T data, int requestType) { done[0] = true; }
            public void onError(String message) { throw new AssertionError(message); }
            public void onFinish(int requestType) { }
        });
        service.attach();
        call.run();
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle(1);
        }
    }

    /** Loads the settings, signs in as demo@example.com and loads the customer, then opens the main screen. */
    static MainActivity_ signedIn(BackendServer backend) throws Exception {
        forgetRestClient();
        Context context = RuntimeEnvironment.getApplication();
        new AuthPrefs(context).apiEndpoint().put("http://127.0.0.1:" + backend.getPort());
        final SettingsServiceImpl settings = SettingsServiceImpl.create(context);
        run(settings, () -> settings.loadSettings(0));
        final AuthServiceImpl auth = AuthServiceImpl.create(context);
        run(auth, () -> auth.login("demo@example.com", "demo1234"));
        final CustomerServiceImpl customers = CustomerServiceImpl.create(context);
        run(customers, customers::loadCustomer);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle(20);
        return main;
    }

    /** The REST client is a process-wide singleton that keeps its backend's address: each test class starts and leaves it unset. */
    static void forgetRestClient() throws Exception {
        Field instance = RestClientSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
