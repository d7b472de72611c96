/*
 * Gives every screen fragment shared state and helpers: the cached driver and customer, theme
 * colours, alert, progress and toast messages, runtime permission prompts and event bus
 * registration. injectData loads the driver and customer from CacheManager and clears initialized,
 * and initViews later reads the colours and sets initialized. Services added with
 * addLifecycleListener are attached on every resume and detached on every pause. onPause also
 * drops the event bus registration, and nothing here registers again, so registerEventBus must be
 * called after each resume to keep receiving events. Only one alert dialog, one progress dialog
 * and one toast are held at a time, and showing a new one replaces the old.
 */
package com.lordedex.platform.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.lordedex.platform.event.DriverHolder;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.Driver;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.helper.TypefaceProvider;
import com.lordedex.platform.rest.RestClient;
import com.lordedex.platform.service.BaseService;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;

/**
 * Fragment Base Class
 */
public class BaseFragment extends Fragment implements RuntimePermissionListener {
    protected com.lordedex.platform.application.MyApplication application;
    protected TypefaceProvider typefaceProvider;

    //Local Store
    protected AuthPrefs localStore;
    public SettingsPrefs preferences;
    /**
     * Hides the soft keyboard when dialogs close and when the view is destroyed. The alert dialog
     * listeners and onDestroyView use it without a null check, so it must be set before those
     * paths run.
     */
    protected InputMethodManager inputMethodManager;

    //Rest Client - All Fragments
    protected RestClient restClient;

    //Driver
    public Driver driver;

    //Customer
    public Customer customer;

    //Colours
    protected int primaryColor;
    protected int secondaryColor;

    //Dialog
    protected AlertDialog alertDialog;

    //Progress Dialog
    private ProgressDialog progressDialog;

    //Helpers
    protected boolean initialized;
    /**
     * True only between onResume and onPause. initialized is set only by initViews and reset by
     * injectData, so it reads false between those two calls.
     */
    protected boolean resumed;

    //Toast
    protected Toast toast;

    //Snackbar
    protected Snackbar snackbar;

    //Lifecycle Listeners
    private ArrayList<BaseService> lifecycleListeners = new ArrayList<>();

    /**
     * Returning true consumes the long press, so no further long-click handling runs on any view
     * this listener is set on.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };



    public BaseFragment() {
    }

    /**
     * The driver and customer are whatever CacheManager last stored under their keys. A later
     * DriverHolder event can replace the driver.
     */
    public void injectData() {
        DebugLog.logFragmentLifecycle("initInject " + this.getClass().getSimpleName());
        //setup
        initialized = false;
        //from cache

        driver = CacheManager.getInstance().getDriver();

        customer = CacheManager.getInstance().getCustomer();
    }

    /**
     * Needs the fragment attached, since getResources reads the host context.
     */
    public void initViews() {
        DebugLog.logFragmentLifecycle("initViews " + this.getClass().getSimpleName());

        primaryColor = getResources().getColor(R.color.primary);
        secondaryColor = getResources().getColor(R.color.secondary);
        initialized = true;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.logFragmentLifecycle("onViewCreated " + this.getClass().getSimpleName());
    }

