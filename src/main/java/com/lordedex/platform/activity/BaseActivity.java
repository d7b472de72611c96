/*
 * Gives each screen a shared lifecycle: services added with addLifecycleListener are attached in
 * onResume and detached in onPause, and connectivity events are registered and unregistered in
 * that same pair. Location fixes started by startLocation and connectivity changes both arrive as
 * callbacks on the activity. Each is saved (the fix into dataModule and lastLocation) and reposted
 * as a sticky event, and a disconnect is tracked together with the latest fix. Runtime permission
 * results are handed to Let, and onShowPermissionRationale offers the user a retry. BaseActivity_
 * fills the fields before onCreate and then calls injectDependencies once.
 */
package com.lordedex.platform.activity;

import de.greenrobot.event.EventBus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.lordedex.platform.application.MyApplication;
import com.lordedex.platform.event.ConnectionHolder;
import com.lordedex.platform.event.LocationHolder;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.AuthService;
import com.lordedex.platform.service.BaseService;
import com.lordedex.platform.service.SettingsService;
import com.lordedex.platform.util.DebugLog;
import com.lordedex.platform.util.MixpanelTracker;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Customer;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens. It forwards location fixes and connectivity changes through the same EventBus.getDefault()
 * instance used by registerEventBus. It also keeps at most one alert dialog and one progress
 * dialog per activity.
 */
