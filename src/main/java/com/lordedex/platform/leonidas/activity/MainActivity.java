/*
 * Hosts the rider's main screen: a toolbar, a navigation drawer and one fragment container that
 * switches between the request, trip, profile, scheduled rides, FAQ and about screens. Event-bus
 * events drive the ride flow. A new trip shows the trip screen. An ended trip returns to the
 * request screen and fetches that trip through the trip service, whose callback offers walking
 * directions, the rating dialog, or a cancelled or no-show alert. Trip updates post one
 * replaceable notification when the state changes, location fixes are stored and re-posted as a
 * sticky event, and connectivity changes toggle the offline banner.
 */
package com.lordedex.platform.leonidas.activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canelmas.let.AskPermission;
import com.canelmas.let.Let;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.lordedex.platform.activity.BaseActivity;
import com.lordedex.platform.event.TripEndedHolder;
import com.lordedex.platform.event.GpsStateHolder;
import com.lordedex.platform.event.TripRequestedHolder;
import com.lordedex.platform.event.LocationHolder;
import com.lordedex.platform.event.SearchBackPressedHolder;
import com.lordedex.platform.event.NewTripHolder;
import com.lordedex.platform.event.TripUpdateHolder;
import com.lordedex.platform.event.VoidHolder;
import com.lordedex.platform.helper.TypefaceProvider;
import com.lordedex.platform.helper.TypefaceSpan;
import com.lordedex.platform.rest.RestClient;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.SystemStatusListener;
import com.lordedex.platform.service.TripListener;
import com.lordedex.platform.service.TripService;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.DebugLog;
import com.lordedex.platform.util.DialogHelper;
import com.lordedex.platform.util.EventBusWrapper;
import com.lordedex.platform.util.ImageUtils;
import com.lordedex.platform.fragment.BaseDialogFragment;
import com.lordedex.platform.fragment.BaseFragment;
import com.lordedex.platform.fragment.FeedbackDialog;
import com.lordedex.platform.fragment.FeedbackFragment;
import com.lordedex.platform.fragment.ProfileFragment_;
import com.lordedex.platform.fragment.RequestFragment;
import com.lordedex.platform.fragment.RequestFragment_;
import com.lordedex.platform.fragment.ScheduledRidesFragment_;
import com.lordedex.platform.fragment.WebViewFragment;
import com.lordedex.platform.fragment.WebViewFragment_;
import com.lordedex.platform.leonidas.fragment.AboutFragment_;
import com.lordedex.platform.leonidas.fragment.RatingFragment;
import com.lordedex.platform.leonidas.fragment.RatingFragment_;
import com.lordedex.platform.leonidas.fragment.TripFragment;
import com.lordedex.platform.leonidas.fragment.TripFragment_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Trip;
import com.squareup.picasso.Picasso;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        OnActivityUpdatedListener,
        OnLocationUpdatedListener {

    RelativeLayout rootLayout;

    Toolbar toolbar;

    DrawerLayout drawerLayout;

    NavigationView navigationView;

    private View headerView;

    private ActionBarDrawerToggle drawerToggle;

    ActionBar actionBar;

    /**
     * Made visible by onConnectionChange on disconnect, and hidden on reconnect or when onResume
     * finds a network.
     */
    View offlineBanner;

    NotificationManager notificationManager;

    TypefaceProvider typefaceProvider;

    TripService tripService;

    RestClient restClient;

    SystemStatusListener systemStatusListener;

    TripListener tripListener;

    Boolean enabled = true;

    /**
     * Set by showTripFragment and cleared by showRequestFragment, so the drawer's home entry
     * returns to whichever of the two screens was swapped in last.
     */
    private boolean tripFragmentShown;
    /**
     * Set when the rating dialog is added and cleared from that dialog's dismiss listener.
     */
    private boolean ratingShown;
    /**
     * Built on the first GpsStateHolder event and reused afterwards, so later GPS events show or
     * dismiss this one dialog instead of stacking new ones.
     */
    private AlertDialog gpsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens here and is undone in onDestroy, so the onEvent handlers keep
        // receiving events while the activity is paused or in the background.
        super.onCreate(savedInstanceState);

        EventBusWrapper.getInstance().register(this);
    }

    @Override
    public void injectDependencies() {
        super.injectDependencies();

        // Keeps the display awake while this activity is in front, so trip progress stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Coloured status bars exist only from Lollipop on, so older devices skip this block.
            // The colour is derived from the primary colour by ImageUtils.darken with factor 0.8.
            window.setStatusBarColor(ImageUtils.darken(getResources().getColor(R.color.primary), 0.8f));
        }

        // Takes the customer from CacheManager's cached copy rather than loading it.
        customer = CacheManager.getInstance().getCustomer();
        // The trip tracker follows this activity's lifecycle, and its results arrive through
        // tripCallback, which leads to handleTripState.
        addLifecycleListener(tripService);
        tripService.setListener(tripCallback);
    }

    @Override
    public void initViews() {
        super.injectDependencies();

        // Setup toolbar and set it to be the action bar
        setSupportActionBar(toolbar);

        // Setup action bar properties
        actionBar = getSupportActionBar();
        // Up is off at first; the drawer toggle supplies the navigation icon until showBackIcon or
        // showMenuIcon changes it.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));

        headerView = getLayoutInflater().inflate(R.layout.menu_header, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.header_height)));

        navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toggle's icon with the drawer's current open or closed state, after the
        // toggle is installed as the drawer listener.
        drawerToggle.syncState();

        // Both listeners follow one rule: while the back stack has entries, the navigation button
        // means back; otherwise it means the drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        // getIdentifier returns 0 when no resource with that name exists, so the secondary-app
        // entry only appears in builds that define secondary_app_package. Its title is replaced
        // only when secondary_app_name is also defined.
        if (getResources().getIdentifier("secondary_app_package", "string", getPackageName()) != 0) {
            navigationView.getMenu().findItem(R.id.drawer_secondary).setVisible(true);

            int secondaryAppName = getResources().getIdentifier("secondary_app_name", "string", getPackageName());
            if (secondaryAppName != 0) {
                String secondaryAppNameValue = getResources().getString(secondaryAppName);
                navigationView.getMenu().findItem(R.id.drawer_secondary).setTitle(secondaryAppNameValue);
            }
        }
        // Each optional drawer entry is only ever made visible here, depending on a resource flag
        // or a stored preference; this method never hides one.
        if (getResources().getBoolean(R.bool.show_about)) {
            navigationView.getMenu().findItem(R.id.drawer_about).setVisible(true);
        }
        if (getResources().getBoolean(R.bool.show_faq)) {
            navigationView.getMenu().findItem(R.id.drawer_faq).setVisible(true);
        }
        if (preferenceModule.dispatchNumber().exists()) {
            navigationView.getMenu().findItem(R.id.drawer_call).setVisible(true);
        }
        if (preferenceModule.scheduledRidesEnabled().get()) {
            navigationView.getMenu().findItem(R.id.drawer_scheduled_rides).setVisible(true);
        }

        // The header views come from the NavigationView's first header. Each may be missing from
        // that layout, hence the null checks below.
        ImageView headerBackground = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_header_bg);
        ImageView headerLogo = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_header_logo);
        TextView headerName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_header_name);

        if (headerBackground != null) {
            ImageUtils.tint(getResources().getColor(R.color.primary), headerBackground);
        }

        if (preferenceModule.logoPath().exists() && headerLogo != null) {
            // The logo URL is the API endpoint string with the stored logo path appended directly,
            // with no separator added between them.
            Picasso.with(this)
                    .load(getString(R.string.api_endpoint) + preferenceModule.logoPath().get())
                    .into(headerLogo);
        }
        if (dataModule.riderName().exists() && headerName != null) {
            headerName.setText(dataModule.riderName().get());
        }

        // The request screen is the starting screen; a later NewTripHolder event swaps in the trip
        // screen.
        tripListener.subscribe();
        showRequestFragment();

        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the activity is in the foreground: they start here and
        // stop in onPause before super.onPause.
        startLocation();

        // Only hides the banner. Resuming while offline leaves the banner as onConnectionChange
        // last set it.
        if (com.zplesac.connectionbuddy.ConnectionBuddy.getInstance().hasNetworkConnection()) {
            offlineBanner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        stopLocation();
        super.onPause();
    }

    /**
     * A notification is posted only when the state differs from the last one notified.
     * lastTripState starts null, so the first matched, arrived or picked up trip always notifies
     * (other states have none), and repeated updates in the same state stay silent.
     */
    public void onEvent(TripUpdateHolder holder) {
        if (holder.getTrip() != null && holder.getTrip().getState() != lastTripState) {
            showTripNotification(holder.getTrip());
        }
    }

    /**
     * Only MATCHED, ARRIVED and PICKEDUP produce a notification; any other state returns before
     * posting, leaving lastTripState unchanged. For example, a matched trip with no driver and an
     * ETA of "5 min" gets a body formatted with an empty driver name and "5 min".
     */
    public void showTripNotification(Trip trip) {
        String title = null;
        String text = null;

        if (trip.getState() == Trip.State.MATCHED) {
            String driverName = trip.getDriver() != null ? trip.getDriver().getFullName() : "";
            String eta = trip.getEtaToPickup();
            title = getString(R.string.notification_matched_title);
            text = getString(R.string.notification_matched_body, driverName, eta);
        } else if (trip.getState() == Trip.State.ARRIVED) {
            String driverName = trip.getDriver() != null ? trip.getDriver().getFullName() : "";
            title = getString(R.string.notification_arrived_title);
            text = getString(R.string.notification_arrived_body, driverName);
        } else if (trip.getState() == Trip.State.PICKEDUP) {
            String eta = trip.getEtaToDestination();
            // A null display address becomes an empty string in the picked-up body.
            String destinationAddress = trip.getCompleteEndAddress().getDisplayAddress() != null ? trip.getCompleteEndAddress().getDisplayAddress() : "";
            title = getString(R.string.notification_pickedup_title);
            text = getString(R.string.notification_pickedup_body, destinationAddress, eta);
        } else {
            return;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_directions_car_white_48dp);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity_.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications,
        // and tapping any of them opens MainActivity_.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        mBuilder.setStyle(style);
        // Not ongoing, so the rider can swipe the notification away.
        mBuilder.setOngoing(false);

        Notification notification = mBuilder.build();

        // Vibration and sound are ORed into the built notification's defaults, so each posted
        // state change alerts with both.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The same id 3 is used here and in the TripEndedHolder handler, so each trip update replaces
        // the previous notification instead of stacking, and that handler clears it.
        notificationManager.cancel(3);
        notificationManager.notify(3, notification);
        // The state is recorded only after posting, so the next update is compared with the last
        // state that actually produced a notification.
        lastTripState = trip.getState();
    }

    public void onEvent(NewTripHolder holder) {
        DebugLog.logNewTrip("on event trip added main activity");
        // showTripFragment does nothing when the trip screen is already in the container, so
        // repeated events cause no second swap.
        showTripFragment();
    }

    /**
     * A non-zero trip id is passed to getTrip to load that trip; zero only resets to the request
     * screen. In both cases the trip notification is cleared.
     */
    public void onEvent(TripEndedHolder holder) {
        showRequestFragment();
        if (holder.getTripId() != 0) {
            tripService.getTrip(holder.getTripId());
        }
        notificationManager.cancel(3);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. Ok opens the system location
     * settings and closes the dialog; a later event reporting GPS as disabled shows it again.
     */
    public void onEvent(GpsStateHolder holder){
         if(gpsDialog == null){
             AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
             builder.setMessage("Your GPS seems to be disabled, please enable it to make requests").setCancelable(false)
                     .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                 }
             });


             gpsDialog = builder.create();
          }
        if(holder.isGpsEnabled()){
            gpsDialog.dismiss();
        }else{
            gpsDialog.show();
        }
    }

    public void onEvent(SearchBackPressedHolder holder) {

    }

    @Override
    public void onBackPressed() {
        // With back-stack entries, back pops one. At the root it calls moveTaskToBack(true), which
        // sends the whole task to the background instead of finishing, so the activity and its
        // trip state survive.
        DebugLog.logRandom("frag count " + getSupportFragmentManager().getBackStackEntryCount());
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            DebugLog.logRandom("moving task to back");
            moveTaskToBack(true);
        }
    }

    // Shows the back arrow and locks the drawer while fragments are on the back stack,
    // otherwise restores the drawer icon
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                showBackIcon();
            } else {
                showMenuIcon();
            }
        }
    };

    /**
     * Swaps the drawer indicator for an arrow and locks the drawer closed, so a swipe cannot open
     * it while a sub-screen is on the back stack.
     */
    public void showBackIcon() {
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        drawerToggle.setDrawerIndicatorEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Up stays enabled in both icon modes, so the navigation button remains visible; here it shows
     * the drawer indicator again and unlocks the drawer.
     */
    public void showMenuIcon() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Matches onBackPressed for back-stack entries; at the root it toggles the left drawer
            // instead of leaving the app.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Styles the drawer's text views each time the options menu is created, after the drawer's
        // contents exist.
        applyTypeface(this, navigationView);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Walks the view tree recursively: a ViewGroup recurses into each child, and a TextView that
     * is not a ViewGroup gets the provider's typeface. Each call has its own try, so a failure on
     * one child is caught in that child's call and its siblings are still styled.
     */
    private void applyTypeface(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyTypeface(context, vg.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(typefaceProvider.loadTypeface());
            }
        } catch (Exception e) {
            // Views that cannot be styled are skipped
        }
    }

    public void onEvent(VoidHolder holder) {

    }

    public void onEvent(TripRequestedHolder holder) {

    }

    /**
     * Only onSuccess acts. Start, finish and errors are ignored, so a failed trip fetch after
     * TripEndedHolder leaves the request screen with no dialog.
     */
    private ServiceListener<Trip> tripCallback = new ServiceListener<Trip>() {
        @Override
        public void onStart(int code) {

        }

        @Override
        public void onFinish(int code) {

        }

        @Override
        public void onSuccess(Trip response, int code) {
            handleTripState(response);
        }

        @Override
        public void onError(String error) {

        }
    };

    private Trip.State lastTripState;


    @AskPermission(Manifest.permission.CALL_PHONE)
    void callDispatch() {
        // Without weaving, the permission library is asked first; it runs this again through the
        // closure once the permission is granted.
        if (!Let.granted(this, "callDispatch", new MainActivityTask(new Object[]{this}))) {
            return;
        }
        // Without a stored dispatch number only a toast appears. Otherwise a non-cancelable dialog
        // asks to confirm, and "No thanks" just dismisses it.
        if (!preferenceModule.dispatchNumber().exists()) {
            showToast("No Dispatch Number");
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.navigation_message_call))
                    .setCancelable(false)
                    .setNegativeButton("No thanks", new DismissDialogListener(this))
                    .setPositiveButton("Call", new CallConfirmListener(this))
                    .create().show();
        }
    }

    /**
     * Builds a tel: URI from the stored dispatch number, for example 5551234 gives "tel:5551234".
     * ACTION_CALL places the call directly and needs CALL_PHONE. A SecurityException, raised when
     * that permission is missing at that moment, is printed and the call is dropped.
     */
    static class CallConfirmListener implements DialogInterface.OnClickListener {

        final MainActivity activity;

        CallConfirmListener(final MainActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + activity.preferenceModule.dispatchNumber().get()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a reference to the activity but only dismisses the dialog.
     */
    static class DismissDialogListener implements DialogInterface.OnClickListener {

        final MainActivity activity;

        DismissDialogListener(final MainActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Wraps the whole title in a span that carries the provider's typeface, because the Toolbar
     * title is a plain CharSequence. A null toolbar or title leaves the current title unchanged.
     */
    public void setToolbarTitle(String title) {
        if (toolbar != null && title != null) {
            SpannableString s = new SpannableString(title);
            s.setSpan(new TypefaceSpan(this, typefaceProvider.loadTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle(s);
        }
    }

    public void showTripFragment() {
        DebugLog.logNewTrip("show trip fragment");
        // The check goes by the class name of the fragment in the container, so tripFragmentShown
        // is set only when the swap actually happens.
        if (isFragmentNotShown(TripFragment_.class.getSimpleName())) {
            DebugLog.logNewTrip("swapping fragments");
            DebugLog.logRandom("SHOW TRIP FRAGMENT!!!!");
            replaceFragment(new TripFragment_(), TripFragment.TAG);
            tripFragmentShown = true;
        }
    }

    public void showFeedbackDialog() {
        // Skipped once the activity is finishing, so no dialog is attached to an activity that is
        // closing.
        if (!isFinishing()) {
            FeedbackFragment feedbackFragment = new FeedbackDialog();
            feedbackFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
            feedbackFragment.show(getSupportFragmentManager(), "feedback");
        }
    }

    public void showAboutFragment() {
        if (isFragmentNotShown(AboutFragment_.class.getSimpleName())) {
            // A null tag is harmless, because isFragmentNotShown matches by class name and not by
            // tag.
            replaceFragment(new AboutFragment_(), null);
        }
    }

    public void showRequestFragment() {
        if (isFragmentNotShown(RequestFragment_.class.getSimpleName())) {
            // The toolbar title changes only when one is stored; otherwise the current title
            // stays.
            if (preferenceModule.toolbarTitle().exists()) {
                setToolbarTitle(preferenceModule.toolbarTitle().get());
            }

            replaceFragment(new RequestFragment_(), RequestFragment.TAG);
            tripFragmentShown = false;
        }
    }

    public void showFaqFragment() {
        // The check matches any WebViewFragment_ in the container, whatever URL it loaded. The FAQ
        // URL is the API endpoint followed by "/rider/faq".
        if (isFragmentNotShown(WebViewFragment_.class.getSimpleName())) {
            String baseUrl = getString(R.string.api_endpoint);
            WebViewFragment faqFragment = new WebViewFragment_();
            faqFragment.setUrl(baseUrl + "/rider/faq");
            replaceFragment(faqFragment, "wvf");
        }
    }

    /**
     * Added without a container, so the dialog overlays the current screen and isFragmentNotShown
     * never sees it. It is not cancelable, so only its own dismiss path closes it, and that path
     * sets ratingShown back to false. commitAllowingStateLoss lets the transaction run even after
     * the activity has saved its state.
     */
    public void showRatingFragment(Trip trip) {
        DebugLog.logMethod("showRatingFragment");
        ratingShown = true;
        RatingFragment ratingFragment = new RatingFragment_();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ratingFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
        ratingFragment.setTrip(trip);
        ratingFragment.setCancelable(false);
        ratingFragment.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
                ratingShown = false;
                showSuccessMessage("Ride rated");
            }
        });
        transaction.add(ratingFragment, "ratingfragment");
        transaction.commitAllowingStateLoss();
    }

    public void showProfileFragment() {
        if (isFragmentNotShown(ProfileFragment_.class.getSimpleName())) {
            replaceFragment(new ProfileFragment_(), "profilefragment");
        }
    }

    public void showScheduledRidesFragment() {
        if (isFragmentNotShown(ScheduledRidesFragment_.class.getSimpleName())) {
            replaceFragment(new ScheduledRidesFragment_(), "srf");
        }
    }

    public boolean isFragmentNotShown(String simpleName) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        // A comparison of class simple names that ignores case, where an empty container counts as
        // not shown. For example, with RequestFragment_ in the container, querying
        // "RequestFragment_" returns false and showRequestFragment skips the swap.
        return fragment == null || !fragment.getClass().getSimpleName().equalsIgnoreCase(simpleName);
    }

    /**
     * Called from onDestroy; removes whatever fragment sits in the container at that moment.
     */
    public void removeCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            // Do not remove. Forces it to be removed when this method is called
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    protected void replaceFragment(BaseFragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // No addToBackStack, so switching screens from the drawer never grows the back stack; back
        // pressed on these screens moves the task to the background.
        transaction.replace(R.id.layout_fragment_container, fragment, tag);
        transaction.commitAllowingStateLoss();

        // Do not remove. Forces the transaction to run when this method is called
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Clears stored data, the HTTP cache and the in-memory cache, then opens the launch screen and
     * finishes this activity.
     */
    public void logout() {
        dataModule.clear();
        restClient.clearHttpCache();
        CacheManager.getInstance().clear();
        startActivity(new Intent(this, LaunchScreenActivity_.class));
        finish();
    }

    public void openSecondaryApp() {
        try {
            // The package name comes from a string resource. If secondary_app_package is absent,
            // getIdentifier returns 0 and getString throws, and the catch below prints the
            // exception. An installed app is launched; otherwise a market URI opens its store
            // listing.
            String app = getString(getResources().getIdentifier("secondary_app_package", "string", getPackageName()));
            if (isPackageInstalled(app)) {
                startActivity(getPackageManager().getLaunchIntentForPackage(app));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void handleTripState(final Trip response) {
        // The cases are checked in order: dropped off and not yet rated, then cancelled, then
        // no-show. A trip matching none of them shows nothing.
        if (response.getCustomerRating() == null && response.getDroppedOffAt() != null) {
            if (preferenceModule.walkingDirectionsEnabled().get()) {
                final LatLng latLng = new LatLng(response.getOriginalEndLocation().getLat(), response.getOriginalEndLocation().getLng());
                AlertDialog dialog = DialogHelper.createDialog(MainActivity.this, getString(R.string.alert_walking_title), getString(R.string.alert_phone_message));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRatingFragment(response);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens Google Maps walking navigation to the trip's original end point;
                        // for example, lat 40.1 and lng -3.2 give
                        // "google.navigation:mode=w&q=40.1,-3.2". Choosing Yes does not show the
                        // rating dialog.
                        Uri gmmIntentUri = Uri.parse("google.navigation:mode=w&q=" + latLng.latitude + "," + latLng.longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        MainActivity.this.startActivity(mapIntent);
                    }
                });
                dialog.show();
            } else {
                showRatingFragment(response);
            }
        } else if (response.getCancelledAt() != null) {
            AlertDialog dialog = DialogHelper.createDialog(MainActivity.this, null, getString(R.string.alert_trip_cancelled));
            // The listener is empty because pressing the button already closes an AlertDialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else if (response.getNoShowAt() != null) {
            AlertDialog dialog = DialogHelper.createDialog(MainActivity.this, null, getString(R.string.alert_trip_no_show));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first, so no event handler runs while the current fragment is being
        // removed synchronously.
        EventBusWrapper.getInstance().unregister(this);
        removeCurrentFragment();
        super.onDestroy();
    }

    @Override
    public void onActivityUpdated(DetectedActivity detectedActivity) {

    }

    @Override
    public void onLocationUpdated(Location location) {
        // Coordinates are stored as decimal strings. The sticky post means a subscriber that
        // registers later receives the last location straight away.
        dataModule.latitude().put(String.valueOf(location.getLatitude()));
        dataModule.longitude().put(String.valueOf(location.getLongitude()));
        de.greenrobot.event.EventBus.getDefault().postSticky(new LocationHolder(location));
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The drawer closes for every item. Only items that swap the screen are marked checked;
        // call, secondary app, feedback and logout leave the checked item as it was.
        drawerLayout.closeDrawer(Gravity.LEFT);

        switch (item.getItemId()) {
            case R.id.drawer_home:
                // Home returns to the trip or request screen, whichever was last swapped in.
                if (tripFragmentShown) {
                    showTripFragment();
                } else {
                    showRequestFragment();
                }
                item.setChecked(true);
                break;
            case R.id.drawer_scheduled_rides:
                showScheduledRidesFragment();
                item.setChecked(true);
                break;
            case R.id.drawer_profile:
                showProfileFragment();
                item.setChecked(true);
                break;
            case R.id.drawer_call:
                callDispatch();
                break;
            case R.id.drawer_faq:
                showFaqFragment();
                item.setChecked(true);
                break;
            case R.id.drawer_secondary:
                openSecondaryApp();
                break;
            case R.id.drawer_feedback:
                showFeedbackDialog();
                break;
            case R.id.drawer_about:
                showAboutFragment();
                item.setChecked(true);
                break;
            case R.id.drawer_logout:
                logout();
                break;
        }
        // Returning false keeps NavigationView from selecting the item itself; the checked state
        // is set by hand above.
        return false;
    }

    @Override
    public void onConnectionChange(com.zplesac.connectionbuddy.models.ConnectivityEvent connectionEvent) {
        super.onConnectionChange(connectionEvent);
        // Any state other than DISCONNECTED hides the banner.
        if (connectionEvent.getState() == com.zplesac.connectionbuddy.models.ConnectivityState.DISCONNECTED) {
            offlineBanner.setVisibility(View.VISIBLE);
            DebugLog.logMethod("onConnectionChange disconnected");
        } else {
            offlineBanner.setVisibility(View.GONE);
            DebugLog.logMethod("onConnectionChange connected");
        }
    }
}
