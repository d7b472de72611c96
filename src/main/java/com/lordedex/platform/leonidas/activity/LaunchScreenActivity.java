/*
 * Runs the startup sequence behind a full-screen splash image: an optional release check, then a
 * settings load, then routing to onboarding, login or the main screen. Each step is driven by a
 * service listener that starts the next request, so control passes from the release check to
 * settings, then to a token refresh and a customer load. injectDependencies attaches these
 * listeners and must run before onResume fires the first request. The open*Screen methods start
 * their target activity and finish this one, so back never returns to the splash.
 */
package com.lordedex.platform.leonidas.activity;

import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageView;

import com.lordedex.platform.activity.BaseActivity;
import com.lordedex.platform.helper.AppUpdater;
import com.lordedex.platform.service.ReleaseService;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.CustomerService;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.AppReleaseInfo;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.api.Authentication;
import com.lordedex.platform.model.api.Settings;
import com.squareup.picasso.Picasso;

public class LaunchScreenActivity extends BaseActivity {


    /**
     * Shows the update dialog for a newer release; the outcome comes back through updateListener.
     */
    AppUpdater appUpdater;

    /**
     * Checks for a newer app release; its result arrives in releaseCallback.
     */
    ReleaseService updateChecker;

    /**
     * Loads the signed-in customer after a token refresh; the result goes to customerCallback.
     */
    CustomerService customerService;

    /**
     * Must be bound before initViews runs, because initViews loads the scaled splash drawable into
     * it.
     */
    ImageView splashImage;

    /**
     * A successful settings load is the point where routing starts. An error only shows the
     * message, and no next screen is opened from here.
     */
    private ServiceListener<Settings> settingsCallback = new ServiceListener<Settings>() {
        @Override
        public void onStart(int requestType) {
            showLoading();
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Settings data, int requestType) {
            openNextScreen();
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };
    /**
     * Handles the token refresh started by openNextScreen. Success continues with the customer
     * load, and any failure sends the user to login.
     */
    private ServiceListener<Authentication> authCallback = new ServiceListener<Authentication>() {
        @Override
        public void onStart(int requestType) {
            showWaitingMessage("Logging you back in");
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Authentication data, int requestType) {
            customerService.loadCustomer();
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
            openLoginScreen();
        }


    };
    /**
     * Receives the customer loaded after a token refresh. A verified customer goes to the main
     * screen; an unverified customer or a failed load goes to login.
     */
    private ServiceListener<Customer> customerCallback = new ServiceListener<Customer>() {
        @Override
        public void onStart(int requestType) {
            // Hides the dialog left from the refresh step, so no waiting message shows while the
            // customer loads.
            hideProgressDialog();
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Customer customer, int requestType) {
            if (customer.isVerified()) {
                openMainScreen();
            } else {
                openLoginScreen();
            }
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
            openLoginScreen();
        }

    };

    /**
     * A null release means no update is needed, so startup continues with the settings load. A
     * non-null release shows the update dialog, and startup then waits for updateListener.
     */
    private ServiceListener<AppReleaseInfo> releaseCallback = new ServiceListener<AppReleaseInfo>() {

        @Override
        public void onStart(int requestType) {
            showWaitingMessage("Checking for updates");
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(AppReleaseInfo data, int requestType) {
            if (data != null) {
                appUpdater.showUpdateDialog(data);
            } else {
                apiService.loadSettings(0);
            }
        }

        @Override
        public void onError(String message) {
            // A failed check does not block startup; settings still load.
            showErrorMessage(message);
            apiService.loadSettings(0);
        }
    };

    /**
     * Ends the update branch. A finished download closes this screen, while a failed or deferred
     * update resumes normal startup at the settings load.
     */
    private AppUpdater.UpdateListener updateListener = new AppUpdater.UpdateListener() {
        @Override
        public void onDownloadComplete() {
            finish();
        }

        @Override
        public void onDownloadFailed(String message) {
            showErrorMessage(message);
            apiService.loadSettings(0);
        }

        @Override
        public void onDeferred() {
            apiService.loadSettings(0);
        }
    };

    /**
     * Registers updateChecker and customerService for lifecycle events and attaches each callback
     * to its service. This must happen before onResume issues the first request, or the callbacks
     * would not be in place.
     */
    @Override
    public void injectDependencies() {
        super.injectDependencies();

        // register event listeners
        addLifecycleListener(updateChecker);
        addLifecycleListener(customerService);

        authService.setListener(authCallback);
        apiService.setListener(settingsCallback);
        updateChecker.setListener(releaseCallback);
        customerService.setListener(customerCallback);
        appUpdater.setListener(updateListener);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Reads the display size in pixels so Picasso can resize and center-crop the splash
        // drawable to fill the screen exactly; for example, a 1080x1920 display gives a 1080x1920
        // crop.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Picasso.with(this).load(R.drawable.ic_splash).resize(width, height).centerCrop().into(splashImage);


    }

    /**
     * Starts the chain again on every resume, either with the release check when auto_update_rider
     * is true or directly with the settings load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check if we need to push an update
        if (getResources().getBoolean(R.bool.auto_update_rider)) {
            updateChecker.checkAppRelease(getPackageName(), 0);
        } else {
            apiService.loadSettings(0);
        }
    }

    /**
     * Picks the step after settings load. Onboarding comes first when show_onboard is on and no
     * onboard marker is stored. Otherwise a stored auth token is refreshed, which continues in
     * authCallback. With neither, the user goes to login.
     */
    void openNextScreen() {

        if (getResources().getBoolean(R.bool.show_onboard) &&
                !dataModule.getOnboard().exists()) {
            openOnboardScreen();
        } else if (dataModule.getAuthToken().exists()) {
            authService.refreshToken(dataModule.getAuthToken().get());
        } else {
            // goto login
            openLoginScreen();
        }
    }

    /**
     * Finishing after the start removes the splash from the back stack.
     */
    void openMainScreen() {
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    void openLoginScreen() {
        startActivity(new Intent(this, LoginActivity_.class));
        finish();
    }

    void openOnboardScreen() {
        startActivity(new Intent(this, OnboardActivity_.class));
        finish();
    }

}