public class BaseActivity extends AppCompatActivity implements RuntimePermissionListener,
        com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener, OnLocationUpdatedListener {

    /**
     * Preference store for the last fix; onLocationUpdated writes latitude and longitude here as
     * strings and skips the whole update while this is null.
     */
    public AuthPrefs dataModule;
    public SettingsPrefs preferenceModule;
    /**
     * Read by both dialog dismiss listeners to hide the soft keyboard; while it is null those
     * listeners do nothing.
     */
    protected InputMethodManager inputMethodManager;
    public MyApplication application;

    // Services
    public SettingsService apiService;
    /**
     * Attached and detached with the activity through lifecycleListeners.
     */
    public AuthService authService;

    // Guards against registering the services more than once
    private boolean injected = false;

    /**
     * Current progress dialog, or null when none is shown; showProgressDialog replaces it and
     * hideProgressDialog clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Last alert built by showDialog, kept so the next call can dismiss it before showing a new
     * one.
     */
    private android.support.v7.app.AlertDialog alertDialog;

    // Stored customer
    protected Customer customer;
    /**
     * Set only by onLocationUpdated, and only for a non-null fix while dataModule is set. It stays null
     * until then and is passed as is to connection-loss tracking.
     */
    public Location lastLocation;

    public BaseActivity() {
        super();
    }

    /**
     * Must run after apiService and authService are assigned. Otherwise null gets registered
     * and the attach loop in onResume fails. The flag limits this to one run per instance, so the
     * services are not attached twice per resume.
     */
    public void injectDependencies() {

        if (injected) {
            return;
        }
        injected = true;

        DebugLog.logActivityLifecycle("initInject " + getClass().getSimpleName());

        // Services are attached in onResume and detached in onPause
        addLifecycleListener(apiService);
        addLifecycleListener(authService);

    }

    /**
     * Reached through BaseActivity_.onViewChanged after every setContentView, so it can run more
     * than once for the same activity.
     */
    public void initViews() {
        DebugLog.logActivityLifecycle("initViews " + getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedState) {

        DebugLog.logActivityLifecycle("onCreate " + getClass().getSimpleName());

        super.onCreate(savedState);

        // Do not allow landscape orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A non-null state means the activity is being recreated, so the network state cached for
        // this context is cleared before onResume registers for connectivity again.
        if (savedState != null) {
            com.zplesac.connectionbuddy.cache.ConnectionBuddyCache.clearLastNetworkState(this);
        }

    }

    @Override
    protected void onResume() {

        DebugLog.logActivityLifecycle("onResume " + getClass().getSimpleName());

        super.onResume();

        // Services are attached in the order they were added; when injectDependencies ran during
        // onCreate, both services are in the list by the first resume.
        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            for (BaseService service : lifecycleListeners) {
                service.attach();
            }
        }

        // Register connectivity
        com.zplesac.connectionbuddy.ConnectionBuddy.getInstance().registerForConnectivityEvents(this, this);

    }

    /**
     * Created with the instance, so addLifecycleListener works even before onCreate; nothing
     * removes entries, so each added service is attached and detached on every resume and pause
     * for the activity's life.
     */
    private ArrayList<BaseService> lifecycleListeners = new ArrayList<>();
    public void addLifecycleListener(BaseService listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    protected void onPause() {

        DebugLog.logActivityLifecycle("onPause " + getClass().getSimpleName());

        // Mirrors onResume: services are detached and connectivity is unregistered before
        // super.onPause runs.
        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            for (BaseService service : lifecycleListeners) {
                service.detach();
            }
        }

        // Unregister connectivity
        com.zplesac.connectionbuddy.ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this);

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.logActivityLifecycle("onStart " + getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DebugLog.logActivityLifecycle("onCreateOptionsMenu " + getClass().getSimpleName());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DebugLog.logActivityLifecycle("onPrepareOptionsMenu " + getClass().getSimpleName());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        DebugLog.logActivityLifecycle("onStop " + getClass().getSimpleName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DebugLog.logActivityLifecycle("onDestroy " + getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * Sticky registration delivers the latest LocationHolder and ConnectionHolder posted so far to
     * matching subscriber methods right away; the isRegistered check keeps a second call from
     * registering the same activity twice.
     */
    public void registerEventBus() {
        DebugLog.logActivityLifecycle("registerEventBus " + getClass().getSimpleName());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * The check lets this be called on an activity that was never registered without asking
     * EventBus to remove an unknown subscriber.
     */
    public void unregisterEventBus() {
        DebugLog.logActivityLifecycle("unRegisterEventBus " + getClass().getSimpleName());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @AskPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void startLocation() {

        // Without weaving, the permission library is asked first; once the permission is granted,
        // the next onResume starts the updates.
        if (!Let.granted(this, "startLocation", null)) {
            return;
        }

        DebugLog.logMethod("startLocation " + getClass().getSimpleName());

        // Fixes are delivered to onLocationUpdated on this activity.
        new SmartLocation.Builder(this)
            .logging(false)
            .build()
            .location()
            .config(io.nlopez.smartlocation.location.config.LocationParams.NAVIGATION)
            .start(this);

    }

    /**
     * Nothing in this class calls this or startLocation, so pairing them across the lifecycle is
     * up to the screens that use them.
     */
    public void stopLocation() {
        DebugLog.logMethod("stopLocation " + getClass().getSimpleName());
        SmartLocation.with(this).location().stop();
    }

    /**
     * The three message helpers differ only in the title resource; each uses the same positive
     * button text and goes through showDialog.
     */
    public void showSuccessMessage(String message) {
        showDialog(getString(R.string.message_success), message, getString(R.string.message_positive));
    }

    public void showErrorMessage(String message) {
        showDialog(getString(R.string.message_error), message, getString(R.string.message_positive));
    }

    public void showAlertMessage(String message) {
        showDialog(getString(R.string.message_alert), message, getString(R.string.message_positive));
    }

    /**
     * Dismisses any earlier alert first, so a new message replaces the old one instead of
     * stacking. Nothing is shown once the activity is finishing. Any exception from building or
     * showing the dialog is printed and swallowed, so callers never see a failure.
     */
    private void showDialog(String title, String message, String text) {
        try {
            if (!isFinishing()) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                android.support.v7.app.AlertDialog.Builder builder;
                // From API 21 the dialog uses the platform Material light alert theme; older
                // versions fall back to the activity's own theme.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.support.v7.app.AlertDialog.Builder(this,
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new android.support.v7.app.AlertDialog.Builder(this);
                }
                // Hides the soft keyboard whenever the dialog goes away, whether through the
                // button or by being cancelled.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                builder.setTitle(title);
                // The button only dismisses the dialog, which in turn fires the dismiss listener
                // above.
                builder.setMessage(message).setPositiveButton(text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaitingMessage(String message) {
        showProgressDialog(getString(R.string.message_waiting), message);
    }

    /**
     * Same as showWaitingMessage, but with a fixed message.
     */
    public void showLoading() {
        showProgressDialog(getString(R.string.message_waiting), "Loading");
    }

    /**
     * Synchronized with hideProgressDialog on the activity, so a replace and a hide do not
     * interleave. An existing dialog is dismissed before a new one is created, so at most one is
     * on screen. Failures are printed and swallowed, as in showDialog.
     */
    private synchronized void showProgressDialog(String title, String message) {
        try {
            if (progressDialog != null) {
                hideProgressDialog();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void hideProgressDialog() {
        // Clearing the field makes a second call do nothing, and tells showProgressDialog there is
        // nothing to replace.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any exception from creating or showing the toast is printed and ignored.
     */
    public void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the package manager knows the name; for example, passing getPackageName()
     * gives true. A NameNotFoundException gives false, and other exceptions are not caught.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result is passed to Let, whatever its request code.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissions, final RuntimePermissionRequest request) {

        // Builds one line per recognized permission: fine location and phone calls each get a
        // rationale naming the service. Any other permission adds nothing, so if none is
        // recognized the dialog has no message text.
        final StringBuilder builderMessage = new StringBuilder();

        final String serviceName = getString(R.string.service_name);

        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                builderMessage.append(getString(R.string.permission_rational_fine_location, serviceName));
                builderMessage.append("\n");
            } else
                if (Manifest.permission.CALL_PHONE.equals(permission)) {
                    builderMessage.append(getString(R.string.permission_rational_phone, serviceName));
                    builderMessage.append("\n");
                }
            }

        // The dialog is not cancelable, so the user must pick a button: No Thanks only closes it,
        // while Try Again calls request.retry() to ask again.
        new android.support.v7.app.AlertDialog.Builder(BaseActivity.this)
                .setTitle("Permission Request")
                .setMessage(builderMessage.toString())
                .setCancelable(false)
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.retry();
                    }
                })
                .show();

    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissions) {

    }

    @Override
    public void onLocationUpdated(Location location) {
        // Null fixes, and fixes arriving before dataModule is set, are dropped entirely, so
        // lastLocation and the stored coordinates always change together. For example, a fix at
        // 40.5, -3.7 is saved as the strings "40.5" and "-3.7".
        if (location != null && dataModule != null) {
            lastLocation = location;
            dataModule.getLastLat().put(String.valueOf(location.getLatitude()));
            dataModule.getLastLng().put(String.valueOf(location.getLongitude()));
            // Posted sticky, so a subscriber that registers later through registerEventBus still
            // receives the most recent fix.
            EventBus.getDefault().postSticky(new LocationHolder(location));
        }
    }

    @Override
    public void onConnectionChange(com.zplesac.connectionbuddy.models.ConnectivityEvent event) {
        // Every change is posted sticky, whatever its state. Only DISCONNECTED is also tracked,
        // using lastLocation, which is still null if no fix has arrived yet.
        EventBus.getDefault().postSticky(new ConnectionHolder(event));
        if (event.getState() == com.zplesac.connectionbuddy.models.ConnectivityState.DISCONNECTED) {
            MixpanelTracker.trackConnectionLost(event, lastLocation);
        }
    }

}
