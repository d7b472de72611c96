/*
 * Collects card details from five input fields, checks them locally, turns the card into a Stripe
 * token, then registers that token with the backend for the signed-in customer. submitCard is the
 * single entry point. A subclass must bind the input fields and the button before initViews or
 * submitCard run, because this class only declares them. On Stripe success the token id goes to
 * createCard, and only a backend success posts a CardAddedHolder event and dismisses the dialog.
 * Every failure path hides the progress dialog and shows an error dialog.
 */
package com.lordedex.platform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lordedex.platform.event.CardAddedHolder;
import com.lordedex.platform.rest.RestClient;
import com.lordedex.platform.view.MyEditText;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base fragment asking for the user's card information
 *
 */
public class AddCardBaseFragment extends BaseDialogFragment {

    /**
     * The inputs and the button are package-private and stay null until a subclass binds them to
     * its layout; submitCard and initViews dereference them directly.
     */
    MyEditText cardNumberInput;

    MyEditText cvcInput;

    MyEditText expiryMonthInput;

    MyEditText expiryYearInput;

    MyEditText zipInput;

    Button addCardButton;

    @Override
    public void initInjections(){
        super.initInjections();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Runs after the subclass has bound its views, so addCardButton and the injected
        // fontManager must already be set here.
        addCardButton.setTypeface(fontManager.loadTypeface());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar; the feature has to be requested before the window
        // content is set, which is why it happens during view creation. It returns null so that
        // the subclass inflates the layout itself.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return null;
    }

    void submitCard() {
        // Any field failing its own isValid check stops here with one generic error, before
        // anything is parsed or sent.
        if (!cardNumberInput.isValid() || !cvcInput.isValid() || !expiryMonthInput.isValid() || !expiryYearInput.isValid() || !zipInput.isValid()) {
            showErrorDialog("Unable to validate card");
            return;
        }

        // Month and year are parsed as decimal ints, so "07" becomes 7.
        Card card = new Card(
                cardNumberInput.getText(),
                Integer.parseInt(expiryMonthInput.getText()),
                Integer.parseInt(expiryYearInput.getText()),
                cvcInput.getText());
        card.setAddressZip(zipInput.getText());

        // Each Stripe check marks its own field independently, so several errors can show at once;
        // none of these checks returns early, and validateCard below decides whether to continue.
        if (!card.validateNumber()) {
            cardNumberInput.showError("Invalid card number");
        }

        if (!card.validateCVC()) {
            cvcInput.showError("Invalid CVC");
        }

        if (!card.validateExpMonth()) {
            expiryMonthInput.showError("Invalid expiry month");
        }

        if (!card.validateExpYear()) {
            expiryYearInput.showError("Invalid expiry year");
        }

        // If the card as a whole is invalid, the method ends silently after the field errors
        // above.
        if (card.validateCard() == true) {
            try {
                showProgressDialog("Adding card");
                // A new Stripe client is built on each submit from the key read from configStore;
                // its constructor can raise the AuthenticationException caught below.
                Stripe mStripe = new Stripe(configStore.getStripeKey().get());
                Answers.getInstance().logCustom(new CustomEvent("Add Card").putCustomAttribute("stripeKey", configStore.getStripeKey().get()));
                mStripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        // Only the token id reaches the backend. The customer id falls back to 0
                        // when the session store holds none.
                        apiClient.getAuthenticatedApi().createCard(sessionStore.getCustomerId().getOr(0), token.getId(), new Callback<com.lordedex.platform.model.api.Card>() {
                            @Override
                            public void success(com.lordedex.platform.model.api.Card card, Response response) {
                                hideProgressDialog();
                                showSuccessDialog("Card added");
                                // Announces the new card on the default EventBus, with a true
                                // flag, before dismiss closes this dialog.
                                de.greenrobot.event.EventBus.getDefault().post(new CardAddedHolder(true));
                                dismiss();
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                hideProgressDialog();
                                showErrorDialog(RestClient.getErrorMessage(error));
                            }
                        });
                    }
                    @Override
                    public void onError(Exception error) {
                        // The tokenisation exception detail is dropped, and the user sees a
                        // generic message.
                        showErrorDialog("There was a problem saving this card");
                        hideProgressDialog();
                    }
                });
            } catch (AuthenticationException e) {
                // A key rejected by the Stripe constructor ends the same way as a tokenisation
                // error: a printed stack trace and a generic message.
                e.printStackTrace();
                hideProgressDialog();
                showErrorDialog("There was a problem saving this card");
            }
        }
    }
}
