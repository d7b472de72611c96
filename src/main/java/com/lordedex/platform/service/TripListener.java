/*
 * Mirrors the signed-in rider's trips in Firebase onto sticky EventBus events. subscribe() points
 * tripsRef at riders/<customerId>/trips/, authenticates with the stored custom token and attaches
 * tripsListener; each change goes to onTripsChanged, which keeps trips in active states and hands
 * the first one with an id above currentTripId to onNewTrip. onNewTrip moves the child listeners
 * to that trip node, each child listener converts its node and posts a holder event, and onNoTrips
 * posts TripEndedHolder and detaches them. currentTrip is shared: set by onTripsChanged and
 * tripListener, read by stateListener and the task route filter.
 */
package com.lordedex.platform.service;

import de.greenrobot.event.EventBus;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.lordedex.platform.event.LocationsOptimizedHolder;
import com.lordedex.platform.event.TripEndedHolder;
import com.lordedex.platform.event.DriverHolder;
import com.lordedex.platform.event.GpsHolder;
import com.lordedex.platform.event.DropoffLocationHolder;
import com.lordedex.platform.event.PickupLocationHolder;
import com.lordedex.platform.event.EmptyTaskRouteHolder;
import com.lordedex.platform.event.TaskRouteListHolder;
import com.lordedex.platform.event.NewTripHolder;
import com.lordedex.platform.event.TripStateHolder;
import com.lordedex.platform.event.TripUpdateHolder;
import com.lordedex.platform.event.VehicleHolder;
import com.lordedex.platform.model.Driver;
import com.lordedex.platform.model.Gps;
import com.lordedex.platform.model.PlatformLocation;
import com.lordedex.platform.model.TaskRoute;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.model.Vehicle;
import com.lordedex.platform.util.DebugLog;
import com.lordedex.platform.util.JsonMapper;

import java.util.ArrayList;

/////////////////////////////////
// TRIP SERVICE FIREBASE LOGIC //
/////////////////////////////////

