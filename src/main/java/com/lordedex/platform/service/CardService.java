/*
 * Loads the saved cards of the customer whose id loadCustomer stored and delivers the list under
 * request type 1.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.api.Card;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CardService extends BaseService<ArrayList<Card>> {
    /**
     * Public, so listeners can match the type of card results.
     */
    public static int REQUEST_LOAD = 1;

    public void loadCards() {
        listener.onStart(REQUEST_LOAD);
        // getOr(0) sends 0 when no customer id has been saved.
        restClient.getAuthenticatedApi().getCards(authPrefs.customerId().getOr(0), new Callback<ArrayList<Card>>() {
            @Override
            public void success(ArrayList<Card> cards, Response response) {
                dispatchSuccess(cards, REQUEST_LOAD);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, REQUEST_LOAD);
            }
        });
    }
}
