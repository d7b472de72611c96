// Stand-in for the Stripe Android client's token call (stripe-android 1.1.1's com.stripe.android.Stripe,
// whose createToken asks Stripe's server): that server cannot be had. It stands before the AAR's class
// on the class path and holds only the members the app calls; the AAR's Card (with its checks) and
// Token are used as they are. It checks the key and the card and issues a token that names the card,
// tok_<brand>_<last four digits>_<id>; nothing is charged.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;
import com.stripe.exception.CardException;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Stripe {
    private final String publishableKey;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.length() == 0) {
            throw new AuthenticationException("Invalid Publishable Key: You must use a valid publishable key to create a token.", null, 0);
        }
        if (publishableKey.startsWith("sk_")) {
            throw new AuthenticationException("Invalid Publishable Key: You are using a secret key to create a token, instead of the publishable one.", null, 0);
        }
        this.publishableKey = publishableKey;
    }

    /** Answers on the main thread, as the client's background task does. */
    public void createToken(final Card card, final TokenCallback callback) {
        // A null card or callback is not checked here. Stripe's client throws at once; this one
        // fails later inside the posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!card.validateCard()) {
                    callback.onError(new CardException("Your card's details are invalid.", null, "invalid_card", null, null, null, 402, null));
                    return;
                }
                String brand = card.getBrand().toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
                String id = "tok_" + brand + "_" + card.getLast4() + "_" + UUID.randomUUID().toString().substring(0, 8);
                // Live mode is read from the key's pk_live_ prefix, where Stripe's server reports
                // it.
                callback.onSuccess(new Token(id, publishableKey.startsWith("pk_live_"), new Date(), false, card));
            }
        });
    }
}
