/*
 * Fetches the service settings from the public API. On success it copies them into SettingsPrefs,
 * saves them through CacheManager and only then dispatches them, so a listener reading
 * SettingsPrefs in onSuccess sees the new values. A failed load leaves the earlier stored values
 * and cache in place.
 */
package com.lordedex.platform.service;

import com.google.gson.Gson;
import com.lordedex.platform.model.api.Settings;
import com.lordedex.platform.util.CacheManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsService extends BaseService<Settings> {
    public void loadSettings(final int requestType) {
        listener.onStart(requestType);
        restClient.getPublicApi().getSettings(new Callback<Settings>() {
            @Override
            public void success(Settings settings, Response response) {
                // If applySettings throws, the cache save and the dispatch after it do not run.
                applySettings(settings);
                CacheManager.getInstance().saveSettings(settings);
                dispatchSuccess(settings, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }

    /**
     * Writes one SettingsPrefs key per server field; skipMatchingDialog is the only key left
     * untouched, so it survives reloads.
     */
    private void applySettings(Settings settings) {
        settingsPrefs.paymentsMandatory()
                .put(settings.getPaymentsMandatory());

        settingsPrefs.paymentsEnabled()
                .put(settings.getPaymentsEnabled());

        settingsPrefs.liftVehiclesEnabled()
                .put(settings.getLiftVehiclesEnabled());

        settingsPrefs.bikeRackVehiclesEnabled()
                .put(settings.getBikeRackVehiclesEnabled());

        settingsPrefs.walkingDirectionsEnabled()
                .put(settings.isWalkingDirectionsEnabled());

        settingsPrefs.showFullAddress()
                .put(settings.isShowFullAddress());

        settingsPrefs.scheduledRidesEnabled()
                .put(settings.getScheduledRidesEnabled());

        settingsPrefs.driverAddTripEnabled()
                .put(settings.getDriverAddTripEnabled());

        settingsPrefs.riderVerificationEnabled()
                .put(settings.getRiderVerificationEnabled());

        // serviceName, dispatchPhoneNumber and agencyLogo are later read through unlessEmpty,
        // which removes them again if they were stored empty.
        settingsPrefs.serviceName()
                .put(settings.getServiceName());

        settingsPrefs.primaryColor()
                .put(settings.getPrimaryColor());

        settingsPrefs.secondaryColor()
                .put(settings.getSecondaryColor());

        settingsPrefs.dispatchPhoneNumber()
                .put(settings.getDispatchPhoneNumber());

        settingsPrefs.firebaseUrl()
                .put(settings.getFirebaseUrl());

        settingsPrefs.showOptimizedInfoWindowTime()
                .put(settings.getShowOptimizationInfowindowTime());

        settingsPrefs.optimizedStopsEnabled()
                .put(settings.isOptimizedStopsEnabled());

        settingsPrefs.scheduledRidesMinAdvancedBookingInMinutes()
                .put(settings.getMinBookingMinutes());

        settingsPrefs.scheduledRidesMaxAdvancedBookingInDays()
                .put(settings.getMaxBookingDays());

        // The center point is a list read as [lat, lng], so [12.5, -3.25] is stored as "12.5" and
        // "-3.25". It needs at least two entries, or get(1) throws before the remaining keys are
        // written.
        settingsPrefs.centerLat()
                .put(String.valueOf(settings.getCenterPoint().get(0)));
        settingsPrefs.centerLng()
                .put(String.valueOf(settings.getCenterPoint().get(1)));

        settingsPrefs.stripeKey()
                .put(settings.getStripePublishableKey());

        settingsPrefs.agencyLogo()
                .put(settings.getAgencyLogo());

        settingsPrefs.serviceUrl()
                .put(settings.getServiceUrl());

        // Passenger types are stored as a Gson JSON string, so readers of passengers() must parse
        // it back.
        settingsPrefs.passengers()
                .put(new Gson().toJson(settings.getPassengerTypes()));

        settingsPrefs.noShowWaitTime().put(settings.getNoShowWaitTime());

        settingsPrefs.oauthHostedDomain().put(settings.getOauthHostedDomain());

        settingsPrefs.bustrackingUrl().put(settings.getBustrackingUrl());
    }
}
