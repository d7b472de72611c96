/*
 * Shows a trip on a Google map: the vehicle position, pickup and dropoff stops, walking routes to
 * and from those stops, task route waypoints, and cards for the driver and vehicle. initMap
 * prepares the map asynchronously. Only once the map is ready does the fragment register for bus
 * events, whose onEvent handlers move markers, update the title and menu, and start route drawing.
 * With flex enabled, a new trip starts a timed countdown; that countdown's runnable, or a
 * LocationsOptimizedHolder event, redraws both walking routes and opens the optimized-location
 * dialog. The handlers share the trip, the markers, routePoints, the routing tasks and several
 * one-shot flags, and trip must be set by an event before any route drawing or cancel runs.
 */
package com.lordedex.platform.leonidas.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.lordedex.platform.helper.MarkerInfoWindowAdapter;
import com.lordedex.platform.event.DriverHolder;
import com.lordedex.platform.event.GpsHolder;
import com.lordedex.platform.event.LocationHolder;
import com.lordedex.platform.event.LocationsOptimizedHolder;
import com.lordedex.platform.event.DropoffLocationHolder;
import com.lordedex.platform.event.PickupLocationHolder;
import com.lordedex.platform.event.EmptyTaskRouteHolder;
import com.lordedex.platform.event.TaskRouteListHolder;
import com.lordedex.platform.event.NewTripHolder;
import com.lordedex.platform.event.TripUpdateHolder;
import com.lordedex.platform.event.VehicleHolder;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.TripService;
import com.lordedex.platform.util.BitmapScaler;
import com.lordedex.platform.util.CircleTransform;
import com.lordedex.platform.util.DebugLog;
import com.lordedex.platform.util.DialogHelper;
import com.lordedex.platform.util.ImageUtils;
import com.lordedex.platform.fragment.BaseDialogFragment;
import com.lordedex.platform.fragment.BaseFragmentLeonidas;
import com.lordedex.platform.fragment.RequestFragment;
import com.lordedex.platform.model.Gps;
import com.lordedex.platform.model.PlatformLocation;
import com.lordedex.platform.model.TaskRoute;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.model.Vehicle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Fields and methods used here but not declared here, such as preferences, localStore, driver,
 * primaryColor, the dialog helpers and registerEventBus, come from BaseFragmentLeonidas.
 */
public class TripFragment extends BaseFragmentLeonidas {

    public static final String TAG = RequestFragment.class.getSimpleName();

    /**
     * Holds the plural count text written by updateTaskRouteBar.
     */
    TextView taskRouteMessage;

    /**
     * Hidden when there are no task route markers and slid in when the first one appears.
     */
    View taskRouteBar;

    /**
     * Used only by dismissOptimizedNotification, which runs on every pause.
     */
    NotificationManager notificationManager;

    ImageView driverPhotoView;
    ImageView vehiclePhotoView;
    TextView driverInfoView;
    TextView vehicleInfoView;
    RelativeLayout overlayLayout;

    /**
     * Can be null when the event arrives, so the trip update handler checks it before toggling
     * visibility.
     */
    MenuItem cancelTripMenuItem;
    /**
     * Made visible by updateStopInfoButton the first time locations are optimized.
     */
    Button stopInfoButton;

    /**
     * The countdown view is shown by startOptimizedCountdown and hidden once the optimized routes
     * are drawn.
     */
    View optimizedView;
    ProgressBar optimizedProgress;

    TripService tripService;

    /**
     * Waypoint markers currently on the map, keyed by task route checksum; clearTaskRouteMarkers
     * removes and forgets all of them before each list is redrawn.
     */
    private HashMap<Integer, Marker> taskRouteMarkers = new HashMap<>();
    /**
     * Every checksum seen so far. Nothing in this class clears it, so a waypoint bounces only the
     * first time its checksum shows up, and later redraws of the same list place it without
     * animation.
     */
    private ArrayList<Integer> taskRouteChecksums = new ArrayList<>();

    private SupportMapFragment mapFragment;
    private GoogleMap map;

    private Marker vehicleMarker;
    private Marker dropoffMarker;
    private Marker pickupMarker;
    private Marker originMarker;
    private Marker destinationMarker;

    private BitmapDescriptor vehicleIcon;
    private BitmapDescriptor walkingEscortIcon;
    /**
     * One template for all waypoint markers. It is built in initMap, so addTaskRouteMarker depends
     * on the map being ready.
     */
    private MarkerOptions taskRouteOptions;

    /**
     * The custom or default location that the camera and every marker start at before events move
     * them.
     */
    private LatLng pickupLatLng;
    private Vehicle vehicle;
    private Trip trip;

    private Location currentLocation;

    private Polyline pickupPolyline;
    private Polyline dropoffPolyline;

