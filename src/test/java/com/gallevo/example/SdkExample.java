/*
 * Runs the SDK's setup end to end inside Robolectric. A local key server is started and its
 * address is handed over through a system property. Gallevo.setup is then called with a
 * configuration and ExampleIntentService, and the test pumps the main looper until the completion
 * callback has stored a result in an AtomicReference. The outcome, or the lack of one, is printed
 * rather than asserted, and the key server is stopped at the end.
 */
package com.gallevo.example;

import android.app.Application;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkKeyServer;

/**
 * The SDK's example, with Robolectric as the host app: sets the SDK up with a configuration and
 * its GallevoIntentService subclass, and prints the result. The key server is the local stand-in,
 * which refuses every key, so the result is INVALID_SDK_KEY.
 * Run: mvn -B -o -q test -pl app -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void setUpTheSdk() throws Exception {
        SdkKeyServer keyServer = SdkKeyServer.start();
        // Set before Gallevo.setup runs, so the SDK's key check goes to the local server.
        System.setProperty("gallevo.sdk.backend", keyServer.baseUrl());
        Application app = RuntimeEnvironment.getApplication();

        // The second argument is the driver id; it is made only of letters, digits and a hyphen,
        // the same form as the "driver-1" that GallevoSetupTest shows reaching the key check.
        GallevoConfiguration configuration = new GallevoConfiguration("example-sdk-key", "driver-42");
        // The AtomicReference carries the result from the callback to the test thread, and null in
        // it means no answer has come yet.
        final AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        Gallevo.setup(app, configuration, ExampleIntentService.class, new GallevoOperationCallback() {
            @Override
            public void onCompletion(GallevoOperationResult operationResult) {
                result.set(operationResult);
            }
        });
        // The host's main loop: run it until the SDK calls back.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            // At most 500 rounds with a 20 ms sleep each, so at least 10 s pass before the loop
            // gives up with the result still null.
            Thread.sleep(20);
            // Runs the tasks already queued on the main looper; a callback posted to the main
            // thread runs only here.
            ShadowLooper.idleMainLooper();
        }
        GallevoOperationResult setup = result.get();
        // A null result means the loop ran out without a callback; otherwise this prints success,
        // or the error code with its message, which is INVALID_SDK_KEY against this key server.
        System.out.println("Gallevo.setup: " + (setup == null ? "no answer"
                : setup.isSuccess() ? "success" : setup.getErrorCode() + " - " + setup.getErrorMessage()));
        keyServer.stop();
    }
}