    /**
     * Passes results to Let, which calls back onShowPermissionRationale or onPermissionDenied on
     * this listener when needed.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        Let.handle(this, requestCode, permissions, grantResults);
    }

    //event bus
    public void onEventMainThread(DriverHolder driverHolder) {
        // With sticky registration, the last posted DriverHolder arrives right after
        // registerEventBus, so driver can move from the cached value to the latest posted one.
        setDriver(driverHolder.getDriver());
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    /**
     * EventBus throws if the same subscriber registers twice, hence the isRegistered check.
     * registerSticky also delivers the most recent sticky event of each subscribed type at once.
     */
    public void registerEventBus(){
        DebugLog.logFragmentLifecycle("registerEventBus " + this.getClass().getSimpleName());
        //register
        if(!de.greenrobot.event.EventBus.getDefault().isRegistered(this)){
            de.greenrobot.event.EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * Does nothing when not registered, so onPause can call it on every pause.
     */
    public void unregisterEventBus() {
        DebugLog.logFragmentLifecycle("unRegisterEventBus " + this.getClass().getSimpleName());
        if(de.greenrobot.event.EventBus.getDefault().isRegistered(this)){
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    //Dialogs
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
     * Uses the caller's title but the shared positive button text, like the three fixed-title
     * variants above.
     */
    public void showMessage(String title, String message) {
        showDialog(title, message, getString(R.string.message_positive));
    }

    /**
     * Returns without showing anything when there is no activity or the fragment is detached. Any
     * exception while building or showing is printed and swallowed, so callers get no signal of
     * failure.
     */
    private void showDialog(String title, String message, String positive) {
        try {
            if (getActivity() != null && !isDetached()) {
                //if any are showing close them
                if (alertDialog != null) {
                    // Closes the previous dialog first, so repeated calls leave one dialog on
                    // screen instead of stacking them.
                    alertDialog.dismiss();
                }
                AlertDialog.Builder builder;
                // Lollipop and later get the Material light alert theme; older versions use the
                // default dialog theme of the activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(getActivity());
                }
                // Hiding the keyboard on dismiss covers closing by back press or an outside tap as
                // well as the button. The isAdded check matters because the dialog can outlive the
                // fragment's attachment.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (getActivity() != null && isAdded()) {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                builder.setTitle(title).setMessage(message)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null && isAdded()) {
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                dialog.dismiss();
                            }
                        }
                    });
                alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Progress Dialog
    public void showWaitingDialog(String message) {
        showProgressDialog(getString(R.string.message_waiting), message);
    }

    /**
     * Same guard and exception handling as showDialog. A dialog that is still open is closed
     * through dismissProgressDialog, which also clears the field before the new dialog is built.
     */
    private void showProgressDialog(String title, String message) {
        try {
            if (getActivity() != null && !isDetached()) {
                //if any are showing close them
                if (progressDialog != null) {
                    dismissProgressDialog();
                }
                //build
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                // Unlike the alert dialog listeners, this one also checks inputMethodManager for
                // null.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (inputMethodManager != null && getActivity() != null) {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only after dismiss returns. If dismiss throws, the reference stays and
     * a later call tries again.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Short toast, replacing any toast already shown
     *
     * @param message message to show in the toast
     */
    public void showToast(String message) {
        if (getActivity() != null && !isDetached()) {
            // Cancelling the old toast keeps rapid calls from queuing several toasts to show one
            // after another.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    //LIFE_CYCLE-----------------------------------------------------------

    @Override public void onAttach(Context context) {
        DebugLog.logFragmentLifecycle("onAttach " + this.getClass().getSimpleName());
        super.onAttach(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            DebugLog.logFragmentLifecycle("hidden " + this.getClass().getSimpleName());
        } else {
            DebugLog.logFragmentLifecycle("shown " + this.getClass().getSimpleName());
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logFragmentLifecycle("onCreate " + this.getClass().getSimpleName());
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        DebugLog.logFragmentLifecycle("onCreateOptionsMenu " + this.getClass().getSimpleName());
    }

    /**
     * Returns no view, so a subclass with a layout must override this. With a null view the
     * framework does not call onViewCreated.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logFragmentLifecycle("onCreateView " + this.getClass().getSimpleName());
        return null;
    }

    @Override public void onStart() {
        super.onStart();
        DebugLog.logFragmentLifecycle("onStart " + this.getClass().getSimpleName());
    }

    @Override public void onResume() {
        super.onResume();
        DebugLog.logFragmentLifecycle("onResume " + this.getClass().getSimpleName());

        for(Field field : getClass().getSuperclass().getDeclaredFields()){
            if(field.getType().getSuperclass() != null){
                if(field.getType().getSuperclass() == BaseService.class){

                }
            }

        }


        // Set before the listeners attach, so a service reading resumed during attach already sees
        // true.
        resumed = true;
        //Start Listeners (Don't Start Event Bus)
        if(lifecycleListeners != null && lifecycleListeners.size() > 0){
            for(BaseService lifecycleService : lifecycleListeners){
                lifecycleService.attach();
            }
        }
    }

    /**
     * Listeners are kept for the fragment's whole life and are never removed. Adding the same
     * service twice makes it attach and detach twice per cycle. A service added while resumed is
     * not attached until the next resume.
     */
    public void addLifecycleListener(BaseService service){
        lifecycleListeners.add(service);
    }

    @Override public void onPause() {
        super.onPause();
        DebugLog.logFragmentLifecycle("onPause " + this.getClass().getSimpleName());
        resumed = false;
        //Stop Listeners
        if(lifecycleListeners != null && lifecycleListeners.size() > 0){
            for(BaseService lifecycleService : lifecycleListeners){
                // Detaches in the same order as the attach in onResume.
                lifecycleService.detach();
            }
        }
        // Unregistering on every pause means no events reach the fragment while it is paused. They
        // come back only after registerEventBus is called again.
        unregisterEventBus();
    }

    @Override public void onStop() {
        super.onStop();
        DebugLog.logFragmentLifecycle("onStop " +  this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logFragmentLifecycle("onDestroyView " +  this.getClass().getSimpleName());
        // The activity is still attached here, since onDetach runs later. Hiding the keyboard for
        // the focused view keeps it from staying open after the fragment's views are gone; flag 0
        // passes no extra flags.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        DebugLog.logFragmentLifecycle("onDetach " + this.getClass().getSimpleName());
        // Removes any snackbar this fragment left showing once it leaves its activity.
        if(snackbar != null){
            snackbar.dismiss();
        }
    }

    @Override public void onDestroy() {
        DebugLog.logFragmentLifecycle("onDestroy " + this.getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * Each list entry that is the ACCESS_FINE_LOCATION or CALL_PHONE constant adds one line with
     * the organisation name filled in. Any other entry adds nothing, so the message can be empty.
     */
    @Override
    public void onShowPermissionRationale(List<String> permissionList, final RuntimePermissionRequest request) {
        StringBuilder message = new StringBuilder();
        String organizationName = getString(R.string.organization_name);

        for (String permission : permissionList) {
            if(permission == ACCESS_FINE_LOCATION){
                message.append(getString(R.string.permission_rational_fine_location, organizationName));
                message.append("\n");
            }
            if(permission == CALL_PHONE){
                message.append(getString(R.string.permission_rational_phone, organizationName));
                message.append("\n");
            }
        }
        // Not cancelable, so the user must pick a button. "No Thanks" only closes the dialog, and
        // "Try Again" asks Let to request the permissions again.
        new AlertDialog.Builder(getActivity()).setTitle("Permission Request").setMessage(message.toString()).setCancelable(false).setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                request.retry();
            }
        }).show();
    }

   @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
   }
}