    private Routing pickupRouteTask;
    private Routing dropoffRouteTask;
    /**
     * Set by drawPickupRoute; until then LocationHolder events are ignored, so device location
     * only starts driving redraws once a pickup route exists.
     */
    private boolean cameraCentered;
    /**
     * Keeps the driver and vehicle bounce animation to the first non-null driver event.
     */
    private boolean driverInfoShown;
    /**
     * Keeps the camera jump to the vehicle to the first GPS fix.
     */
    private boolean vehicleFixShown;
    private boolean optimizedRunning;
    /**
     * Blocks a second optimized dialog while one is open; the dialog's dismiss listener resets it.
     */
    private boolean optimizedDialogShown;
    private Drawable defaultPersonIcon;

    /**
     * Carries the delayed optimizedRunnable; onPause removes it so the countdown cannot fire while
     * paused.
     */
    private Handler handler = new Handler();
    /**
     * Padding in pixels around the bounds when the camera is fitted to route points.
     */
    int mapPadding;
    /**
     * Applied as the map's bottom padding in initMap.
     */
    int bottomPadding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only hosts the map fragment; no view of its own is inflated

        FragmentTransaction tripFragTransaction = getChildFragmentManager().beginTransaction();
        // The map fragment is created and attached only when this instance has none yet.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            tripFragTransaction.replace(R.id.layout_map_fragment_container, mapFragment);
        }
        tripFragTransaction.commitAllowingStateLoss();
        // Running the transaction at once attaches mapFragment before onResume calls initMap,
        // which calls getMapAsync on it.
        getChildFragmentManager().executePendingTransactions();
        return null;
    }

    /**
     * tripService must be set before this runs. Pointing it at tripListener ties cancel progress
     * and errors to this fragment's dialogs.
     */
    @Override
    public void initialize() {
        super.initialize();

        // Pointing the service at tripListener ties the cancel progress and error messages to this
        // fragment's dialogs.
        addLifecycleListener(tripService);
        tripService.setListener(this.tripListener);

        // Used as both placeholder and error image when a driver photo loads from a URL.
        defaultPersonIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_person_black_36px, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds the map, and initMap registers for events only once the map is
        // ready. Later resumes re-register at once, because onPause unregistered.
        if (map == null) {
            initMap();
        } else {
            registerEventBus();
        }
    }

    @Override
    public void onPause() {
        // Unregistering first stops event handlers from touching views while dialogs and the
        // pending countdown are torn down.
        unregisterEventBus();
        dismissProgressDialog();
        dismissOptimizedNotification();
        handler.removeCallbacks(optimizedRunnable);
        super.onPause();
    }

    void initMap() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // The callback can arrive after the fragment left its activity or began removal;
                // in that case nothing is set up and the bus stays unregistered.
                if (googleMap != null && getActivity() != null && !isRemoving()) {

                    map = googleMap;

                    // Clearing drops anything a previous map instance may still show before the
                    // markers are rebuilt.
                    map.clear();

                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setRotateGesturesEnabled(false);

                    // The bottom padding shifts the region the camera centers and fits within, so
                    // markers stay clear of views overlapping the map's lower edge.
                    map.setPadding(0, 0, 0, bottomPadding);

                    // Add the Navigation to marker clicks
                    if (preferences.navigationEnabled().get()) {
                        // Tapping a marker's info window then starts walking navigation to that
                        // marker's position.
                        map.setOnInfoWindowClickListener(navigationClickListener);
                        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity()));
                    }

                    // Initialize the maps library before creating bitmap descriptors
                    MapsInitializer.initialize(getActivity());

                    // Pixel sizes that the car icon and the A/B pins are scaled to.
                    int carIconSize = getResources().getDimensionPixelOffset(R.dimen.car_icon);
                    int markerPinSize = getResources().getDimensionPixelOffset(R.dimen.marker_pin);

                    // Vehicle marker
                    Bitmap vehicleOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.vehicle);
                    Bitmap vehicleScaled = BitmapScaler.scaleBitmap(vehicleOriginal, carIconSize, carIconSize);

                    Bitmap pickupTemplateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.a_marker);
                    // Black pixels of the template are repainted in the app's primary color before
                    // scaling.
                    Bitmap pickupIconWithColor = ImageUtils.replaceColor(pickupTemplateIcon, Color.BLACK, primaryColor);
                    Bitmap pickupIconScaled = BitmapScaler.scaleBitmap(pickupIconWithColor, markerPinSize, markerPinSize);
                    // Only the scaled pin is passed to the marker, so the tinted bitmap is
                    // recycled here.
                    pickupIconWithColor.recycle();

                    // Destination marker
                    Bitmap dropoffTemplateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.b_marker);
                    Bitmap dropoffIconWithColor = ImageUtils.replaceColor(dropoffTemplateIcon, Color.BLACK, primaryColor);
                    Bitmap dropoffIconScaled = BitmapScaler.scaleBitmap(dropoffIconWithColor, markerPinSize, markerPinSize);
                    dropoffIconWithColor.recycle();

                    Double pickupLat;
                    Double pickupLng;
                    // Try to load the custom location if possible
                    if (localStore.customLatitude().exists() && localStore.customLongitude().exists()) {
                        pickupLat = Double.parseDouble(localStore.customLatitude().get());
                        pickupLng = Double.parseDouble(localStore.customLongitude().get());
                    } else {
                        pickupLat = Double.parseDouble(preferences.defaultLatitude().get());
                        pickupLng = Double.parseDouble(preferences.defaultLongitude().get());
                    }

                    pickupLatLng = new LatLng(pickupLat, pickupLng);

                    vehicleIcon = BitmapDescriptorFactory.fromBitmap(vehicleScaled);
                    walkingEscortIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_walking_escort);

                    // Create MarkerOptions for the vehicle, pickup and dropoff markers
                    MarkerOptions vehicleMarkerOptions = new MarkerOptions().position(pickupLatLng);
                    vehicleMarkerOptions.icon(vehicleIcon);

                    MarkerOptions pickupMarkerOptions = new MarkerOptions().position(pickupLatLng);
                    pickupMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(pickupIconScaled));

                    MarkerOptions destinationOptions = new MarkerOptions().position(pickupLatLng);
                    destinationOptions.icon(BitmapDescriptorFactory.fromBitmap(dropoffIconScaled));

                    taskRouteOptions = new MarkerOptions().position(pickupLatLng);
                    BitmapDescriptor waypointIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_place_black_36dp);
                    taskRouteOptions.icon(waypointIcon);

                    // Vehicle, Pickup, and Dropoff markers
                    vehicleMarker = map.addMarker(vehicleMarkerOptions);
                    dropoffMarker = map.addMarker(destinationOptions);
                    pickupMarker = map.addMarker(pickupMarkerOptions);
                    // Kept hidden until an event or a route draw gives each marker a real
                    // position.
                    vehicleMarker.setVisible(false);
                    dropoffMarker.setVisible(false);
                    pickupMarker.setVisible(false);

                    // With flex on, originMarker and destinationMarker take the A and B pins,
                    // while pickupMarker and dropoffMarker switch to the flex stop icons. This is
                    // the only place origin and destination markers are created, and both route
                    // drawers move them.
                    if (preferences.flexEnabled().get()) {
                        // Flex marker
                        BitmapDescriptor flexMarkerPickupIcon = BitmapDescriptorFactory.fromResource(R.drawable.flex_pickup_stop);
                        MarkerOptions flexPickupStopOptions = new MarkerOptions().position(pickupLatLng).icon(flexMarkerPickupIcon);


                        BitmapDescriptor flexMarkerDropoffIcon = BitmapDescriptorFactory.fromResource(R.drawable.flex_dropoff_stop);
                        MarkerOptions flexDropoffStopOptions = new MarkerOptions().position(pickupLatLng).icon(flexMarkerDropoffIcon);

                        originMarker = map.addMarker(pickupMarkerOptions);
                        destinationMarker = map.addMarker(destinationOptions);
                        originMarker.setVisible(false);
                        destinationMarker.setVisible(false);

                        pickupMarker.setIcon(flexMarkerPickupIcon);
                        dropoffMarker.setIcon(flexMarkerDropoffIcon);
                    }

                    // Zoom level 17 gives a street-level view of the start point.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, 17));
                    // Registering only now lets the handlers use map, markers and icons without
                    // waiting for the map.
                    registerEventBus();
                }
            }
        });
    }

    /**
     * The title follows the trip state: the dropoff ETA once picked up, the arrived text on
     * arrival, otherwise the pickup ETA. The cancel trip item is hidden once picked up, shown in any
     * state but ARRIVED, and left unchanged on ARRIVED.
     */
    public void onEvent(TripUpdateHolder holder) {
        // Stored for the route drawers, the countdown runnable and the cancel dialog, which all
        // read trip later.
        trip = holder.getTrip();
        Trip.State state = holder.getTrip().getState();

        if (state == Trip.State.PICKEDUP) {
            if (cancelTripMenuItem != null) cancelTripMenuItem.setVisible(false);
            getActivity().setTitle(getString(R.string.dropoff_eta_prefix) + " " +
                    trip.getEtaToDestination());
        } else if (state == Trip.State.ARRIVED) {
            getActivity().setTitle(getString(R.string.arrived));
        } else {
            if (cancelTripMenuItem != null) cancelTripMenuItem.setVisible(true);
            getActivity().setTitle(getString(R.string.pickup_eta_prefix) + " " +
                    trip.getEtaToPickup());
        }
    }

    /**
     * Draws the walking route to the pickup stop and from the dropoff stop, opens the dialog if
     * none is showing, and sets the stop info button text for the current state. The countdown
     * view is hidden here whether or not the countdown ran.
     */
    public void onEvent(LocationsOptimizedHolder holder) {
        showToast("optimized");
        drawPickupRoute();
        drawDropoffRoute();
        showOptimizedDialog();
        updateStopInfoButton();
        optimizedView.setVisibility(View.GONE);
    }

    /**
     * Each NewTripHolder event with flex on starts a fresh countdown in place of any earlier one.
     */
    public void onEvent(NewTripHolder holder) {
        // The trip must be stored before the countdown starts, because startOptimizedCountdown
        // parses its request creation time.
        trip = holder.getTrip();
        DebugLog.logRandom(preferences.flexEnabled().get().toString());
        if (preferences.flexEnabled().get()) {
            startOptimizedCountdown();
        }
    }

    /**
     * Events with a null driver leave the card unchanged.
     */
    public void onEvent(DriverHolder holder) {
        driver = holder.getDriver();
        if (driver != null) {

            // The bounce animation plays once, but the text and photo refresh on every driver
            // event.
            if (!driverInfoShown) {
                driverInfoShown = true;
                showDriverAnimation();
            }
            StringBuilder driverStringBuilder = new StringBuilder();
            driverStringBuilder.append("Driver Info: ");

            // Driver Name
            if (driver.getFullName() != null) {
                driverStringBuilder.append(driver.getFullName());
            }

            // A non-empty URL is loaded into a circle crop with the person icon as fallback;
            // otherwise the small bundled person icon is used.
            if (driver.getProfilePicAbsoluteUrl() != null && !driver.getProfilePicAbsoluteUrl().isEmpty()) {
                Picasso.with(getActivity())
                        .load(driver.getProfilePicAbsoluteUrl())
                        .placeholder(defaultPersonIcon)
                        .error(defaultPersonIcon)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(driverPhotoView);
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.ic_person_black_24dp)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(driverPhotoView);
            }

            // Set the string
            driverInfoView.setText(driverStringBuilder.toString());
        }
    }

    /**
     * Events with a null vehicle leave the marker and card unchanged.
     */
    public void onEvent(VehicleHolder holder) {
        vehicle = holder.getVehicle();
        if (vehicle != null) {

            // Set the correct vehicle marker based on the vehicle type
            if (vehicleMarker != null) {
                // Walking escorts get the walking figure icon and every other type gets the car
                // icon. The check runs on each event, so a change of type swaps the icon.
                if (vehicle.getVehicleType() == Vehicle.VehicleType.WALKING_ESCORT) {
                    vehicleMarker.setIcon(walkingEscortIcon);
                } else {
                    vehicleMarker.setIcon(vehicleIcon);
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            // Color and make are joined with spaces, for example "Blue Sedan ", and the plate
            // follows only when the show_license_plate flag allows it.
            stringBuilder.append(vehicle.getVehicleColor() + " " + vehicle.getVehicleMake() + " ");
            if (getResources().getBoolean(R.bool.show_license_plate) &&
                    vehicle.getLicensePlateNumber() != null &&
                    vehicle.getLicensePlateNumber() != "") {
                stringBuilder.append(vehicle.getLicensePlateNumber());
            }

            // A vehicle photo URL wins; without one, walking escorts get the walking figure and
            // everything else the generic car.
            if (vehicle.getVehiclePicAbsoluteUrl() != null && !vehicle.getVehiclePicAbsoluteUrl().isEmpty()) {
                Picasso.with(getActivity())
                        .load(vehicle.getVehiclePicAbsoluteUrl())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.generic_car)
                        .transform(new CircleTransform())
                        .into(vehiclePhotoView);
            } else if (vehicle.getVehicleType() == Vehicle.VehicleType.WALKING_ESCORT) {
                Picasso.with(getActivity()).load(R.drawable.ic_walking_escort).fit()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(vehiclePhotoView);
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.generic_car)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(vehiclePhotoView);
            }
            vehicleInfoView.setText(stringBuilder.toString());
        }
    }

    /**
     * Events with a null location, or that arrive before any pickup route is drawn, are dropped.
     */
    public void onEvent(LocationHolder locationHolder) {
        if (locationHolder.getLocation() != null && cameraCentered) {
            // Only track the location once the pickup route has been drawn

            if (currentLocation != null){
                // Redraw only when the location moved more than 30 from the last one
                if (SphericalUtil.computeDistanceBetween(new LatLng(locationHolder.getLocation().getLatitude(), locationHolder.getLocation().getLongitude()),
                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())) > 30){

                    // Update the current location
                    currentLocation = locationHolder.getLocation();
                    drawPickupRoute();
                }

            } else {
                // The first location after a pickup route exists is taken as is and redraws the
                // route from the device's position.
                currentLocation = locationHolder.getLocation();
                drawPickupRoute();
            }
        }
    }

    /**
     * The handler uses vehicleMarker and map without checks; registration after map setup is what
     * makes them non-null here.
     */
    public void onEvent(GpsHolder gpsHolder) {
        Gps gps = gpsHolder.getGps();
        if (gps != null) {

            LatLng vehicleLatLng = new LatLng(gps.getLat(), gps.getLng());
            vehicleMarker.setPosition(vehicleLatLng);
            // The GPS bearing turns the icon toward the direction of travel.
            vehicleMarker.setRotation(gps.getBearing());

            if (!vehicleMarker.isVisible()) {
                vehicleMarker.setVisible(true);
            }

            // Only the first fix moves the camera, in a 400 ms animation; later fixes move just
            // the marker so the user's panning is not overridden.
            if (!vehicleFixShown) {
                vehicleFixShown = true;
                CameraUpdate cu = CameraUpdateFactory.newLatLng(vehicleLatLng);
                map.animateCamera(cu, 400, null);
            }
        }
    }

    public void onEvent(PickupLocationHolder holder) {
        PlatformLocation platformLocation = holder.getLocation();
        if (platformLocation != null) {

            // Extra directions of one character or less are not shown.
            if (platformLocation.getExtraDirections() != null &&
                    platformLocation.getExtraDirections().length() > 1) {
                showMessage("Extra Directions", platformLocation.getExtraDirections());
            }

            LatLng pickupLatLng = new LatLng(platformLocation.getLat(), platformLocation.getLng());
            pickupMarker.setPosition(pickupLatLng);
            pickupMarker.setVisible(true);
            // The title is cleared first and then set to the display name with a "Pickup: "
            // prefix.
            pickupMarker.setTitle(null);
            // Pickup and dropoff events both append to routePoints, so after both the camera fit
            // covers both stops; the route drawers clear the list and refill it with their own
            // pair.
            routePoints.add(pickupLatLng);

            String pickupAddress = holder.getLocation().getDisplayName();
            pickupMarker.setTitle("Pickup: " + pickupAddress);
            // Fits instantly, without animation, to every point collected so far.
            fitMapToRoutePoints();
        }
    }

    public void onEvent(DropoffLocationHolder holder) {
        PlatformLocation platformLocation = holder.getLocation();
        if (platformLocation != null) {

            LatLng destinationLatLng = new LatLng(platformLocation.getLat(), platformLocation.getLng());
            dropoffMarker.setPosition(destinationLatLng);
            dropoffMarker.setVisible(true);
            dropoffMarker.setTitle(null);
            // Appended so the following fit includes the dropoff together with any pickup point
            // already collected.
            routePoints.add(destinationLatLng);
            String destinationAddress = holder.getLocation().getDisplayName();
            dropoffMarker.setTitle("Dropoff: " + destinationAddress);
            fitMapToRoutePoints();
        }
    }


    /**
     * An empty task route result removes every waypoint marker, and the bar then hides because the
     * map is empty.
     */
    public void onEvent(EmptyTaskRouteHolder holder) {
        clearTaskRouteMarkers();
        updateTaskRouteBar();
    }

    /**
     * Each list replaces the previous markers instead of merging: everything is cleared, then one
     * marker is added per task route.
     */
    public void onEvent(TaskRouteListHolder holder) {
        ArrayList<TaskRoute> taskRoutes = holder.getTaskRoutes();

        clearTaskRouteMarkers();
        for (TaskRoute taskRoute : taskRoutes) {
            addTaskRouteMarker(taskRoute);
        }
        updateTaskRouteBar();
    }

    /**
     * Needs map and taskRouteOptions, both set in initMap.
     */
    void addTaskRouteMarker(TaskRoute taskRoute) {
        Marker newMarker = map.addMarker(taskRouteOptions);
        // The marker is drawn at 80% opacity.
        newMarker.setAlpha(0.8f);
        newMarker.setPosition(new LatLng(taskRoute.getLat(), taskRoute.getLng()));
        // A second task route with the same checksum replaces the map entry, so the bar counts
        // distinct checksums.
        taskRouteMarkers.put(taskRoute.getCheckSum(), newMarker);
        // Bounces only checksums never seen before in this fragment.
        if (!taskRouteChecksums.contains(taskRoute.getCheckSum())) {
            taskRouteChecksums.add(taskRoute.getCheckSum());
            bounceMarker(newMarker);
        }
        DebugLog.logMethod("addTaskRouteMarker " + taskRoute.getCheckSum());
    }

    /**
     * Removes each tracked marker from the map, then empties the map so the counts start again
     * from zero.
     */
    void clearTaskRouteMarkers() {
        DebugLog.logMethod("removeAllTaskRouteMarkers");
        for (Map.Entry<Integer, Marker> entry : taskRouteMarkers.entrySet()) {
            Marker existingMarker = entry.getValue();
            if (existingMarker != null) {
                existingMarker.remove();
            }
        }
        taskRouteMarkers.clear();
    }

    void updateTaskRouteBar() {

        // The count comes from taskRouteMarkers, so it is the number of distinct checksums on the
        // map.
        if (taskRouteMarkers.size() == 0) {
            taskRouteBar.setVisibility(View.GONE);
        } else {
            // The slide-in plays only when the bar goes from hidden to shown, not on every count
            // update.
            if (taskRouteBar.getVisibility() == View.GONE) {
                YoYo.with(Techniques.SlideInDown).playOn(taskRouteBar);
            }
            taskRouteBar.setVisibility(View.VISIBLE);
            String taskCount = String.valueOf(taskRouteMarkers.size());
            // For three markers the plural resource is looked up with quantity 3 and formatted
            // with "3".
            String taskRouteString = getResources().getQuantityString(R.plurals.task_route_message, taskRouteMarkers.size(), taskCount);
            taskRouteMessage.setText(taskRouteString);
        }
    }

    /**
     * Schedules the optimized check for show_optimized_layout_time seconds after the trip request
     * was created, and meanwhile shows a progress bar.
     */
    private void startOptimizedCountdown() {
        DebugLog.logMethod("startOptimizedRunnable");

        // Current time and time we should show the layout
        DateTimeFormatter parser = ISODateTimeFormat.dateTime();
        // The creation time must be an ISO date-time string; Joda's parser throws
        // IllegalArgumentException otherwise.
        DateTime requestDateTime = parser.parseDateTime(trip.getRequestCreatedAt());
        // For a request created 20 s ago and a resource value of 60, the target is 40 s from now,
        // so the runnable is posted with a delay of about 40000 ms.
        requestDateTime = requestDateTime.plusSeconds(getResources().getInteger(R.integer.show_optimized_layout_time));
        DateTime now = new DateTime();

        // If the target time has already passed, nothing is scheduled and the countdown view stays
        // as it was.
        if (requestDateTime.getMillis() > now.getMillis()) {
            long difference = (requestDateTime.getMillis() - now.getMillis());
            // Removing first means a second new trip event replaces the pending check instead of
            // adding another.
            handler.removeCallbacks(optimizedRunnable);
            handler.postDelayed(optimizedRunnable, difference);
            optimizedRunning = true;
            optimizedView.setVisibility(View.VISIBLE);
            // The bar always fills from 0 to 1000 over 60 s, one unit every 60 ms, whatever the
            // actual delay; with the linear interpolator, 30 s in it reads 500.
            optimizedProgress.setMax(1000);
            ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 1000);
            progressAnimator.setDuration(60000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    setOptimizedProgress(animatedValue);
                }
            });
            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            progressAnimator.start();
        }
    }

    /**
     * The animator can keep ticking after views are gone, so a null progress bar is skipped.
     */
    private void setOptimizedProgress(int progress) {
        if (optimizedProgress != null) {
            optimizedProgress.setProgress(progress);
        }
    }

    /**
     * Fires when the countdown ends. If the trip's locations are not optimized yet it does
     * nothing, and the countdown view stays visible.
     */
    private Runnable optimizedRunnable = new Runnable() {
        @Override
        public void run() {
            if (trip.isLocationsOptimized()) {
                drawPickupRoute();
                drawDropoffRoute();
                showOptimizedDialog();
                optimizedView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Listener for the trip cancel request
     */
    private ServiceListener<Trip> tripListener = new ServiceListener<Trip>() {
        // The what argument is ignored, so every call on tripService shows the same "Canceling
        // trip" dialog.
        @Override
        public void onStart(int what) {
            showWaitingDialog("Canceling trip");
        }

        @Override
        public void onFinish(int what) {
            dismissProgressDialog();
        }

        // Success has no handling here; any further change on screen arrives through trip update
        // events.
        @Override
        public void onSuccess(Trip trip, int what) {
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * Show the {@link AlertDialog} that displays the cancel message options
     */
    void showCancelDialog() {
        // Build the confirmation dialog
        AlertDialog cancelDialog = DialogHelper.createDialog(getActivity(), getString(R.string.message_cancel));

        // On NO
        cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });

        // On YES
        cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the trip stored by the last trip event; progress and errors come back
                // through tripListener.
                tripService.cancelTrip(trip.getId());
            }
        });

        // Show the dialog
        cancelDialog.show();
    }

    /**
     * Without flex there are no optimized stops, so no dialog is shown.
     */
    void showOptimizedDialogIfNeeded() {
        if (preferences.flexEnabled().get()) {
            showOptimizedDialog();
        }
    }

    /**
     * The driver photo bounces in first and the vehicle photo 200 ms later; each view is set
     * visible only when its animation ends.
     */
    void showDriverAnimation() {

        DebugLog.logMethod("showAnimation");

        // Animate the driver icon
        YoYo.with(Techniques.BounceInUp)
                .duration(1000)
                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        // Once the animation ends the photo is made visible so it stays on screen.
                        driverPhotoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                    }
                })
                .playOn(driverPhotoView);

        // Animate the vehicle icon
        YoYo.with(Techniques.BounceInUp)
                .duration(1000)
                .delay(200)
                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        // Once its delayed animation ends, the vehicle photo is made visible.
                        vehiclePhotoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                    }
                })
                .playOn(vehiclePhotoView);
    }

    /**
     * Draws the walking route from the device location, or from the trip's original start when
     * there is none yet, to the trip's pickup stop, and moves the two markers there.
     */
    void drawPickupRoute() {

        // Set before anything else, so LocationHolder events start tracking from now on even if
        // routing later fails.
        cameraCentered = true;
        LatLng pickupPoint = null;
        LatLng originPoint = null;

        pickupPoint = new LatLng(trip.getStartLocation().getLat(), trip.getStartLocation().getLng());
        // A live location wins; the original start location is only the fallback before the first
        // LocationHolder event.
        if (currentLocation != null) {
            originPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {
            originPoint = new LatLng(trip.getOriginalStartLocation().getLat(), trip.getOriginalStartLocation().getLng());
        }

        pickupMarker.setPosition(pickupPoint);
        // Uses originMarker, which initMap creates only when flex is enabled.
        originMarker.setPosition(originPoint);
        pickupMarker.setVisible(true);
        originMarker.setVisible(true);

        // The old line is removed and any pending request cancelled, so only the newest pickup
        // route can ever be drawn.
        if (pickupPolyline != null) {
            pickupPolyline.remove();
        }

        if (pickupRouteTask != null) {
            pickupRouteTask.cancel(true);
        }

        // Save these points for making adjustments later
        routePoints.clear();
        // routePoints now holds just the origin and the pickup, replacing any stop points
        // collected by the location events.
        routePoints.add(originPoint);
        routePoints.add(pickupPoint);

        final LatLng finalOrigin = originPoint;
        final LatLng finalPickup = pickupPoint;
        // Walking mode with two waypoints asks the routing library for a path from origin to
        // pickup; the result arrives in the listener below.
        pickupRouteTask = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.WALKING)
                .waypoints(originPoint, pickupPoint)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int routeIndex) {

                        // The callback can arrive after the fragment is detached or before a map
                        // exists, and an empty route list has nothing to draw.
                        if (isAdded() && map != null && !routes.isEmpty()) {

                            // Get the route from routes
                            Route route = routes.get(routeIndex);

                            // Add the polyline to the map
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.color(getResources().getColor(R.color.secondary));
                            polylineOptions.width(10.0F);
                            polylineOptions.addAll(route.getPoints());

                            // The polyline is kept so the next redraw can remove it.
                            pickupPolyline = map.addPolyline(polylineOptions);

                            String destinationAddress = trip.getStartLocation().getDisplayName();
                            pickupMarker.setTitle("Walk to " + destinationAddress);

                            // Fit markers to Trip Polyline
                            if (trip.getState() == Trip.State.MATCHED) {
                                // The camera framing and the open info window happen only while
                                // the trip is MATCHED; in other states the route is drawn without
                                // moving the camera.
                                pickupMarker.showInfoWindow();

                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                boundsBuilder.include(finalPickup);
                                boundsBuilder.include(finalOrigin);
                                // The camera animates to the box around origin and pickup with
                                // mapPadding pixels of margin.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding);
                                map.animateCamera(cu);
                            }
                        }
                    }

                    @Override
                    public void onRoutingFailure(RouteException error) {
                    }

                    @Override
                    public void onRoutingCancelled() {

                    }
                })
                .build();
        pickupRouteTask.execute();
    }

    /**
     * Draws the walking route from the trip's dropoff stop to its original end location, mirroring
     * drawPickupRoute.
     */
    void drawDropoffRoute() {

        LatLng dropoffPoint = null;
        LatLng destinationPoint = null;

        dropoffPoint = new LatLng(trip.getEndLocation().getLat(), trip.getEndLocation().getLng());
        // The walk runs from the stop the vehicle drops off at to where the trip was originally
        // meant to end.
        destinationPoint = new LatLng(trip.getOriginalEndLocation().getLat(), trip.getOriginalEndLocation().getLng());

        dropoffMarker.setPosition(dropoffPoint);
        destinationMarker.setPosition(destinationPoint);

        dropoffMarker.setVisible(true);
        destinationMarker.setVisible(true);

        // Cancels any earlier request and removes the old line, so repeated calls leave one
        // dropoff route.
        if (dropoffRouteTask != null) {
            dropoffRouteTask.cancel(true);
        }

        if (dropoffPolyline != null) {
            dropoffPolyline.remove();
        }

        // Save these points for making adjustments later
        routePoints.clear();
        // Clearing here means that after both route drawers run, routePoints holds only the
        // dropoff and destination.
        routePoints.add(dropoffPoint);
        routePoints.add(destinationPoint);

        final LatLng finalDropoff = dropoffPoint;
        final LatLng finalDestination = destinationPoint;
        dropoffRouteTask = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.WALKING)
                .waypoints(dropoffPoint, destinationPoint)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int routeIndex) {

                        // Same guards as the pickup route: the fragment must be added, the map set
                        // and at least one route returned.
                        if (isAdded() && map != null && !routes.isEmpty()) {

                            // Get the route from routes
                            Route route = routes.get(routeIndex);

                            // Add the polyline to the map
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.color(getResources().getColor(R.color.secondary));
                            polylineOptions.width(10.0F);
                            polylineOptions.addAll(route.getPoints());

                            dropoffPolyline = map.addPolyline(polylineOptions);

                            // Update dropoff address
                            String dropoffAddress = trip.getEndLocation().getDisplayName();
                            String destinationAddress = trip.getOriginalEndLocation().getDisplayName();
                            // The title names both ends of the walk, for example "Walk from Stop 4
                            // to Main St".
                            destinationMarker.setTitle("Walk from " + dropoffAddress + " to " + destinationAddress);


                            // The dropoff leg is framed only after pickup; while MATCHED the
                            // camera stays on the pickup leg.
                            if (trip.getState() == Trip.State.PICKEDUP) {
                                destinationMarker.showInfoWindow();

                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                boundsBuilder.include(finalDropoff);
                                boundsBuilder.include(finalDestination);
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding);
                                map.animateCamera(cu);
                            }

                        }
                    }

                    @Override
                    public void onRoutingFailure(RouteException error) {
                    }

                    @Override
                    public void onRoutingCancelled() {

                    }
                })
                .build();
        dropoffRouteTask.execute();
    }

    /**
     * Only installed when navigation is enabled in the preferences.
     */
    GoogleMap.OnInfoWindowClickListener navigationClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            LatLng latLng = marker.getPosition();
            // The google.navigation URI with mode=w asks for walking directions to the tapped
            // marker's coordinates.
            Uri gmmIntentUri = Uri.parse("google.navigation:mode=w&q=" + latLng.latitude + "," + latLng.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinning the package sends the intent to the Google Maps app rather than any map
            // handler.
            mapIntent.setPackage("com.google.android.apps.maps");
            getActivity().startActivity(mapIntent);
        }
    };

    /**
     * Only one optimized dialog exists at a time: the flag is set before adding it and reset only
     * when it is dismissed.
     */
    void showOptimizedDialog() {
        if (!optimizedDialogShown) {
            optimizedDialogShown = true;

            StopDirectionsFragment optimizedDialogFragment = new OptimizedLocationDialogFragment();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The user cannot dismiss the dialog by tapping outside or pressing back.
            optimizedDialogFragment.setCancelable(false);
            optimizedDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
            // The dialog gets the trip as stored at this moment; later trip updates do not reach
            // it.
            optimizedDialogFragment.setTrip(trip);
            optimizedDialogFragment.setDismissListener(new BaseDialogFragment.DismissListener() {
                @Override
                public void onDismissed() {
                    optimizedDialogShown = false;
                }
            });
            fragmentTransaction.add(optimizedDialogFragment, "optimized");
            // Committing with state loss allowed lets the dialog be added even after state is
            // saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The points the camera fits to: stop positions from the location events, or the two ends of
     * the last route drawn.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<>();

    /**
     * Adjust zoom to fit all points
     */
    void fitMapToRoutePoints() {

        // An empty list is skipped, because LatLngBounds.Builder.build throws when no point has
        // been included.
        if (routePoints != null && routePoints.size() != 0) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (LatLng point : routePoints) {
                boundsBuilder.include(point);
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding);
            // The camera moves instantly, not animated, so rapid pickup and dropoff events do not
            // queue animations.
            map.moveCamera(cu);
        }
    }

    /**
     * Shows the button the first time; the label follows the state, and states other than MATCHED
     * and PICKEDUP keep the previous label.
     */
    void updateStopInfoButton() {
        if (stopInfoButton.getVisibility() == View.GONE) {
            stopInfoButton.setVisibility(View.VISIBLE);
        }
        if (trip.getState() == Trip.State.MATCHED) {
            stopInfoButton.setText("Pickup stop info");
        }
        if (trip.getState() == Trip.State.PICKEDUP) {
            stopInfoButton.setText("Dropoff stop info");
        }
    }

    void dismissOptimizedNotification() {
        // Cancels the notification posted with id 12, so it goes away whenever the fragment
        // pauses.
        notificationManager.cancel(12);
    }

    // Drops the marker from 100px above its position with a bounce
    void bounceMarker(final Marker marker) {
        // A handler of its own means each bounce keeps its own frame loop and is not removed by
        // onPause.
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final long duration = 1400;

        // The start point is worked out in screen pixels and converted back, so the drop height is
        // the same on screen at any zoom level.
        final Projection proj = map.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        final Point startPoint = proj.toScreenLocation(markerLatLng);
        // A negative y offset moves the start 100 px up the screen from the marker's real
        // position.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // Elapsed time over 1400 ms gives the input; at 0 ms t is 0 and the marker sits at
                // startLatLng, and as t reaches 1 it lands on its true position, with the bounce
                // curve making it overshoot and settle.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Frames repeat every 16 ms, about 88 in 1400 ms, until the interpolated value
                // reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
