/*
 * Shared base for the app's dialog fragments. It holds the services subclasses inject, caches the
 * driver and customer, logs each lifecycle step through DebugLog, and offers helpers for success,
 * error and progress dialogs. Subclasses call initInjections once their fields are set and
 * initViews once their views are bound; isViewSetup goes false then true across those two calls.
 * BaseService objects added through addLifecycleListener are attached on each resume and detached
 * on each pause. An optional DismissListener is notified when the dialog is dismissed, and
 * EventBus registration is opt-in through registerEventBus while onStop unregisters on every stop.
 */
package com.lordedex.platform.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.platform.application.MyApplication;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.Driver;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClient;
import com.lordedex.platform.service.BaseService;
import com.lordedex.platform.helper.TypefaceProvider;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.DebugLog;

import java.util.ArrayList;

/**
 *
 * Base class for the application's dialog fragments
 *
 */
public class BaseDialogFragment extends DialogFragment {

    // subclasses can use any of these protected members

    // Host MyApplication Reference
    protected MyApplication app;

    // Fragment Services
    protected InputMethodManager imm;
    /**
     * These services are assigned by the subclass during injection and remain null until then.
     */
    protected TypefaceProvider fontManager;
    protected RestClient apiClient;
    /**
     * False after initInjections and true after initViews, which tells subclasses whether view
     * setup has run.
     */
    protected boolean isViewSetup;
    protected AuthPrefs sessionStore;
    public SettingsPrefs configStore;
    public Driver driver;
    public Customer customer;

    /**
     * At most one progress dialog is tracked; showing a new one first dismisses the one held here.
     */
    private ProgressDialog progressDialog;
    private DismissListener dismissListener;
    /**
     * There is no remove method, so each added service is attached on every resume and detached on
     * every pause for the fragment's whole life; adding the same service twice makes it attach
     * twice.
     */
    private ArrayList<BaseService> resumeLifecycleListeners = new ArrayList<>();

    public interface DismissListener {
        void onDismissed();
    }

    public void initInjections() {
        DebugLog.logFragmentLifecycle("initInject " + getClass().getSimpleName());
        isViewSetup = false;
        // The driver and customer are snapshots taken from CacheManager at injection time and are
        // refreshed only when initInjections runs again.
        driver = CacheManager.getInstance().getDriver();
        customer = CacheManager.getInstance().getCustomer();
    }

    /**
     * Initialize View
     */
    public void initViews() {
        DebugLog.logFragmentLifecycle("initViews " + getClass().getSimpleName());
        isViewSetup = true;
    }

    /**
     * Add BaseService Fragment Lifecycle Listener
     */
    public void addLifecycleListener(BaseService service) {
        resumeLifecycleListeners.add(service);
    }

    public void registerEventBus() {
        DebugLog.logFragmentLifecycle("registerEventBus " + getClass().getSimpleName());
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            // registerSticky also delivers the latest sticky event of each subscribed type
            // immediately. The isRegistered guard prevents a second registration, which greenrobot
            // EventBus rejects with an exception.
            de.greenrobot.event.EventBus.getDefault().registerSticky(this);
        }
    }

    public void unregisterEventBus() {
        DebugLog.logFragmentLifecycle("unRegisterEventBus " + getClass().getSimpleName());
        // The guard makes this a no-op for a fragment that never registered.
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Show a success dialog in front of this fragment
     *
     * @param message to display
     */
    public void showSuccessDialog(String message) {
        AlertDialog.Builder builder;
        // API 21 and later use the Material light alert theme; older devices get the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.message_success);
        // The positive button only closes the alert, and no callback is run.
        builder.setMessage(message).setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.create().show();
    }

    /**
     * Show an error message in front of this fragment
     *
     * @param message to display
     */
    public void showErrorDialog(String message) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(getActivity());

        // Same construction as showSuccessDialog except for the error title string.
        builder.setTitle(R.string.message_error);
        builder.setMessage(message).setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.create().show();
    }


    public void showProgressDialog(String message) {
        try {
            // Dismiss any progress dialog already shown
            if(this.progressDialog!=null)
                hideProgressDialog();

            // Any exception while building or showing the dialog is printed and swallowed, so
            // callers never see a failure.
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setTitle(R.string.message_waiting);
            this.progressDialog.setMessage(message);
            try {
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideProgressDialog() {
        try {
            // If no progress dialog was ever shown, the field is null and the resulting exception
            // is only printed. The dismissed dialog stays referenced until the next show replaces
            // it.
            this.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    // ******************************************************************************************
    // Fragment Lifecycle
    // ******************************************************************************************

    // 1st ....
    @Override
    public void onAttach(Activity activity) {

        DebugLog.logFragmentLifecycle("onAttach " + getClass().getSimpleName());
        super.onAttach(activity);
    }

    // 2nd ....
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logFragmentLifecycle("onCreate " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    // 3rd .... (this is where you inflate your fragment layout)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.logFragmentLifecycle("onCreateView " + getClass().getSimpleName());

        // do not setup views, they may not be ready yet!

        return null;
    }

    // 4th ....
    @Override
    public void onStart() {
        DebugLog.logFragmentLifecycle("onStart " + getClass().getSimpleName());

        // Makes the dialog window full width with wrapped height on every start.
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

    // 5th ...
    @Override
    public void onResume() {
        DebugLog.logFragmentLifecycle("onResume " + getClass().getSimpleName());
        super.onResume();

        // resume BaseService state
        if (resumeLifecycleListeners != null && resumeLifecycleListeners.size() > 0) {
            // Services are attached in the order they were added, after the framework's own resume
            // work.
            for (BaseService service : resumeLifecycleListeners) {
                service.attach();
            }
        }
    }

    // LATE STATES

    @Override
    public void onPause() {

        DebugLog.logFragmentLifecycle("onPause " + getClass().getSimpleName());
        super.onPause();

        // pause BaseService state
        if (resumeLifecycleListeners != null && resumeLifecycleListeners.size() > 0) {
            for (BaseService service : resumeLifecycleListeners) {
                // Detaching runs after super.onPause, mirroring the resume order.
                service.detach();
            }
        }
    }

    @Override
    public void onStop() {
        DebugLog.logFragmentLifecycle("onStop " + getClass().getSimpleName());

        // Unregisters from the default EventBus on every stop, so a subscriber that used
        // registerEventBus must register again when it restarts.
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DebugLog.logFragmentLifecycle("onDestroyView " + getClass().getSimpleName());
        super.onDestroyView();
    }

    // super last state, after it view and assets may become orphans
    @Override
    public void onDetach() {
        DebugLog.logFragmentLifecycle("onDetach " + getClass().getSimpleName());
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.logFragmentLifecycle("onDismiss " + getClass().getSimpleName());
        // The listener runs before the framework's dismissal handling; with no listener set,
        // dismissal proceeds as usual.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {

        DebugLog.logFragmentLifecycle("onDestroy " + getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * Holds a single listener, so a new one replaces the old and null clears it.
     */
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}
