/*
 * Tests the scheduled-rides list reached from the navigation drawer against a BackendServer that
 * the class shares and resets before each test. Setup signs in through JobsTestSupport, opens the
 * drawer item and idles the app. The tests then read the laid-out list, answer the cancel
 * confirmation, and compare the adapter's count with the backend's scheduled_rides array. The seed
 * gives the demo customer two rides: the first from Campus Main Gate to Downtown Station, the
 * second from North Side Library.
 */
package com.lordedex.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.leonidas.mmm.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Scheduled rides: signed in as the seed's demo customer, the drawer's item lists the rides,
 * cancel asks first and removes the ride on OK, and a server error shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRidesJobsTest {
    private static BackendServer backend;
    private MainActivity_ main;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        // The remembered REST client is dropped once this class's server has stopped.
        JobsTestSupport.forgetRestClient();
    }

    @Before
    public void openScheduledRides() throws Exception {
        backend.reset();
        main = JobsTestSupport.signedIn(backend);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation);
        // Checks that the item is visible before acting on it, so a hidden drawer entry fails here
        // rather than as a missing list later.
        assertTrue(drawer.getMenu().findItem(R.id.drawer_scheduled_rides).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.drawer_scheduled_rides, 0);
        JobsTestSupport.idle(30);
    }

    private RecyclerView list() {
        SuperRecyclerView list = (SuperRecyclerView) main.findViewById(R.id.recycler_scheduled_rides);
        // A 480 by 800 measure and layout makes the RecyclerView create rows, so getChildAt(0)
        // finds a bound row.
        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 480, 800);
        return list.getRecyclerView();
    }

    /**
     * Answers the confirmation with the given button, then idles so the backend call and the list
     * refresh both finish.
     */
    private void cancelFirstRideAndAnswer(int button) throws InterruptedException {
        list().getChildAt(0).findViewById(R.id.tv_cancel_ride).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this scheduled ride?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(button).performClick();
        JobsTestSupport.idle(30);
    }

    @Test
    public void theDrawerItemListsTheCustomersRidesWithTimeFromAndTo() {
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Campus Main Gate", ((TextView) first.findViewById(R.id.tv_from)).getText().toString());
        assertEquals("Downtown Station", ((TextView) first.findViewById(R.id.tv_to)).getText().toString());
        // The time depends on the seed and the clock, so only the shape is checked: day name,
        // comma, month, day number, "at", hh:mm and AM or PM.
        assertTrue(((TextView) first.findViewById(R.id.tv_scheduled_time)).getText().toString()
                .matches("\\w+, \\w+ \\d+ at \\d\\d:\\d\\d [AP]M"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void okRemovesTheRideNoKeepsIt_andTheLastOneLeavesTheEmptyText() throws Exception {
        cancelFirstRideAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list().getAdapter().getItemCount());
        // Declining leaves the ride on the server as well as in the list.
        assertEquals(2, backend.state().getAsJsonArray("scheduled_rides").size());

        cancelFirstRideAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getAdapter().getItemCount());
        // After the first ride is removed, the former second ride moves up to position 0.
        assertEquals("North Side Library", ((TextView) list().getChildAt(0).findViewById(R.id.tv_from)).getText().toString());
        cancelFirstRideAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list().getAdapter().getItemCount());
        // The empty text appears only once the last ride is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void aServerErrorShowsItsMessageAndKeepsTheList() throws Exception {
        synchronized (backend) {
            // The ride is removed on the server only, so the list still shows two rows. Cancelling
            // its first row then asks about a ride the backend no longer has.
            backend.state().getAsJsonArray("scheduled_rides").remove(0);
        }
        cancelFirstRideAndAnswer(DialogInterface.BUTTON_POSITIVE);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("The object you are looking for does not exists.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // After the error, the list keeps both rows and nothing is removed locally.
        assertEquals(2, list().getAdapter().getItemCount());
    }
}