// Listens to the rider's trips and, while a trip is active, to the child nodes of that trip.
public class TripListener extends BaseService<ArrayList<Trip>> implements Firebase.AuthListener, Firebase.AuthResultHandler,
        Firebase.AuthStateListener {
    private Firebase rootRef;
    private Firebase tripsRef;
    /**
     * The followed trip node; null means no child listeners are attached, and removeTripListeners
     * checks this before detaching.
     */
    private Firebase tripRef;
    /**
     * Id of the followed trip, 0 when none; only a kept trip with a larger id replaces the
     * followed one.
     */
    private int currentTripId;
    /**
     * Latest Trip for the followed node, written by onTripsChanged and tripListener and read by
     * stateListener and isNearTripEnds.
     */
    private Trip currentTrip;

        ////////////////////////////
        //    TASK ROUTE LOGIC    //
        ////////////////////////////

    // Trip task_route listener
    ValueEventListener taskRouteListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.logFirebase("onDataChange taskRoute");

            // An empty task_route node sends an EmptyTaskRouteHolder instead of an empty list.
            if (snapshot == null || snapshot.getValue() == null) {
                EventBus.getDefault().postSticky(new EmptyTaskRouteHolder());
                return;
            }

            ArrayList<TaskRoute> taskRouteList = new ArrayList<>();

            // Each child is mapped to a TaskRoute; children that map to null and points lying
            // exactly on the trip's start or end are dropped. For example, with a start of (40.0,
            // -74.0), a point at (40.0, -74.0) is dropped and one at (40.0001, -74.0) is kept.
            for (DataSnapshot taskRouteSnapshot : snapshot.getChildren()) {
                TaskRoute taskRoute = JsonMapper.getInstance().convert(taskRouteSnapshot.getValue(), TaskRoute.class);
                if(taskRoute != null && !isNearTripEnds(taskRoute)) {
                    taskRouteList.add(taskRoute);
                }
            }

            // The list is posted even when filtering empties it, so a route holding only the two
            // trip ends gives an empty TaskRouteListHolder rather than an EmptyTaskRouteHolder.
            EventBus.getDefault().postSticky(new TaskRouteListHolder(taskRouteList));
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

// TripListener subscribes to child listeners while the trip is active
// removes child listeners when there is no active trip.

        ////////////////////////////
        //    TRIP BASIC LOGIC    //
        ////////////////////////////

    // Trip Child Listener
    ValueEventListener tripListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }

            Trip trip = JsonMapper.getInstance().convert(snapshot.getValue(), Trip.class);
            if (trip != null) {
                // tripListener sits on the trip node itself, so a change to any child of the trip
                // also refreshes currentTrip here, keeping the trip ends used by isNearTripEnds
                // and the trip sent by stateListener current.
                currentTrip = trip;
                EventBus.getDefault().postSticky(new TripUpdateHolder(trip));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            DebugLog.logFirebaseLifecycle("onCancelled " + firebaseError.getMessage());
        }
    };

    // Driver Child Listener
    ValueEventListener driverListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }

            // The driver node contains the vehicle and gps nodes, so a change there also fires
            // this listener and reposts DriverHolder alongside the narrower holder.
            Driver driver = JsonMapper.getInstance().convert(snapshot.getValue(), Driver.class);
            if (driver != null) {
                EventBus.getDefault().postSticky(new DriverHolder(driver));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    // Vehicle Child Listener
    ValueEventListener vehicleListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }

            Vehicle vehicle = JsonMapper.getInstance().convert(snapshot.getValue(), Vehicle.class);
            if (vehicle != null) {
                EventBus.getDefault().postSticky(new VehicleHolder(vehicle));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };
    // Location Child Listener
    ValueEventListener locationListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }

            PlatformLocation location = JsonMapper.getInstance().convert(snapshot.getValue(), PlatformLocation.class);
            if (location != null) {
                // start_location is published as the pickup location, and end_location, in
                // endLocationListener, as the dropoff location.
                EventBus.getDefault().postSticky(new PickupLocationHolder(location));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    // END Location Child Listener
    ValueEventListener endLocationListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }

            PlatformLocation location = JsonMapper.getInstance().convert(snapshot.getValue(), PlatformLocation.class);
            if (location != null) {
                EventBus.getDefault().postSticky(new DropoffLocationHolder(location));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    // ETA_to_destination Child Listener
    ValueEventListener etaToDestinationListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };
    // ETA_to_pickup Child Listener
    ValueEventListener etaToPickupListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    // Locations_Optimized Child Listener
    ValueEventListener locationsOptimizedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }
            // Only a true value sends a LocationsOptimizedHolder; false and null are ignored.
            Boolean optimized = snapshot.getValue(Boolean.class);
            if (optimized != null && optimized) {
                EventBus.getDefault().postSticky(new LocationsOptimizedHolder());
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    ValueEventListener stateListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }
            // The converted state only decides whether to post and is logged; the holder carries
            // currentTrip, as last set by onTripsChanged or tripListener, not a trip rebuilt from
            // this state.
            Trip.State state = JsonMapper.getInstance().convert(snapshot.getValue(), Trip.State.class);
            if (state != null) {
                DebugLog.logRandom(state.toString());
                EventBus.getDefault().postSticky(new TripStateHolder(currentTrip));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    // GPS Child Listener
    ValueEventListener gpsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot == null || snapshot.getValue() == null) {
                return;
            }

            Gps gps = JsonMapper.getInstance().convert(snapshot.getValue(), Gps.class);
            if (gps != null) {
                EventBus.getDefault().postSticky(new GpsHolder(gps));
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    /**
     * Calling subscribe again rebuilds the references and starts trip tracking from scratch;
     * authPrefs and settingsPrefs must already be set.
     */
    public void subscribe() {
        // With the id back at 0, any kept trip with a positive id counts as new on the first trips
        // event.
        currentTripId = 0;
        currentTrip = null;

        if (rootRef != null) {
            rootRef = null;
        }

        rootRef = new Firebase(settingsPrefs.getFirebaseUrl().get());

        // Remove old listener before creating a new one
        if (tripsRef != null) {
            // Without this, a repeated subscribe would leave the old tripsListener attached and
            // every trips change would be handled twice.
            tripsRef.unauth();
            tripsRef.removeAuthStateListener(this);
            tripsRef.removeEventListener(tripsListener);
            tripsRef = null;
        }

        // For a customer id of 42 the path is riders/42/trips/.
        tripsRef = rootRef.child("riders/" + authPrefs.getCustomerId().get() + "/trips/");


        tripsRef.addAuthStateListener(this);

        // The sign-in result comes back to onAuthenticated or onAuthenticationError, which only
        // log; the trips listener is added right after without waiting for it.
        tripsRef.authWithCustomToken(authPrefs.getFirebaseToken().get(), this);

        // Listen to the rider's trips
        tripsRef.addValueEventListener(tripsListener);

        DebugLog.logRandom("customer id is " + authPrefs.getCustomerId().get());
        DebugLog.logRandom(rootRef.getPath().toString());
        DebugLog.logRandom(tripsRef.getPath().toString());
    }

    // Nothing to set up until subscribe() is called
    @Override
    protected void setup() {
    }

    /**
     * Child listeners of any earlier trip are removed first, then NewTripHolder goes out before
     * the new listeners are attached.
     */
    private void onNewTrip(Trip trip) {
        if (tripRef != null) {
            removeTripListeners();
        }

        DebugLog.logNewTrip("post event bus new trip");
        EventBus.getDefault().postSticky(new NewTripHolder(trip));

        // The child key is the trip id as a string, so trip 17 is followed at riders/<customer
        // id>/trips/17; tripsRef is set because this runs only from tripsListener, which subscribe
        // attaches after assigning it.
        tripRef = tripsRef.child(String.valueOf(trip.getId()));
        addTripListeners();
    }
    private void removeTripListeners() {
        if (tripRef != null) {
            DebugLog.logMethod("removeTripChildListeners");

            // Each removal must name the same child path and listener object as in
            // addTripListeners, or that listener keeps firing for the old trip.
            tripRef.removeEventListener(tripListener);
            tripRef.child("driver").removeEventListener(driverListener);
            tripRef.child("driver").child("vehicle").removeEventListener(vehicleListener);
            tripRef.child("driver").child("gps").removeEventListener(gpsListener);
            tripRef.child("start_location").removeEventListener(locationListener);
            tripRef.child("end_location").removeEventListener(endLocationListener);
            tripRef.child("eta_to_destination").removeEventListener(etaToDestinationListener);
            tripRef.child("eta_to_pickup").removeEventListener(etaToPickupListener);
            tripRef.child("locations_optimized").removeEventListener(locationsOptimizedListener);
            tripRef.child("state").removeEventListener(stateListener);
            tripRef.child("task_route").removeEventListener(taskRouteListener);

            tripRef.onDisconnect();
            // Clearing the field makes later calls return at once and lets onNewTrip tell that
            // nothing is attached.
            tripRef = null;
        }
    }

    /**
     * Needs tripRef set first. Firebase delivers each node's current value right after a value
     * listener is added, so the holders for the new trip arrive after NewTripHolder.
     */
    private void addTripListeners() {
        DebugLog.logMethod("addTripChildListeners");

        // add all listeners descended from trip active trip
        tripRef.addValueEventListener(tripListener);
        tripRef.child("driver").addValueEventListener(driverListener);
        tripRef.child("driver").child("vehicle").addValueEventListener(vehicleListener);
        tripRef.child("driver").child("gps").addValueEventListener(gpsListener);
        tripRef.child("start_location").addValueEventListener(locationListener);
        tripRef.child("end_location").addValueEventListener(endLocationListener);
        tripRef.child("eta_to_destination").addValueEventListener(etaToDestinationListener);
        tripRef.child("eta_to_pickup").addValueEventListener(etaToPickupListener);
        tripRef.child("locations_optimized").addValueEventListener(locationsOptimizedListener);
        tripRef.child("state").addValueEventListener(stateListener);
        tripRef.child("task_route").addValueEventListener(taskRouteListener);
    }

    /**
     * The auth callbacks only log; authentication outcomes do not change which trip is followed.
     */
    @Override
    public void onAuthError(FirebaseError error) {
        DebugLog.logFirebaseLifecycle("onAuthError" + error.getMessage());
    }

    @Override
    public void onAuthSuccess(Object o) {
        DebugLog.logFirebaseLifecycle("auth success");
    }

    @Override
    public void onAuthRevoked(FirebaseError error) {
        DebugLog.logFirebaseLifecycle("onAuthRevoked" + error.getMessage());
    }

    @Override
    public void onAuthenticated(AuthData authData) {
        DebugLog.logFirebaseLifecycle("onAuthenticated");
    }

    @Override
    public void onAuthenticationError(FirebaseError error) {
        DebugLog.logFirebaseLifecycle("onAuthenticationError " + error.getMessage());
    }

    @Override
    public void onAuthStateChanged(AuthData authData) {
        DebugLog.logFirebaseLifecycle("onAuthStateChanged");
    }


  /**
   * Exact equality with no tolerance: 40.7128 and 40.71280001 differ, and because Double.compare
   * is used NaN matches NaN while 0.0 and -0.0 do not.
   */
  boolean isSameCoordinate(double coord1, double coord2) {
       return Double.compare(coord1, coord2) == 0;
   }

   // True if the task route point is the trip's start or end location
   boolean isNearTripEnds(TaskRoute taskRoute) {
       // Without a current trip or either end location nothing counts as a trip end, so the task
       // route keeps every point.
       if (currentTrip == null || currentTrip.getStartLocation() == null
               || currentTrip.getEndLocation() == null) {
           return false;
       }
       double startLat = currentTrip.getStartLocation().getLat();
       double startLng = currentTrip.getStartLocation().getLng();
       double endLat = currentTrip.getEndLocation().getLat();
       double endLng = currentTrip.getEndLocation().getLng();

       double taskRouteLat = taskRoute.getLat();
       double taskRouteLng = taskRoute.getLng();

       // Both latitude and longitude must match the same end: with start (1.0, 2.0) and end (3.0,
       // 4.0), a point (1.0, 4.0) is kept.
       return (isSameCoordinate(startLat, taskRouteLat) && isSameCoordinate(startLng, taskRouteLng))
               || (isSameCoordinate(endLat, taskRouteLat) && isSameCoordinate(endLng, taskRouteLng));
   }

    private ValueEventListener tripsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot tripsSnapshot) {
            DebugLog.logFirebase("onDateChange trip event listener");

            // Every change anywhere under the trips node, including inside the followed trip, runs
            // the full selection in onTripsChanged.
            onTripsChanged(tripsSnapshot);
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    };

    private void onTripsChanged(DataSnapshot tripsSnapshot) {
        // A missing or empty trips node is handled as having no trips.
        if (tripsSnapshot == null || tripsSnapshot.getValue() == null) {
            onNoTrips();
            return;
        }

        ArrayList<Trip> trips = new ArrayList<Trip>();

        Trip trip;

        for (DataSnapshot tripSnapshot : tripsSnapshot.getChildren()) {
            trip = JsonMapper.getInstance().convert(tripSnapshot.getValue(), Trip.class);
            // A child that maps to null is given a null state so the single check below drops it.
            Trip.State state = trip == null ? null : trip.getState();

            // Remove entries that are no trip, and trips with no state or in dropped off, cancelled
            // or new states.
            if (state == null
                    || state == Trip.State.DROPPEDOFF
                    || state == Trip.State.CANCELLED
                    || state == Trip.State.NEW) {
                continue;
            }
            trips.add(trip);
        }

        // Trips are checked in the order the snapshot lists them and the first with an id above
        // currentTripId wins, not the largest. With currentTripId 10 and kept ids 12 then 15, trip
        // 12 is followed and 15 is picked only on a later event. If no kept trip has a larger id,
        // nothing changes and the listeners stay on the current trip.
        if (trips.size() != 0) {
            for (Trip setTrip : trips) {
                DebugLog.logObject(setTrip);

                // Does a Trip Exist that has a greater ID vs. Current ID
                if (setTrip.getId() > currentTripId) {
                    // Handle New Trip
                    currentTrip = setTrip;
                    currentTripId = setTrip.getId();
                    onNewTrip(setTrip);

                    return;
                }
            }

        } else {
            // Reached when every child was filtered out, for example all trips dropped off;
            // TripEndedHolder is posted even if no trip was followed, then carrying 0.
            onNoTrips();
        }

    }

    /**
     * TripEndedHolder receives the id of the trip that just ended, so the id must be read before it is
     * reset to 0 below.
     */
    void onNoTrips() {
        DebugLog.logFirebase("no trips");
        EventBus.getDefault().postSticky(new TripEndedHolder(currentTripId));
        currentTrip = null;
        currentTripId = 0;
        // removeTripListeners does nothing when no trip node is followed.
        removeTripListeners();
    }


}
