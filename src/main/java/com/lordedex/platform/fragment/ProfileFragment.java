/*
 * Shows and edits the signed-in customer's profile: name, phone, and whether notifications come by
 * call or SMS. When payments are enabled it also lists the customer's cards. The card and customer
 * services are tied to this fragment's lifecycle and report through two callback objects. Those
 * callbacks drive the waiting dialog, messages, and view updates. saveProfile reads the form and
 * sends an update, and a successful response refills the form. A card-added event on the event
 * bus, listened to while the fragment is resumed, triggers a fresh card load.
 */
package com.lordedex.platform.fragment;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lordedex.platform.event.CardAddedHolder;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.api.Card;
import com.lordedex.platform.service.CardService;
import com.lordedex.platform.service.CustomerService;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.view.BaseCardView;
import com.lordedex.platform.view.CardItemView;
import com.lordedex.platform.view.MyEditText;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class ProfileFragment extends BaseFragmentLeonidas {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    RadioButton smsRadio;
    CardService cardService;
    CustomerService customerService;
    MyEditText nameEdit;
    LinearLayout cardsContainer;
    View addCardView;
    View editView;
    RadioGroup notificationGroup;
    MyEditText phoneEdit;
    RadioButton callRadio;

    @Override
    public void injectData(){
        // The base setup runs first, then the services are tied to this fragment's lifecycle and
        // report back through the callbacks below.
        super.injectData();
        addLifecycleListener(cardService);
        addLifecycleListener(customerService);
        cardService.setListener(cardsCallback);
        customerService.setListener(customerCallback);
    }

    @Override
    public void initViews() {
        super.initViews();
        fillProfile();
        // With payments disabled, cards are never requested and both the list and the add-card row
        // are hidden.
        if (preferences.getPaymentsEnabled().get()) {
            cardService.loadCards();
        } else {
            cardsContainer.setVisibility(View.GONE);
            addCardView.setVisibility(View.GONE);
        }
        notificationGroup.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onResume() {
        getActivity().setTitle("Profile");
        // Registration happens before super.onResume and is undone in onPause, so card-added
        // events are only handled while the screen is in front.
        registerEventBus();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterEventBus();
        super.onPause();
    }

    void saveProfile() {
        String name = nameEdit.getText().toString();
        // capitalizeFully lower-cases each word and then capitalizes its first letter, so "hELLO
        // wORLD" becomes "Hello World".
        name = WordUtils.capitalizeFully(name);
        String phone = phoneEdit.getText().toString();
        // Any state other than call being checked, including neither button checked, is sent as
        // "sms".
        String notificationType = callRadio.isChecked() ? "call" : "sms";
        customerService.updateProfile(name, phone, notificationType);
    }

    void showCardDialog() {
        AddCardBaseFragment cardFragment = new AddCardFragment();
        cardFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
        cardFragment.show(getActivity().getSupportFragmentManager(), "cardfragment");
    }

    public void onEvent(CardAddedHolder holder) {
        // Only a holder whose value is true causes a reload. A false value is ignored.
        if (holder.getValue()) {
            cardService.loadCards();
        }
    }


    /*------------------------------------------ Listeners ---------------------------------------*/

    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The selection is read when the profile is saved
        }
    };

    /**
     * Called by the card service around each card load. onStart and onFinish open and close the
     * waiting dialog, and errors are shown as a message.
     */
    private ServiceListener<ArrayList<Card>> cardsCallback = new ServiceListener<ArrayList<Card>>(){

        @Override
        public void onStart(int requestCode) {
            showWaitingDialog("Getting cards");
        }

        @Override
        public void onSuccess(ArrayList<Card> result, int requestCode) {
            // Cards not in use are skipped. The rows of an earlier load are removed first.
            for (int i = cardsContainer.getChildCount() - 1; i >= 0; i--) {
                // The loop runs from the last child down, so removing a child does not shift the
                // index of one not yet visited. Only card rows are removed, and other children of
                // the container stay.
                if (cardsContainer.getChildAt(i) instanceof BaseCardView) {
                    cardsContainer.removeViewAt(i);
                }
            }
            for (Card card : result) {
                if (card.getInUse()) {
                    BaseCardView cardView = CardItemView.create(getActivity());
                    cardView.bindCard(card);
                    cardsContainer.addView(cardView);
                }
            }
        }

        @Override
        public void onFinish(int requestCode) {
            dismissProgressDialog();
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * Called by the customer service around a profile update. On success the customer field is
     * replaced with the server's copy and the form is redrawn from it.
     */
    private ServiceListener<Customer> customerCallback = new ServiceListener<Customer>(){

        @Override
        public void onStart(int requestCode) {
            showWaitingDialog("Updating your profile");
        }

        @Override
        public void onFinish(int requestCode) {
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(Customer result, int requestCode) {
            showSuccessMessage("Your profile has been updated");
            customer = result;
            fillProfile();
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

     /**
      * Does nothing while no customer is set.
      */
     void fillProfile() {
        if (customer != null) {
            nameEdit.setText(customer.getFullName());
            // Everything except digits is removed, so "+1 (234) 567-8900" shows as "12345678900".
            // A missing number shows as empty.
            String phone = customer.getPhoneNumber() != null ?
                    customer.getPhoneNumber().replaceAll("[^0-9]", "") : "";
            phoneEdit.setText(phone);
            // A notification type other than sms or call leaves both radio buttons as they were.
            if (customer.getNotificationType().equalsIgnoreCase("sms")) {
                smsRadio.setChecked(true);
            } else if (customer.getNotificationType().equalsIgnoreCase("call")) {
                callRadio.setChecked(true);
            }
        }
    }
}
