/*
 * Exercises the profile screen and the add-card dialog of MainActivity_ against a BackendServer
 * that is started once per class and reset before each test. The reset matters because one test
 * removes the seeded card. openProfile signs in and navigates through the drawer, and addCard
 * fills and submits the dialog. Each test then compares what the screen shows with what the
 * backend holds, read through demo and cards.
 */
package com.lordedex.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.view.MyEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import backend.BackendServer;

/**
 * Profile and cards, signed in as the seed's demo customer (one Visa card in use):
 * the profile shows and saves the customer, and a card added through the Stripe stand-in is
 * posted and listed as the card in use, and lets the rider request.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private static BackendServer backend;
    private MainActivity_ main;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 picks a free port, which the app learns through signIn.
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        JobsTestSupport.forgetRestClient();
    }

    @Before
    public void setUp() {
        // Restores the seeded customer and card, which the tests change.
        backend.reset();
    }

    private View openProfile() throws Exception {
        main = JobsTestSupport.signedIn(backend);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.drawer_profile, 0);
        JobsTestSupport.idle(30);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        assertEquals(ProfileFragment_.class, shown.getClass());
        return shown.getView();
    }

    private static MyEditText field(View root, int id) {
        return (MyEditText) root.findViewById(id);
    }

    private static String error(View root, int id) {
        // The error is set on the TextInputLayout inside the MyEditText; null means no error is
        // shown.
        CharSequence error = ((TextInputLayout) field(root, id).findViewById(R.id.text_input_layout)).getError();
        return error == null ? null : error.toString();
    }

    private static JsonObject demo() {
        // The tests treat the first customer in the backend's state as the signed-in one.
        return backend.state().getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    private static int cards() {
        // Counts cards held by the backend, not rows on screen.
        return backend.state().getAsJsonArray("cards").size();
    }

    /** The card rows of the profile, as "TYPE Ending in 1234". */
    private static String cardsListed(View profile) {
        StringBuilder listed = new StringBuilder();
        LinearLayout container = (LinearLayout) profile.findViewById(R.id.layout_cards);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Children without a card type view are skipped, so other rows in the container are
            // not listed. No cards gives the empty string.
            if (row.findViewById(R.id.tv_card_type) != null) {
                listed.append(((TextView) row.findViewById(R.id.tv_card_type)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.tv_card_last)).getText()).append(';');
            }
        }
        return listed.toString();
    }

    /** Fills the add-card dialog opened by the given button and taps its "add card". */
    private View addCard(View button, String number, int year) throws Exception {
        button.performClick();
        JobsTestSupport.idle(10);
        // The form is returned so a caller can read its errors or refill it, as the invalid-input
        // test does.
        View form = main.getSupportFragmentManager().findFragmentByTag("cardfragment").getView();
        field(form, R.id.met_cc_number).setText(number);
        field(form, R.id.met_cvc).setText("123");
        field(form, R.id.met_month).setText("12");
        field(form, R.id.met_year).setText(String.valueOf(year));
        field(form, R.id.met_zip).setText("94704");
        form.findViewById(R.id.button_add_card).performClick();
        // Forty rounds, about 0.8 s, for the add and any calls that follow it to complete.
        JobsTestSupport.idle(40);
        return form;
    }

    private static int thisYear() {
        // Taken from the current calendar, so expiries stay relative to the running year: +3 is
        // always in the future and -1 always in the past.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Test
    public void theProfileShowsTheCustomerAndSavesTheEditedValues() throws Exception {
        View profile = openProfile();
        assertEquals("Demo Rider", field(profile, R.id.et_name).getText());
        assertEquals("5105550100", field(profile, R.id.et_phone).getText());
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_sms)).isChecked());

        // Typed in mixed case; after saving, both the backend and the field must hold the name
        // with each word capitalised.
        field(profile, R.id.et_name).setText("jane RIDER");
        field(profile, R.id.et_phone).setText("5105550111");
        ((RadioButton) profile.findViewById(R.id.radio_call)).setChecked(true);
        shadowOf(main).clickMenuItem(R.id.action_save_profile);
        JobsTestSupport.idle(40);

        assertEquals("Jane Rider", demo().get("full_name").getAsString());
        assertEquals("5105550111", demo().get("phone_number").getAsString());
        assertEquals("call", demo().get("notification_type").getAsString());
        assertEquals("Jane Rider", field(profile, R.id.et_name).getText());
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_call)).isChecked());
    }

    @Test
    public void anAddedCardIsTokenisedPostedListedAsTheCardInUseAndTheRequestScreenThenOffersTheRequest() throws Exception {
        // Removes the seeded card under the backend object's monitor, so the edit cannot
        // interleave with code synchronizing on it. The customer then starts with no card.
        synchronized (backend) {
            backend.state().getAsJsonArray("cards").remove(0);
        }
        View profile = openProfile();
        assertEquals("", cardsListed(profile));

        // The expiry is three years ahead, so only the number decides whether the card is
        // accepted.
        addCard(profile.findViewById(R.id.layout_add_card), "5555555555554444", thisYear() + 3);
        assertEquals(1, cards());
        JsonObject added = backend.state().getAsJsonArray("cards").get(0).getAsJsonObject();
        // The backend stores the type in mixed case, while the row shows it in capitals followed
        // by the last four digits.
        assertEquals("Mastercard", added.get("card_type").getAsString());
        assertEquals("MASTERCARD Ending in 4444;", cardsListed(profile));
        // A second card replaces it as the card in use, and the list shows only that one.
        addCard(profile.findViewById(R.id.layout_add_card), "4242424242424242", thisYear() + 3);
        assertEquals("VISA Ending in 4242;", cardsListed(profile));

        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.drawer_home, 0);
        JobsTestSupport.idle(30);
        Fragment request = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        View rideshare = null;
        for (Fragment page : request.getChildFragmentManager().getFragments()) {
            // Keeps the last RideSharingFragment_ among the child fragments. If there is none,
            // rideshare stays null and the next line throws.
            rideshare = page instanceof RideSharingFragment_ ? page.getView() : rideshare;
        }
        // With a card in use, the request button shows and the add-card button is gone.
        assertEquals(View.VISIBLE, rideshare.findViewById(R.id.button_request).getVisibility());
        assertEquals(View.GONE, rideshare.findViewById(R.id.button_add_card).getVisibility());
    }

    @Test
    public void anInvalidNumberOrAPastExpiryShowsTheErrorAndSendsNothing() throws Exception {
        View profile = openProfile();
        View form = addCard(profile.findViewById(R.id.layout_add_card), "4242424242424241", thisYear() + 3);
        assertEquals("Invalid card number", error(form, R.id.met_cc_number));

        // A valid number with last year's expiry, entered in the same dialog.
        field(form, R.id.met_cc_number).setText("4242424242424242");
        field(form, R.id.met_year).setText(String.valueOf(thisYear() - 1));
        form.findViewById(R.id.button_add_card).performClick();
        JobsTestSupport.idle(40);
        assertEquals("Invalid expiry year", error(form, R.id.met_year));
        // Still only the seeded card, so neither attempt reached the backend.
        assertEquals(1, cards());
    }
}
