/*
 * Runs the ride-request map screen: the rider picks a pickup stop and then a drop-off stop, either
 * by searching by name or by panning the map so the nearest serviced stop is found, and then sends
 * a trip request with passenger counts and optional extras. Each service reports back through the
 * ServiceListener set for it in injectData, and the event bus delivers location, system status,
 * card and stop-selection events to the onEvent methods. The pair pickupAlias/dropoffAlias is the
 * shared selection state: selectAlias fills the first empty slot, the clear methods empty them,
 * and updateRequestButton and requestRide branch on which are set. Most map work needs googleMap,
 * which exists only after initMap's onMapReady has run, and that callback is also what first
 * registers the event bus.
 */
package com.lordedex.platform.fragment;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daimajia.androidanimations.library.YoYo;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordedex.platform.adapter.AliasCursorAdapter;
import com.lordedex.platform.adapter.FareAdapter;
import com.lordedex.platform.event.AliasResultBox;
import com.lordedex.platform.event.AliasResultHolder;
import com.lordedex.platform.event.CardAddedHolder;
import com.lordedex.platform.event.TripRequestedHolder;
import com.lordedex.platform.event.LocationHolder;
import com.lordedex.platform.event.SystemStatusHolder;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.helper.MarkerInfoWindowAdapter;
import com.lordedex.platform.model.Fare;
import com.lordedex.platform.model.PassengerType;
import com.lordedex.platform.model.PolygonPath;
import com.lordedex.platform.model.ServiceHours;
import com.lordedex.platform.model.ServiceRegion;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.model.api.AliasQueryResponse;
import com.lordedex.platform.model.api.AliasResult;
import com.lordedex.platform.model.api.Card;
import com.lordedex.platform.model.firebase.SystemStatus;
import com.lordedex.platform.service.AliasService;
import com.lordedex.platform.service.CardService;
import com.lordedex.platform.service.FareService;
import com.lordedex.platform.service.InServiceService;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.ServiceRegionService;
import com.lordedex.platform.service.TripService;
import com.lordedex.platform.util.BitmapScaler;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.CustomerHolder;
import com.lordedex.platform.util.DebugLog;
import com.lordedex.platform.util.DialogHelper;
import com.lordedex.platform.util.ImageUtils;
import com.lordedex.platform.util.MixpanelTracker;
import com.lordedex.platform.view.CustomSearchView;
import com.lordedex.platform.view.LoggingTimePickerDialog;
import com.lordedex.platform.view.MyEditText;
import com.lordedex.platform.view.TimeRangeDatePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class RideSharingFragment extends BaseFragment {

    public static final String TAG = RideSharingFragment.class.getSimpleName();

    private Bitmap pickupBitmap;
    private Bitmap dropoffBitmap;
    /**
     * Id of the trip made by the last successful request; the matching dialog's cancel button
     * sends it to cancelTrip.
     */
    private int tripId;

    /**
     * Both coordinates are set by selectAlias and nulled by the clear methods, and updateRoute
     * draws a route only when both are non-null.
     */
    private LatLng pickupLatLng;
    private LatLng dropoffLatLng;
    /**
     * A null pickupAlias means no pickup is chosen yet. The null/non-null state of this field and
     * dropoffAlias decides which slot selectAlias fills next and which text and pin
     * updateRequestButton shows.
     */
    private AliasResult pickupAlias;
    private AliasResult dropoffAlias;
    /**
     * Closest stop from the last nearby lookup, or null when that lookup found none; requestRide
     * and requestNearestPickup use it to fill an empty slot.
     */
    private AliasResult nearestAlias;
    /**
     * Last search results for each field. A suggestion click position is used as an index into
     * these lists, so they must hold the same items, in the same order, that the matching
     * suggestion adapter shows.
     */
    private ArrayList<AliasResult> fromResults;
    private ArrayList<AliasResult> toResults;

    /**
     * Count per passenger type. recalculateFare resets it, the passenger dialog replaces it, and
     * requestRide and sendPassengerCounts read it.
     */
    private HashMap<PassengerType, Integer> passengerCounts = new HashMap<>();
    private ArrayList<PassengerType> passengerTypes = new ArrayList<>();
    /**
     * The last toast is kept so that it can be cancelled before a newer one is shown, or once a
     * nearby stop is found.
     */
    private Toast toast;

    private MyEditText specialRequestsEdit;
    private Button dismissSpecialButton;

    /**
     * Set when the special-request dialog is closed: true if either switch is on or any text was
     * typed.
     */
    private boolean hasSpecialRequest;
    private Switch bicycleSwitch;
    private Switch wheelchairSwitch;

    NotificationManager notificationManager;
    InputMethodManager inputMethodManager;
    ServiceRegionService serviceRegionService;
    TripService rideService;
    CardService cardService;
    FareService fareService;
    AliasService aliasService;
    InServiceService serviceHoursService;

    View alertPanel;
    TextView alertMessage;

    View contentPanel;
    RelativeLayout requestPanel;
    Button requestButton;
    Button addCardButton;
    RelativeLayout unavailablePanel;
    ImageView iconView;

    CustomSearchView fromSearchView;

    FloatingActionButton fab;
    ProgressBar searchProgressFrom;

    CustomSearchView searchTo;

    TextView pickupTimeLabel;
    TextView fareLabel;
    ImageView pinIcon;
    TextView statusLabel;

    AliasCursorAdapter fromSuggestionAdapter;
    AliasCursorAdapter toSuggestionAdapter;
    CustomSearchView searchWhen;
    TextView passengerLabel;
    ProgressBar searchProgressTo;
    TextView hoursText;

    /**
     * Pixel padding used when the camera is fitted to the pickup and drop-off markers in
     * updateRoute.
     */
    int mapPadding;
    int defaultPadding;

    FareAdapter fareAdapter;
    MenuItem menuItem;

    /**
     * Separates camera moves started by animateCamera from other moves. animateCamera's finish
     * callback sets this to false, the next camera change only flips it back to true, and any
     * later change schedules a nearby lookup.
     */
    private boolean cameraMovedManually;

    /**
     * Main-thread handler used to debounce nearbyRunnable.
     */
    private Handler handler = new Handler();
    /**
     * The one pending search debounce; a new keystroke cancels it and starts a fresh one.
     */
    private CountDownTimer searchTimer;

    /**
     * Parts of the scheduled pickup. pickupMonth is stored 1-based because it is passed straight
     * into a Joda DateTime, whose months run 1 to 12.
     */
    private int pickupYear;
    private int pickupMonth;
    private int pickupDay;
    private int pickupHourValue;
    private int pickupMinute;
    /**
     * Null when no scheduled time is chosen; it is set in applyPickupTime and cleared by the date
     * field's close button.
     */
    private DateTime pickupTime;


    private com.google.android.gms.maps.model.BitmapDescriptor pickupMarkerIcon;
    private com.google.android.gms.maps.model.BitmapDescriptor dropoffMarkerIcon;
    /**
     * Replaced as a whole by each successful region fetch and then drawn by drawServiceRegions.
     */
    private ArrayList<ServiceRegion> serviceRegions = new ArrayList<>();

    /**
     * Latest system status from the event bus, or null before the first event arrives; the hours
     * text and the ride-request analytics event read it.
     */
    private SystemStatus systemStatus;

    /**
     * Close button of the special-request dialog. It records whether any extra was asked for: for
     * example, wheelchair on with empty text gives true, and both switches off with empty text
     * gives false.
     */
    View.OnClickListener specialRequestsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // requestDialog is built in initViews, so the check keeps a click that comes before
            // that from doing anything.
            if (requestDialog != null) {
                requestDialog.dismiss();
                if (bicycleSwitch.isChecked() || wheelchairSwitch.isChecked() || specialRequestsEdit.getText().length() > 0) {
                    hasSpecialRequest = true;
                }
                else {
                    hasSpecialRequest = false;
                }
            }
        }
    };

    /**
     * Clearing the date field also drops pickupTime, so no scheduled time is left behind.
     */
    View.OnClickListener clearDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchWhen.setQuery(null, false);
            pickupTime = null;
        }
    };

    /**
     * Hides the pickup spinner in case a search is still shown as running, then empties the whole
     * pickup selection, not just the text.
     */
    View.OnClickListener clearFromClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchProgressFrom.setVisibility(View.GONE);
            clearFromSelection();
        }
    };

    /**
     * Same as clearFromClick, for the drop-off field.
     */
    View.OnClickListener clearToClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchProgressTo.setVisibility(View.GONE);
            clearToSelection();
        }
    };


    /**
     * Attached to every child of the date field in initViews, so a tap anywhere on it opens the
     * date picker.
     */
    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };

    /**
     * The directions request in flight; it is kept so that updateRoute and onDetach can cancel it.
     */
    private com.directions.route.Routing routeTask;
    /**
     * Current route line, kept so that the next route or a cleared stop can remove it from the
     * map.
     */
    private com.google.android.gms.maps.model.Polyline routePolyline;
    /**
     * The special-request dialog, built once in initViews and shown again each time.
     */
    private android.support.v7.app.AlertDialog requestDialog;
    /**
     * Dialog shown while a new ride waits for a match; it stays null when the skip preference is
     * on.
     */
    private android.support.v7.app.AlertDialog matchingDialog;

    /**
     * Only a successful routing result has an effect; failures, starts and cancels leave the map
     * as it is.
     */
    private com.directions.route.RoutingListener directionsCallback = new com.directions.route.RoutingListener() {
        @Override
        public void onRoutingFailure(com.directions.route.RouteException error) {
        }

        @Override
        public void onRoutingStart() {
        }

        @Override
        public void onRoutingSuccess(ArrayList<com.directions.route.Route> routes, int routeIndex) {
            // Draws the route at routeIndex; an empty list draws nothing. The polyline is kept so
            // that updateRoute and the clear methods can call remove() on it before the next one is
            // made.
            if (!isDetached() && !isRemoving() && googleMap != null && !routes.isEmpty()) {
                com.directions.route.Route route = routes.get(routeIndex);

                PolylineOptions options = new PolylineOptions();
                options.color(getResources().getColor(R.color.secondary));
                options.width(15.0F);
                options.addAll(route.getPoints());
                routePolyline = googleMap.addPolyline(options);
            }
        }

        @Override
        public void onRoutingCancelled() {
        }
    };

    /**
     * Posted through handler so that a nearby lookup can be delayed and cancelled.
     */
    private Runnable nearbyRunnable = new Runnable() {
        @Override
        public void run() {
            loadNearbyLocation();
        }
    };

    /**
     * Debounces nearby lookups: each qualifying change cancels the pending runnable and reposts it
     * with a 400 ms delay, so a lookup runs only after the camera has been still for 400 ms.
     */
    com.google.android.gms.maps.GoogleMap.OnCameraChangeListener cameraListener = new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (cameraMovedManually) {
                DebugLog.logRandom("camerachange manual");
                handler.removeCallbacks(nearbyRunnable);
                handler.postDelayed(nearbyRunnable, 400);
            } else {
                // The first change after a programmatic animation only re-arms the flag, so
                // snapping to a stop does not start a new lookup.
                DebugLog.logRandom("camerachange auto");
                cameraMovedManually = true;
            }
        }
    };

    /**
     * Every text change in the pickup field goes to searchAliases with type 0, which maps to
     * REQUEST_SEARCH_FROM. Returning false keeps the SearchView's default handling.
     */
    SearchView.OnQueryTextListener fromQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            searchAliases(newText, 0);
            return false;
        }
    };

    /**
     * Maps a clicked suggestion position to the stored pickup results and selects that stop.
     */
    SearchView.OnSuggestionListener fromSuggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            if (fromResults != null) {
                AliasResult alias = fromResults.get(position);
                selectAlias(alias);
            }
            return false;
        }
    };

    /**
     * Drop-off counterpart of fromQueryListener; type 1 maps to REQUEST_SEARCH_TO.
     */
    SearchView.OnQueryTextListener toQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            searchAliases(newText, 1);
            return false;
        }
    };

    /**
     * Maps a clicked suggestion position to the stored drop-off results.
     */
    SearchView.OnSuggestionListener toSuggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {

            if (toResults != null) {
                AliasResult alias = toResults.get(position);
                selectAlias(alias);
            }
            return false;
        }
    };

    SearchView.OnQueryTextListener dateQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            showDatePicker();
            return false;
        }
    };

    /**
     * Null until onMapReady runs; onResume uses that null to decide whether the map still has to
     * be set up.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private com.google.android.gms.maps.SupportMapFragment mapFragment;
    /**
     * Null until the first location event; only that first event moves the camera, and
     * recenterOnLocation needs it to be set.
     */
    private Location lastLocation;

    /**
     * Both markers are made once in onMapReady at the start position and hidden; selectAlias then
     * moves them and shows them.
     */
    private com.google.android.gms.maps.model.Marker pickupMarker;
    private com.google.android.gms.maps.model.Marker dropoffMarker;

    /**
     * Receives the card list from loadCards, which runs when a CardAddedHolder event arrives with
     * a true value.
     */
    private ServiceListener<ArrayList<Card>> cardCallback = new ServiceListener<ArrayList<Card>>() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onFinish(int requestId) {
        }

        @Override
        public void onSuccess(ArrayList<Card> result, int requestId) {
            // Request is hidden and add card is shown unless some card is in use. An empty or null
            // list leaves it that way.
            requestButton.setVisibility(View.GONE);
            addCardButton.setVisibility(View.VISIBLE);
            if (result != null && result.size() > 0) {
                for (Card card : result) {
                    if (card.getInUse()) {
                        requestButton.setVisibility(View.VISIBLE);
                        addCardButton.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * Replaces the passenger types and, through setPassengerTypes, resets the counts and fare.
     */
    private ServiceListener<ArrayList<PassengerType>> passengerCallback = new ServiceListener<ArrayList<PassengerType>>() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public void onSuccess(ArrayList<PassengerType> passengerTypes, int requestCode) {
            setPassengerTypes(passengerTypes);
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * Stores the fetched regions and draws them; an error leaves the map as it is.
     */
    private ServiceListener<ArrayList<ServiceRegion>> regionCallback = new ServiceListener<ArrayList<ServiceRegion>>() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public void onSuccess(ArrayList<ServiceRegion> regions, int requestCode) {
            serviceRegions = regions;
            drawServiceRegions();
        }

        @Override
        public void onError(String message) {

        }
    };

    /**
     * Shows the calculated fare in the pickup marker's info window.
     */
    private ServiceListener<Fare> fareCallback = new ServiceListener<Fare>() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onFinish(int requestId) {
        }

        @Override
        public void onSuccess(Fare result, int requestCode) {

            // Two decimal places: a fare of 3.5 becomes "3.50", so the title reads "<stop
            // name>\nFare: $3.50".
            String fare = String.format("%.02f", result.getFare());
            String locationName = pickupAlias.getName();

            pickupMarker.setTitle(locationName + "\nFare: $" + fare);
            pickupMarker.showInfoWindow();
        }

        @Override
        public void onError(String message) {
        }
    };

    /**
     * One listener serves three request types, told apart by the request id: the nearby lookup,
     * the pickup search and the drop-off search.
     */
    private ServiceListener<AliasQueryResponse> aliasCallback = new ServiceListener<AliasQueryResponse>() {
        @Override
        public void onStart(int requestId) {
            if (requestId == AliasService.REQUEST_NEARBY) {

            }
        }

        @Override
        public void onFinish(int requestId) {
        }

        @Override
        public void onSuccess(AliasQueryResponse result, int requestType) {
            if (requestType == AliasService.REQUEST_NEARBY) {
                // Scroll gestures are turned back on whether or not any stop was found; onError
                // does the same.
                googleMap.getUiSettings().setScrollGesturesEnabled(true);

                if (result != null && result.getResults().size() > 0) {

                    ArrayList<AliasResult> results = result.getResults();

                    // Each alias gets a distance measured against the camera target before sorting.
                    // The ascending sort then puts the closest alias at index 0, which the size
                    // check above guarantees exists.
                    for (AliasResult alias : results) {

                        LatLng latLng = new LatLng(alias.getLat(), alias.getLng());
                        double distance = com.google.maps.android.SphericalUtil.computeDistanceBetween(googleMap.getCameraPosition().target, latLng);
                        alias.setDistance(distance);
                    }

                    /* Sort list by distance from the map center */
                    Collections.sort(results, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareDistance((AliasResult)o1, (AliasResult)o2);
                        }

                        public int compareDistance(AliasResult t1, AliasResult t2) {
                            return Double.compare(t1.getDistance(), t2.getDistance());
                        }
                    });

                    // After the ascending sort, index 0 is the closest stop. It is shown in the
                    // status label and the camera snaps to it.
                    nearestAlias = results.get(0);
                    statusLabel.setText(nearestAlias.getName());
                    // The animation's finish callback clears cameraMovedManually, so the camera
                    // change caused by this snap does not start another lookup.
                    moveCameraToAlias(nearestAlias);

                    if (toast != null) { toast.cancel(); }
                }
                else {
                    // Clearing nearestAlias makes a request tap with an empty slot show the
                    // "Location Not Found" message instead of selecting a stale stop.
                    nearestAlias = null;
                        YoYo.with(com.daimajia.androidanimations.library.Techniques.Shake)
                                .duration(300)
                                .playOn(pinIcon);

                    // Any exception from building or showing the toast is printed and otherwise
                    // ignored.
                    try {
                        if (toast != null) { toast.cancel(); }
                        toast = Toast.makeText(getActivity(), "No nearby serviced locations. Please try searching.", Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestType == AliasService.REQUEST_SEARCH_FROM || requestType == AliasService.REQUEST_SEARCH_TO) {
                // Only the spinner of the field whose search returned is hidden; the results are
                // stored so that later suggestion clicks can index into them.
                if (requestType == AliasService.REQUEST_SEARCH_FROM) {
                    searchProgressFrom.setVisibility(View.GONE);
                    fromResults = result.getResults();
                    fromSuggestionAdapter.setAliases(result.getResults());
                } else {
                    searchProgressTo.setVisibility(View.GONE);
                    toResults = result.getResults();
                    toSuggestionAdapter.setAliases(result.getResults());
                }

                if (result.getResults() == null || result.getResults().size() == 0) {
                    showToast("No search results");
                }
            }
        }

        @Override
        public void onError(String message) {
            // Errors from any alias request re-enable scrolling before the message is shown.
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            showErrorMessage(message);
        }
    };

    /**
     * Request id 1 is handled as a ride creation and 2 as a cancellation, matching the
     * waiting-dialog texts in onStart.
     */
    private ServiceListener<Trip> tripCallback = new ServiceListener<Trip>() {
        @Override
        public void onStart(int requestId) {
            if (requestId == 1) {
                showWaitingDialog("Requesting ride");
            } else if (requestId == 2) {
                showWaitingDialog("Canceling ride");
            }
        }

        @Override
        public void onFinish(int requestId) {
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(Trip result, int requestId) {

            if (requestId == 1) {

                dismissProgressDialog();

                tripId = result.getId();
                // Special-request inputs are reset so the next request starts without extras.
                specialRequestsEdit.setText("");
                bicycleSwitch.setChecked(false);
                wheelchairSwitch.setChecked(false);

                // The driver app leaves this screen and passes the new trip id on in a TripRequestedHolder.
                // The rider app waits in the matching dialog.
                if (getResources().getBoolean(R.bool.driver_app)) {
                    getActivity().getSupportFragmentManager().popBackStack();

                    de.greenrobot.event.EventBus.getDefault().post(new TripRequestedHolder(tripId));

                } else {
                    showMatchingDialog();
                }
            } else if (requestId == 2) {
                // A successful cancel empties both selections and closes the matching dialog.
                clearFromSelection();
                clearToSelection();
                dismissMatchingDialog();
            }
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * Adds the map fragment only once per fragment instance. executePendingTransactions runs the
     * add at once, so mapFragment is attached before initMap asks it for the map, and
     * commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mapFragment == null) {
            mapFragment = com.google.android.gms.maps.SupportMapFragment.newInstance();
            transaction.replace(R.id.layout_map_fragment_container, mapFragment);
        }
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        return null;
    }

    @Override
    public void injectData() {
        // Each service is registered for lifecycle callbacks first, then given the listener that
        // receives its results.
        super.injectData();

        addLifecycleListener(serviceRegionService);
        addLifecycleListener(rideService);
        addLifecycleListener(cardService);
        addLifecycleListener(aliasService);
        addLifecycleListener(fareService);
        addLifecycleListener(serviceHoursService);

        // serviceRegionService reports service regions through regionCallback. The system status
        // itself arrives in onEvent(SystemStatusHolder).
        serviceHoursService.setListener(hoursCallback);
        serviceRegionService.setListener(regionCallback);
        rideService.setListener(tripCallback);
        cardService.setListener(cardCallback);
        aliasService.setListener(aliasCallback);
        fareService.setListener(fareCallback);

        // Both suggestion adapters start with no cursor; setAliases fills them later from search
        // results or the cache.
        fromSuggestionAdapter = new AliasCursorAdapter(getActivity(), R.layout.list_location, null, null, null, -1000);
        toSuggestionAdapter = new AliasCursorAdapter(getActivity(), R.layout.list_location, null, null, null, -1000);
    }


    @Override
    public void initViews() {
        super.initViews();

        /* Don't want to be able to request if no phone number on file. */
        if (CustomerHolder.getInstance().getCustomer() != null && CustomerHolder.getInstance().getCustomer().getPhoneNumber() == null) {
            final android.support.v7.app.AlertDialog dialog = DialogHelper.createDialog(getActivity(), getString(R.string.alert_phone_title), getString(R.string.alert_phone_message), getString(R.string.alert_phone_positive));
            dialog.show();

            // The positive button replaces this screen with the profile screen and then closes the
            // dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileFragment_ fragment = new ProfileFragment_();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.layout_fragment_container, fragment, ProfileFragment.TAG);
                    transaction.commitAllowingStateLoss();
                    dialog.dismiss();
                }
            });
        }

        fromSearchView.setOnQueryTextListener(fromQueryListener);
        fromSearchView.setOnSuggestionListener(fromSuggestionListener);
        fromSearchView.setSuggestionsAdapter(fromSuggestionAdapter);

        searchTo.setOnQueryTextListener(toQueryListener);
        searchTo.setOnSuggestionListener(toSuggestionListener);
        searchTo.setSuggestionsAdapter(toSuggestionAdapter);

        // TYPE_NULL keeps the soft keyboard away, so the date field works only through the
        // pickers.
        searchWhen.setInputType(InputType.TYPE_NULL);

        attachClickListener(searchWhen, dateClick);

        fromSearchView.setAnchorId(R.id.search_from);
        searchTo.setAnchorId(R.id.search_to);

        // The screen width is read once here and used so that both suggestion dropdowns span the
        // whole screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int width = size.x;
        final int height = size.y;

        // The width is set again on every layout pass, because the dropdown's width can be reset
        // when the view is laid out.
        fromSearchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!isDetached() && fromSearchView.getmSearchSrcTextView() != null) {
                    fromSearchView.getmSearchSrcTextView().setDropDownWidth(width);
                }
            }
        });

        searchTo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!isDetached() && fromSearchView.getmSearchSrcTextView() != null) {
                    searchTo.getmSearchSrcTextView().setDropDownWidth(width);
                }
            }
        });


        /* Show cached search results if they exist */
        if (CacheManager.getInstance().getAliasResults() != null) {
            // fromResults is filled from the same cached list as the adapter, so a suggestion
            // click indexes the right item.
            fromResults = CacheManager.getInstance().getAliasResults();
            fromSuggestionAdapter.setAliases(CacheManager.getInstance().getAliasResults());
        }

        ImageView iconStart = (ImageView)fromSearchView.findViewById(R.id.search_mag_icon);
        ImageView iconEnd = (ImageView)searchTo.findViewById(R.id.search_mag_icon);
        ImageView iconDate = (ImageView)searchWhen.findViewById(R.id.search_mag_icon);

        ImageUtils.tint(getResources().getColor(R.color.primary), iconStart);
        ImageUtils.tint(getResources().getColor(R.color.primary), iconEnd);
        ImageUtils.tint(getResources().getColor(R.color.primary), iconDate);

        LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams)iconStart.getLayoutParams();
        // 24 dp is converted to pixels for this screen's density; the same params object is then
        // given to all three icons.
        ivParams.height = ivParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        iconStart.setLayoutParams(ivParams);
        iconEnd.setLayoutParams(ivParams);
        iconDate.setLayoutParams(ivParams);

        iconDate.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        // The close buttons are rewired so that clearing a field also clears its selection, marker
        // and route.
        fromSearchView.findViewById(R.id.search_close_btn).setOnClickListener(clearFromClick);
        searchTo.findViewById(R.id.search_close_btn).setOnClickListener(clearToClick);
        searchWhen.findViewById(R.id.search_close_btn).setOnClickListener(clearDateClick);
        

        // The special-request dialog is inflated once here, and its views are kept in fields for
        // requestRide to read.
        android.support.v7.app.AlertDialog.Builder specialBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater specialInflater = getActivity().getLayoutInflater();
        View specialLayout = specialInflater.inflate(R.layout.dialog_requests, null);
        specialBuilder.setView(specialLayout);

        requestDialog = specialBuilder.create();
        requestDialog.setTitle("Special Request");

        specialRequestsEdit = (MyEditText) specialLayout.findViewById(R.id.et_special_requests);
        bicycleSwitch = (Switch) specialLayout.findViewById(R.id.switch_bicycle);
        wheelchairSwitch = (Switch) specialLayout.findViewById(R.id.switch_wheelchair);
        dismissSpecialButton = (Button) specialLayout.findViewById(R.id.button_dismiss_special);

        // getOr(false) means that a missing preference hides the switch, just as a false one does.
        if (!preferences.bicycleEnabled().getOr(false)) {
            bicycleSwitch.setVisibility(View.GONE);
        }

        if (!preferences.wheelchairEnabled().getOr(false)) {
            wheelchairSwitch.setVisibility(View.GONE);
        }

        specialRequestsEdit.getEditText().setTypeface(typefaceProvider.loadTypeface());
        bicycleSwitch.setTypeface(typefaceProvider.loadTypeface());
        wheelchairSwitch.setTypeface(typefaceProvider.loadTypeface());

        dismissSpecialButton.setTypeface(typefaceProvider.loadTypeface());
        dismissSpecialButton.setOnClickListener(specialRequestsClick);
        requestButton.setTypeface(typefaceProvider.loadTypeface());

        dismissSpecialButton.setTypeface(typefaceProvider.loadTypeface());
        addCardButton.setTypeface(typefaceProvider.loadTypeface());

        iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        // With either app type, passenger types are loaded, the request button is shown, the
        // add-card button is hidden, and the date field shows only when scheduling is enabled.
        if (!getResources().getBoolean(R.bool.driver_app)) {
            loadPassengerTypes();

            requestButton.setVisibility(View.VISIBLE);
            addCardButton.setVisibility(View.GONE);

            if (preferences.schedulingEnabled().get()) {
                searchWhen.setVisibility(View.VISIBLE);
            } else {
                searchWhen.setVisibility(View.GONE);
            }

        } else {

            requestButton.setVisibility(View.VISIBLE);
            loadPassengerTypes();
            requestButton.setVisibility(View.VISIBLE);
            addCardButton.setVisibility(View.GONE);

            if (preferences.schedulingEnabled().get()) {
                searchWhen.setVisibility(View.VISIBLE);
            } else {
                searchWhen.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // The title lists the enabled extras: both gives "BICYCLE/WHEELCHAIR", only wheelchair
        // gives "WHEELCHAIR", and neither gives an empty title. With no menuItem, nothing changes.
        if (menuItem != null) {
            StringBuilder builder = new StringBuilder();
            if (preferences.bicycleEnabled().getOr(false)) {
                builder.append("BICYCLE");

            }
            if (preferences.wheelchairEnabled().getOr(false)) {
                if (preferences.bicycleEnabled().getOr(false)) {
                    builder.append("/");
                }
                builder.append("WHEELCHAIR");
            }

            menuItem.setTitle(builder.toString());
        }
    }

    /**
     * Passenger types are stored as a JSON array and read back with Gson through a TypeToken for
     * the list type. If the preference is absent, the current list and counts stay as they are.
     */
    void loadPassengerTypes() {
        if (preferences.passengerTypes().exists()) {
            String typesJson = preferences.passengerTypes().get();
            Type type = new TypeToken<ArrayList<PassengerType>>() { }.getType();
            passengerTypes = new Gson().fromJson(typesJson, type);
            recalculateFare();
        }
    }

    /**
     * Resets the counts so the first type has one passenger and the rest have none, and sets
     * fareTotal to the first type's current fare. For example, types [Adults at 2.00, Children at
     * 1.00] give {Adults:1, Children:0}, fareTotal 2.00 and the label "1 ADULT". An empty list
     * clears the counts and zeroes the total but does not touch the label.
     */
    void recalculateFare() {
        if (passengerTypes != null) {
            
            if (passengerCounts != null) {
                passengerCounts.clear();
            }

            fareTotal = 0;
            for (int i = 0; i < passengerTypes.size(); i++) {
                
                PassengerType type = passengerTypes.get(i);
                
                if (i == 0) {
                    passengerCounts.put(type, 1);
                    fareTotal += type.getCurrentFare() * 1;
                } else {
                    passengerCounts.put(type, 0);
                }
                // The label is rebuilt on each pass of the loop, so its final text reflects the
                // counts after the last type.
                updatePassengerLabel();
            }
        }
    }

    /**
     * Opens the passenger picker with the current counts. On selection it takes over the returned
     * map and fare, and when fares are shown and both stops are set it asks for a new fare.
     */
    void showPassengerDialog() {

        PassengerSelectorFragment fragment = new PassengerSelectorDialog();
        fragment.show(getChildFragmentManager(), "passengerselectfragment");
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
        fragment.setPassengerCounts(passengerCounts);

        fragment.setListener(new PassengerSelectorFragment.OnPassengersSelectedListener() {
            @Override
            public void onSelected(HashMap<PassengerType, Integer> passengerCounts, int total, double fare) {
                RideSharingFragment.this.passengerCounts = passengerCounts;
                fareTotal = fare;
                updatePassengerLabel();

                if (preferences.showFare().get()) {
                    if (dropoffAlias != null && pickupAlias != null) {
                        sendPassengerCounts();
                    }
                }
            }
        });
    }

    /**
     * Total fare for the chosen passengers, set by recalculateFare or by the passenger dialog.
     */
    private double fareTotal;

    /**
     * Joins each non-zero count with its type label and upper-cases the result. The order follows
     * the HashMap's iteration, not the order of the passenger types.
     */
    void updatePassengerLabel() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<PassengerType, Integer> entry : passengerCounts.entrySet()) {
            PassengerType type = entry.getKey();
            Integer count = entry.getValue();

            if (count != 0) {

                String label = type.getLabel();

                // A count of one drops a trailing "s" or "S", so 1 of "Adults" reads "1 Adult",
                // while 2 stays "2 Adults".
                if (count == 1 && type.getLabel().substring(type.getLabel().length() - 1).equalsIgnoreCase("s")) {
                    label = label.substring(0, label.length() - 1);
                }

                builder.append(count + " " + label);
                builder.append(", ");
            }
        }
        String result = builder.toString();
        // Cuts the trailing ", " that the loop adds after each entry: "1 Adult, 2 Children, "
        // becomes "1 ADULT, 2 CHILDREN".
        passengerLabel.setText(result.substring(0, result.length() - 2).toUpperCase());
    }

    /**
     * Sends only the non-zero counts, keyed by type label, for example {"Adults":"2"}; the result
     * arrives in fareCallback, which updates the pickup marker.
     */
    void sendPassengerCounts() {
        if (pickupAlias != null && dropoffAlias != null) {

            Map<String, String> params = new HashMap<>();
            for (Map.Entry<PassengerType, Integer> entry : passengerCounts.entrySet()) {
                PassengerType type = entry.getKey();
                Integer count = entry.getValue();

                if (count != 0) {
                    params.put(type.getLabel(), String.valueOf(count));
                }
            }

            fareService.calculateFare(params);
        }
    }

    /**
     * The first resume only starts map setup, and onMapReady then does the per-resume work itself.
     * Later resumes do that work directly. Either way registerEventBus runs only once googleMap
     * exists, which onEvent(LocationHolder) relies on.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (googleMap == null) {
            initMap();
        } else {
            pinIcon.setImageBitmap(pickupBitmap);
            loadNearbyLocation();
            updateRequestButton();
            registerEventBus();
        }
    }

    void initMap() {
        mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap map) {

                // The map may become ready after the fragment has left its activity or is being
                // removed, so setup is skipped in those cases.
                if (map == null || getActivity() == null || isRemoving()) {
                    return;
                }

                // Clearing first removes any markers or shapes left from an earlier setup of this
                // map.
                map.clear();
                googleMap = map;
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity()));

                /* Zoom to the last known location, or to the configured city location. */
                LatLng latLng;

                // This is the util LocationHolder, named in full to tell it apart from the
                // imported event class of the same name. The configured city coordinates are
                // stored as strings and parsed.
                if (com.lordedex.platform.util.LocationHolder.getInstance().getLatLng() != null) {
                    latLng = com.lordedex.platform.util.LocationHolder.getInstance().getLatLng();
                } else {
                    double latitude = Double.parseDouble(preferences.cityLatitude().get());
                    double longitude = Double.parseDouble(preferences.cityLongitude().get());
                    latLng = new LatLng(latitude, longitude);
                }

                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 17));

                // Service regions are fetched only once the map exists, because regionCallback
                // draws on googleMap.
                serviceRegionService.fetchServiceRegions(0);

                com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
                int markSize = getResources().getDimensionPixelOffset(R.dimen.marker_pin);

                /* Load and modify pick-up and drop-off marker icons. */
                Bitmap pickupFill = BitmapFactory.decodeResource(getResources(), R.drawable.a_marker);
                // Black pixels of the marker art are recolored to the primary color, and the
                // result is scaled to a square of marker_pin pixels; the intermediate bitmaps are
                // recycled after scaling.
                Bitmap pickupIcon = ImageUtils.replaceColor(pickupFill, Color.BLACK, primaryColor);
                pickupBitmap = BitmapScaler.scaleBitmap(pickupIcon, markSize, markSize);
                /* Recycle intermediate bitmaps */
                pickupFill.recycle();
                pickupIcon.recycle();

                Bitmap dropoffFill = BitmapFactory.decodeResource(getResources(), R.drawable.b_marker);
                Bitmap dropoffIcon = ImageUtils.replaceColor(dropoffFill, Color.BLACK, primaryColor);
                dropoffBitmap = BitmapScaler.scaleBitmap(dropoffIcon, markSize, markSize);
                /* Recycle intermediate bitmaps */
                dropoffFill.recycle();
                dropoffIcon.recycle();

                /* Create bitmap-based markers at the initial location. */
                pickupMarkerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(pickupBitmap);
                // Both markers start at the initial camera position and stay hidden until a stop
                // is selected.
                MarkerOptions pickupOptions = new MarkerOptions().position(latLng);
                pickupOptions.icon(pickupMarkerIcon);

                dropoffMarkerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(dropoffBitmap);
                MarkerOptions dropoffOptions = new MarkerOptions().position(latLng);
                dropoffOptions.icon(dropoffMarkerIcon);

                pickupMarker = googleMap.addMarker(pickupOptions);
                dropoffMarker = googleMap.addMarker(dropoffOptions);

                pickupMarker.setVisible(false);
                dropoffMarker.setVisible(false);

                // The camera listener is attached only after the markers and icons exist, since
                // the lookups it starts can lead to selections that use them.
                googleMap.setOnCameraChangeListener(cameraListener);

                pinIcon.setImageBitmap(pickupBitmap);

                // updateRequestButton needs the pin bitmaps made above, and loadNearbyLocation
                // reads the camera target set by moveCamera, so both come last.
                updateRequestButton();
                loadNearbyLocation();
                registerEventBus();
            }
        });
    }

    @Override
    public void onPause() {
        // Each pause dismisses the suggestions and empties both selections, so a return to this
        // screen starts with nothing chosen.
        searchTo.dismissSuggestions();
        fromSearchView.dismissSuggestions();

        clearFromSelection();
        clearToSelection();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The matching dialog is closed before the view goes away.
        dismissMatchingDialog();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // A directions request still running is cancelled so that its callback does not draw on a
        // detached fragment.
        if (routeTask != null) {
            routeTask.cancel(true);
        }

        super.onDetach();
    }

    /**
     * Empties the pickup field and state, hides its marker, removes the route, and updates the
     * button to match.
     */
    private void clearFromSelection() {

        fromSearchView.setQuery(null, false);
        pickupLatLng = null;
        pickupAlias = null;

        if (pickupMarker != null) {
            pickupMarker.setVisible(false);
        }
        if (routePolyline != null) {
            routePolyline.remove();
        }

        updateRequestButton();
    }

    /**
     * Drop-off counterpart of clearFromSelection.
     */
    private void clearToSelection() {
        searchTo.setQuery(null, false);

        dropoffLatLng = null;
        dropoffAlias = null;

        if (dropoffMarker != null) {
            dropoffMarker.setVisible(false);
        }
        if (routePolyline != null) {
            routePolyline.remove();
        }

        updateRequestButton();
    }

    /**
     * Maps the selection state to the UI. With nothing set, or only a drop-off, the pin shows the
     * pickup icon and the button asks for a pickup. With only a pickup, it shows the drop-off icon
     * and moves focus to the drop-off field. With both set, the pin and status are hidden and the
     * button creates the request.
     */
    private void updateRequestButton() {
        if (pickupAlias == null && dropoffAlias == null) {
            requestButton.setText(getString(R.string.request_pickup));
            pinIcon.setImageBitmap(pickupBitmap);
            pinIcon.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);
        }
        else if (pickupAlias != null && dropoffAlias == null) {

            pinIcon.setImageBitmap(dropoffBitmap);
            pinIcon.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);
            requestButton.setText(getString(R.string.request_dropoff));
            searchTo.requestFocus();
        }
        else if (dropoffAlias != null && pickupAlias == null) {

            pinIcon.setImageBitmap(pickupBitmap);
            pinIcon.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);
            requestButton.setText(getString(R.string.request_pickup));
        }
        else if (pickupAlias != null && dropoffAlias != null) {
            pinIcon.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
            requestButton.setText(getString(R.string.request_create));
        }
    }

    void showSpecialRequests() {
        requestDialog.show();
    }

    /**
     * Walks the direct children of a ViewGroup: nested Linear and Relative layouts are walked
     * recursively, text views are made non-focusable so the first tap counts as a click, and every
     * child gets the listener. A view that is not a ViewGroup, and the root itself, get nothing.
     */
    public static void attachClickListener(View aParentView, View.OnClickListener aOnClickListener) {
        if (aParentView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) aParentView;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                    attachClickListener(child, aOnClickListener);
                }

                if (child instanceof TextView) {
                    ((TextView) child).setFocusable(false);
                }
                child.setOnClickListener(aOnClickListener);
            }
        }
    }

    void onRequestClick(View view) {
        showPassengerDialog();
    }

    void showMenuItem() {
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    void hideMenuItem() {
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * A true value means a card was added, so the card list is reloaded and cardCallback decides
     * which button to show.
     */
    public void onEvent(CardAddedHolder event) {
        if (event.getValue()) {
            cardService.loadCards();
        }
    }

    /**
     * Builds the "next service" text when service is off. Times of 8 characters are read as
     * HH:mm:ss and times of 12 characters as HH:mm:ss.SSS, then printed in 12-hour form, so
     * "17:30:00" becomes "05:30 PM". Any other length leaves that time empty.
     */
    private ServiceListener<ServiceHours> hoursCallback = new ServiceListener<ServiceHours>() {
        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public void onSuccess(ServiceHours result, int requestId) {
            try {
                StringBuilder builder = new StringBuilder();

                if (!result.getInServiceHours()) {

                    String startString = "";
                    String endString = "";

                    DateTimeFormatter outFormat = DateTimeFormat.forPattern("hh:mm a");

                    if (result.getNextStartTime() != null && result.getNextStartTime().length() > 0) {
                        int startStringLength = result.getNextStartTime().length();
                        if (startStringLength == 8) {
                            DateTimeFormatter inFormat = DateTimeFormat.forPattern("HH:mm:ss");
                            startString = outFormat.print(inFormat.parseDateTime(result.getNextStartTime()));
                        } else if (startStringLength == 12) {
                            DateTimeFormatter inFormat = DateTimeFormat.forPattern("HH:mm:ss.SSS");
                            startString = outFormat.print(inFormat.parseDateTime(result.getNextStartTime()));
                        }
                    }

                    if (result.getNextEndTime() != null && result.getNextEndTime().length() > 0) {
                        int endStringLength = result.getNextEndTime().length();
                        if (endStringLength == 8) {
                            DateTimeFormatter inFormat = DateTimeFormat.forPattern("HH:mm:ss");
                            endString = outFormat.print(inFormat.parseDateTime(result.getNextEndTime()));
                        } else if (endStringLength == 12) {
                            DateTimeFormatter inFormat = DateTimeFormat.forPattern("HH:mm:ss.SSS");
                            endString = outFormat.print(inFormat.parseDateTime(result.getNextEndTime()));
                        }
                    }

                    builder.append("\nThe service will run next from\n");
                    builder.append(startString);
                    builder.append(" to ");
                    builder.append(endString);
                    builder.append("\n");
                    builder.append(result.getNextServiceDay());
                    builder.append("\n");
                }

                // The time parsing above runs before this line, so if it throws, the catch leaves
                // the previous text in place.
                hoursText.setText(null);

                // The latest status message is added after the hours text when a status has been
                // received.
                if (systemStatus != null) {
                    builder.append(systemStatus.getMessage());
                }

                hoursText.append(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String message) {

        }
    };


    /**
     * Stores the status, shows the alert panel only when a message is flagged and service is
     * running, and switches panels for the service state. With service off and scheduling on,
     * content stays usable with an alert. With scheduling off, the unavailable panel replaces the
     * content and the next service hours are fetched for hoursCallback.
     */
    public void onEvent(SystemStatusHolder event) {
        DebugLog.logMethod("onEvent systemStatusEvent");

        systemStatus = event.getSystemStatus();

        if (event.getSystemStatus().isShowMessage() && event.getSystemStatus().isServiceAvailable()) {
            alertPanel.setVisibility(View.VISIBLE);
            alertMessage.setText(event.getSystemStatus().getMessage());

        } else {
            alertPanel.setVisibility(View.GONE);
        }

        if (!event.getSystemStatus().isServiceAvailable()) {

            if (preferences.schedulingEnabled().get()) {
                showAlertMessage(preferences.serviceName().get() + " " + "is not currently running but you can still schedule a ride for a future date");
            } else {
                unavailablePanel.setVisibility(View.VISIBLE);
                contentPanel.setVisibility(View.GONE);
                hideMenuItem();

                /* Fetch the next service hours. */
                serviceHoursService.fetchInService();
            }

        } else {
            unavailablePanel.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);

            showMenuItem();
        }

        pickupTimeLabel.setText("Average pickup time: " + event.getSystemStatus().getAveragePickupTime() + " min");
        // The layout requests rerun the search views' layout listeners, which set the dropdown
        // widths again.
        fromSearchView.requestLayout();
        searchTo.requestLayout();
    }

    /**
     * Only the first fix cancels a pending nearby lookup and jumps the camera to it at zoom 17;
     * later fixes just update lastLocation for recentering.
     */
    public void onEvent(LocationHolder event) {

        if (lastLocation == null) {
            handler.removeCallbacks(nearbyRunnable);
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(event.getLatLng(), 17));
        }

        lastLocation = event.getLocation();
    }

    public void onEvent(AliasResultBox event) {
        AliasResult result = event.getAliasResult();
        // Cancelling delivery stops this event from reaching lower-priority subscribers, so only
        // this screen selects the stop.
        de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);

        if (result != null) {
            selectAlias(result);
        }
    }

    public void onEvent(AliasResultHolder event) {
        AliasResult result = event.getAliasResult();
        // Same handling as AliasResultBox; selectAlias decides which slot the stop fills.
        de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);

        if (result != null) {
            selectAlias(result);
        }
    }

    /**
     * Does nothing until a location event has set lastLocation.
     */
    void recenterOnLocation() {
        if (lastLocation != null) {
            moveToCurrentLocation();
        }
    }

    void showCardDialog() {
        AddCardBaseFragment fragment = new AddCardFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
        fragment.show(getActivity().getSupportFragmentManager(), "cardfragment");
    }

    /* Handles state of AC */
    void selectAlias(AliasResult clickedAlias) {
        // Fills the first empty slot: pickup first, then drop-off. If both are already set, the
        // markers are left alone, but the route and fare below are still refreshed.
        if (pickupAlias == null) {

            MixpanelTracker.trackStartLocation(clickedAlias);
            pickupLatLng = new LatLng(clickedAlias.getLat(), clickedAlias.getLng());
            pickupAlias = clickedAlias;
            pickupMarker.setPosition(pickupLatLng);
            pickupMarker.setVisible(true);
            pinIcon.setImageBitmap(dropoffBitmap);
            pickupMarker.setIcon(pickupMarkerIcon);

            // The query listener is detached while the text is set, so showing the chosen stop's
            // name does not start a new search.
            fromSearchView.setOnQueryTextListener(null);
            fromSearchView.setQuery(pickupAlias.getName(), false);
            fromSearchView.setOnQueryTextListener(fromQueryListener);

            pickupMarker.setTitle("Pickup Stop: " + pickupAlias.getName());
            animateMarkerDrop(pickupMarker);
        }
        else if (dropoffAlias == null) {

            MixpanelTracker.trackEndLocation(clickedAlias);
            dropoffLatLng = new LatLng(clickedAlias.getLat(), clickedAlias.getLng());
            dropoffAlias = clickedAlias;
            dropoffMarker.setPosition(dropoffLatLng);
            dropoffMarker.setVisible(true);
            dropoffMarker.setIcon(dropoffMarkerIcon);

            searchTo.setOnQueryTextListener(null);
            searchTo.setQuery(dropoffAlias.getName(), false);
            searchTo.setOnQueryTextListener(toQueryListener);

            dropoffMarker.setTitle("Dropoff Stop: " + dropoffAlias.getName());
            animateMarkerDrop(dropoffMarker);
        }

        // With one stop chosen, the camera centers on it. With both, the route is drawn and, if
        // fares are shown, a fare is requested.
        if (pickupAlias != null && dropoffAlias == null) {
            moveCameraToAlias(clickedAlias);
        }
        else if (dropoffAlias != null && pickupAlias == null) {
            moveCameraToAlias(clickedAlias);
        }
        else if (pickupAlias != null && dropoffAlias != null) {

            updateRoute();

            if (preferences.showFare().get()) {
                sendPassengerCounts();
            }
        }

        searchTo.dismissSuggestions();
        fromSearchView.dismissSuggestions();

        updateRequestButton();
    }

    void showMatchingDialog() {
        // Skipped when the preference says so. The dialog cannot be dismissed by back or outside
        // taps, so it stays until the cancel succeeds or the screen goes away.
        if (!preferences.skipMatchingDialog().get()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_matching, null);
            builder.setView(view);
            builder.setCancelable(false);

            matchingDialog = builder.create();
            matchingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // On dismiss, the soft keyboard is hidden using the dialog window's token.
                    if (RideSharingFragment.this.inputMethodManager != null) {
                        RideSharingFragment.this.inputMethodManager.hideSoftInputFromWindow(matchingDialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            matchingDialog.show();

            // The height is set after show() has created the window: 400 dp converted to pixels,
            // with the other attributes copied from the window.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(matchingDialog.getWindow().getAttributes());
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            wmlp.height = height;
            matchingDialog.getWindow().setAttributes(wmlp);

            // Cancel sends the stored trip id; tripCallback's request id 2 path then clears the
            // selections and closes this dialog.
            matchingDialog.findViewById(R.id.button_cancel_request).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rideService.cancelTrip(tripId);
                }
            });

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(matchingDialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    void dismissMatchingDialog() {
        if (matchingDialog != null) {
            matchingDialog.dismiss();
        }
    }

    /**
     * Fills the empty slot with the nearest stop by posting an event; the onEvent handlers then
     * call selectAlias. Box goes with the pickup slot and Holder with drop-off, though both
     * handlers run the same code.
     */
    void requestNearestPickup() {
        if (pickupAlias == null) {

            if (nearestAlias != null) {
                de.greenrobot.event.EventBus.getDefault().post(new AliasResultBox(nearestAlias));
            } else {
                showMessage("Location Not Found!", "Sorry, this location is not serviced. Please try searching for your location instead.");
            }
        }
        else if (dropoffAlias == null) {

            if (nearestAlias != null) {
                de.greenrobot.event.EventBus.getDefault().post(new AliasResultHolder(nearestAlias));
            } else {
                showMessage("Location Not Found!", "Sorry, this location is not serviced. Please try searching for your location instead.");
            }
        }
    }


    /**
     * While a slot is empty, this fills it from the nearest stop just as requestNearestPickup
     * does. Only with both stops set does it build and send the trip request.
     */
    void requestRide() {

        if (pickupAlias == null) {

            if (nearestAlias != null) {
                de.greenrobot.event.EventBus.getDefault().post(new AliasResultBox(nearestAlias));
            } else {
                showMessage("Location Not Found!", "Sorry, this location is not serviced. Please try searching for your location instead.");
            }
        }
        else if (dropoffAlias == null) {

            if (nearestAlias != null) {
                de.greenrobot.event.EventBus.getDefault().post(new AliasResultHolder(nearestAlias));
            } else {
                showMessage("Location Not Found!", "Sorry, this location is not serviced. Please try searching for your location instead.");
            }
        }
        else {

            MixpanelTracker.trackRequestCreated();

            // Timestamps use ISO 8601 without milliseconds and are taken from the current local
            // time.
            DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();

            String currentIso = fmt.print(new DateTime());

            HashMap<String, Object> params = new HashMap<>();

            Map<String, String> startLocation = new HashMap<>();
            Map<String, String> endLocation = new HashMap<>();

            startLocation.put("lat", String.valueOf(pickupAlias.getLat()));
            startLocation.put("lng", String.valueOf(pickupAlias.getLng()));
            startLocation.put("display_name", pickupAlias.getName());

            endLocation.put("lat", String.valueOf(dropoffAlias.getLat()));
            endLocation.put("lng", String.valueOf(dropoffAlias.getLng()));
            endLocation.put("display_name", dropoffAlias.getName());

            params.put("start_location", startLocation);
            params.put("end_location", endLocation);
            // Extras are sent as the strings "true" or "false".
            params.put("bike_rack_requested", String.valueOf(bicycleSwitch.isChecked()));
            params.put("lift_requested", String.valueOf(wheelchairSwitch.isChecked()));

            params.put("app_id", String.valueOf(getResources().getInteger(R.integer.request_id)));

            // The driver app records a walk-on trip: arrival and pickup are stamped with the
            // current time, and the driver's id is attached.
            if (getResources().getBoolean(R.bool.driver_app)) {
                params.put("walkon", "true");
                params.put("arrived_at", currentIso);
                params.put("pickedup_at", currentIso);
                params.put("driver_id", String.valueOf(driver.getId()));

            } else {
                /* Only send special instructions if there are any. */
                if (specialRequestsEdit.getText().toString() != null && specialRequestsEdit.getText().toString().length() > 0) {
                    params.put("rider_comments", specialRequestsEdit.getText().toString());
                }
            }

            ArrayList<Map<String, Integer>> passengers = new ArrayList<>();
            int totalPassengers = 0;

            /* Place each passenger type value into map to send as json during request. */
            for (Map.Entry<PassengerType, Integer> entry : passengerCounts.entrySet()) {

                PassengerType type = entry.getKey();
                int count = entry.getValue();
                int typeId = type.getId();

                Map<String, Integer> typeCount = new HashMap<>();
                typeCount.put("passenger_type_id", typeId);
                typeCount.put("quantity", count);
                passengers.add(typeCount);
                totalPassengers += count;

                if (count > 0) {
                    params.put(type.getLabel(), String.valueOf(count));
                }
            }

            params.put("passengers", passengers);
            params.put("num_passengers", String.valueOf(totalPassengers));

            if (getResources().getBoolean(R.bool.driver_app)) {
                showWaitingDialog("Creating Ride");
            } else {
                showWaitingDialog("Requesting Ride");
            }

            // Without a status yet, the analytics event records a pickup time of 0 and no
            // overload.
            boolean isOverload = false;
            int avgPickupTime = 0;

            if (systemStatus != null) {
                isOverload = systemStatus.isShowMessage();
                avgPickupTime = systemStatus.getAveragePickupTime();
            }

            Answers.getInstance().logCustom(new CustomEvent("Ride requested")
                            .putCustomAttribute("average_pickup_time", String.valueOf(avgPickupTime))
                            .putCustomAttribute("overload", String.valueOf(isOverload))
            );
            // The result comes back through tripCallback with the creation request id.
            rideService.createTrip(params);
        }
    }

    /**
     * Moves to the last fix at zoom 17; callers must make sure lastLocation is set.
     */
    private synchronized void moveToCurrentLocation() {
        animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(17).build()), false);
    }

    /**
     * Keeps the current zoom and only recenters on the stop.
     */
    synchronized void moveCameraToAlias(AliasResult alias) {
        LatLng latLng = new LatLng(alias.getLat(), alias.getLng());
        animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(googleMap.getCameraPosition().zoom).build()), false);
    }

    /**
     * Animates for 400 ms. Finishing clears cameraMovedManually so the next camera change is seen
     * as automatic, and being cancelled sets it so later changes count as manual.
     */
    private synchronized void animateCamera(com.google.android.gms.maps.CameraUpdate cameraUpdate, boolean useRoutePadding) {
        googleMap.animateCamera(cameraUpdate, 400, new com.google.android.gms.maps.GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                cameraMovedManually = false;
            }

            @Override
            public void onCancel() {
                cameraMovedManually = true;
            }
        });
    }

    /**
     * Needs both stops. It removes the old line and cancels a pending request first, so only one
     * route is shown, fits the camera to both markers with mapPadding, and asks for a driving
     * route that directionsCallback draws.
     */
    void updateRoute() {
        if (pickupLatLng != null && dropoffLatLng != null) {

            if (routePolyline != null) {
                routePolyline.remove();
            }
            if (routeTask != null) {
                routeTask.cancel(true);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pickupMarker.getPosition());
            builder.include(dropoffMarker.getPosition());

            animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding), true);

            routeTask = new com.directions.route.Routing.Builder()
                    .travelMode(com.directions.route.AbstractRouting.TravelMode.DRIVING)
                    .waypoints(pickupLatLng, dropoffLatLng)
                    .withListener(directionsCallback)
                    .build();
            routeTask.execute(new Void[]{});
        }
    }

    /**
     * Looks up stops around the camera center; needs googleMap, and the result comes back in
     * aliasCallback as REQUEST_NEARBY.
     */
    void loadNearbyLocation() {
        DebugLog.logRandom("getting nearby");
        statusLabel.setText("Finding nearby...");
        aliasService.loadNearbyAliases(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
    }

    /**
     * Drops the marker from 100 pixels above its spot to the spot with a bounce over about one
     * second, stepping about every 16 ms. Each step blends the start and target positions by the
     * interpolated value, and the loop stops once that value reaches 1.
     */
    void animateMarkerDrop(final com.google.android.gms.maps.model.Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        com.google.android.gms.maps.Projection proj = googleMap.getProjection();
        final LatLng target = marker.getPosition();
        Point startPoint = proj.toScreenLocation(target);
        startPoint.offset(0, -100);

        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(elapsed / 1000.0F);
                double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * target.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    public void showDatePicker() {

        Calendar calendar = Calendar.getInstance();
        DateTime now = new DateTime();
        // The picker allows dates from now up to now plus the configured number of days ahead.
        DateTime endTime = now.plusDays(preferences.scheduleDaysAhead().get());

        TimeRangeDatePickerDialog datePicker = new TimeRangeDatePickerDialog(getActivity(),
                R.style.AppDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYearZeroIndex, int dayOfMonth) {
                        Log.d("random", "year " + year + " monthofYearZeroIndex " + monthOfYearZeroIndex + " dayOfMonth " + dayOfMonth);

                        pickupYear = year;
                        // The picker's months start at 0, so January arrives as 0 and is stored as
                        // 1.
                        pickupMonth = monthOfYearZeroIndex + 1;
                        pickupDay = dayOfMonth;

                        showTimePicker();
                    }
                },
                calendar,
                now,
                endTime);

        datePicker.show();
    }

    /**
     * Opens at the current hour and minute, in 12- or 24-hour form to match the device setting.
     */
    public void showTimePicker() {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        LoggingTimePickerDialog timePicker = new LoggingTimePickerDialog(getActivity(),
            R.style.AppDialogTheme,
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                    Log.d("random", "hourOfDay " + hourOfDay + " minuteOfHour " + minuteOfHour);

                    pickupHourValue = hourOfDay;
                    pickupMinute = minuteOfHour;

                    applyPickupTime();
                }
            }, hour, minute, DateFormat.is24HourFormat(getActivity()));
        timePicker.show();
    }

    void applyPickupTime() {
        // Builds the time in the device's default zone from the stored parts; the field then shows
        // the short weekday, short month, day and 12-hour time.
        pickupTime = new DateTime(pickupYear, pickupMonth, pickupDay, pickupHourValue, pickupMinute, 0, 0);

        Log.d("random", String.valueOf(pickupTime.getMillis()));

        DateTimeFormatter fmt = DateTimeFormat.forPattern("EE',' MMM d 'at' hh:mm a");

        searchWhen.setQuery(fmt.print(pickupTime.getMillis()), false);
    }

    /**
     * New types replace the old ones, and the counts and fare are reset to match.
     */
    void setPassengerTypes(ArrayList<PassengerType> passengerTypes) {
        this.passengerTypes = passengerTypes;
        recalculateFare();
    }

    /**
     * Debounces searches: queries shorter than two characters start nothing, and each longer one
     * cancels the pending timer and starts a 500 ms one. Typing "ma", "mai" and "main" quickly
     * sends only "main", 500 ms after the last key.
     */
    void searchAliases(final String query, final int searchType) {
        if (query.length() >= 2) {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }

            searchTimer = new CountDownTimer(500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {

                    // Both spinners are hidden first; then only the spinner of the field being
                    // searched is shown until aliasCallback hides it.
                    searchProgressFrom.setVisibility(View.GONE);
                    searchProgressTo.setVisibility(View.GONE);

                    if (query != null && query.length() != 0) {
                        int requestType;
                        if (searchType == 0) {
                            requestType = AliasService.REQUEST_SEARCH_FROM;
                            searchProgressFrom.setVisibility(View.VISIBLE);
                        } else {
                            requestType = AliasService.REQUEST_SEARCH_TO;
                            searchProgressTo.setVisibility(View.VISIBLE);
                        }

                        aliasService.queryAliases(query, requestType);
                    }
                }
            };
            searchTimer.start();
        }
    }

    /**
     * Allowed regions are drawn at z-index 0 and forbidden ones at 1, so a forbidden area is drawn
     * over an allowed one it overlaps. Each point of a region's path becomes a polygon vertex;
     * googleMap must exist, which holds because the fetch starts in onMapReady.
     */
    void drawServiceRegions() {
        for (ServiceRegion region : serviceRegions) {

            PolygonOptions options = new PolygonOptions();
            options.strokeColor(0);
            options.visible(true);
            options.strokeWidth(getResources().getDimension(R.dimen.polyline_stroke_width));

            int fillColor;

            if (region.isServiceable()) {
                fillColor = getResources().getColor(R.color.service_region_allowed);
                int strokeColor = getResources().getColor(R.color.service_region_allowed_stroke);
                options.fillColor(fillColor);
                options.strokeColor(strokeColor);
                options.zIndex(0f);
            } else {
                fillColor = getResources().getColor(R.color.service_region_forbidden);
                int strokeColor = getResources().getColor(R.color.service_region_forbidden_stroke);
                options.fillColor(fillColor);
                options.strokeColor(strokeColor);
                options.zIndex(1f);
            }

            for (PolygonPath path : region.getShape().getPolygonPath()) {
                options.add(new LatLng(path.getLatitude(), path.getLongitude()));
            }
            googleMap.addPolygon(options);
        }
    }
}
