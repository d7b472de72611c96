/*
 * Fetches aliases near a point or by search text and hands the results to the listener. Request
 * types 1 and 2 are chosen by the caller of queryAliases, and 3 marks nearby lookups.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.api.AliasQueryResponse;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AliasService extends BaseService<AliasQueryResponse> {
    public static int REQUEST_SEARCH_FROM = 1;
    public static int REQUEST_SEARCH_TO = 2;
    public static int REQUEST_NEARBY = 3;

    public void loadNearbyAliases(Double lat, Double lng) {
        // Format coordinates with 7 digits after the decimal point, whatever the device's locale
        final int digits = 7;
        // Locale.US forces a '.' separator whatever the device language, so 12.3456789012 becomes
        // "12.3456789" and never "12,3456789".
        String latString = String.format(Locale.US, "%." + digits + "f", lat);
        String lngString = String.format(Locale.US, "%." + digits + "f", lng);

        listener.onStart(REQUEST_NEARBY);
        restClient.getAuthenticatedApi().nearbyAliases(latString, lngString, new Callback<AliasQueryResponse>() {
            @Override
            public void success(AliasQueryResponse aliases, Response response) {
                dispatchSuccess(aliases, REQUEST_NEARBY);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, REQUEST_NEARBY);
            }
        });
    }

    /**
     * requestType is passed through untouched, so a search run as REQUEST_SEARCH_FROM comes back
     * with that same type.
     */
    public void queryAliases(final String query, final int requestType) {
        listener.onStart(requestType);
        restClient.getAuthenticatedApi().queryAliases(query, new Callback<AliasQueryResponse>() {
            @Override
            public void success(AliasQueryResponse aliases, Response response) {
                dispatchSuccess(aliases, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }
}
