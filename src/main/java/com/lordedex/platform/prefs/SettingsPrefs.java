/*
 * Holds the service configuration that SettingsService.applySettings copies from the server into
 * the private "SettingsPrefs" file, plus one flag the app sets itself. Each base accessor names
 * one key, with a default that applies until the first settings load. The alias accessors further
 * down return those same fields under the names callers use. The text aliases built with
 * unlessEmpty also delete a key whose stored value is empty when they are called, and
 * clearSettings wipes every key, including the app-kept flag.
 */
package com.lordedex.platform.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SettingsPrefs extends SharedPreferencesHelper {
    public SettingsPrefs(Context context) {
        super(context.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE));
    }

    public BooleanPrefField paymentsMandatory() {
        // Every flag defaults to false, so features stay off until settings have loaded.
        return booleanField("paymentsMandatory", false);
    }

    public BooleanPrefField optimizedStopsEnabled() {
        return booleanField("optimizedStopsEnabled", false);
    }

    public BooleanPrefField liftVehiclesEnabled() {
        return booleanField("liftVehiclesEnabled", false);
    }

    public BooleanPrefField bikeRackVehiclesEnabled() {
        return booleanField("bikeRackVehiclesEnabled", false);
    }

    public BooleanPrefField walkingDirectionsEnabled() {
        return booleanField("walkingDirectionsEnabled", false);
    }

    public BooleanPrefField showFullAddress() {
        return booleanField("showFullAddress", false);
    }

    public BooleanPrefField scheduledRidesEnabled() {
        return booleanField("scheduledRidesEnabled", false);
    }

    public BooleanPrefField paymentsEnabled() {
        return booleanField("paymentsEnabled", false);
    }

    public BooleanPrefField driverAddTripEnabled() {
        return booleanField("driverAddTripEnabled", false);
    }

    public BooleanPrefField riderVerificationEnabled() {
        return booleanField("riderVerificationEnabled", false);
    }

    public StringPrefField serviceName() {
        return stringField("serviceName", "");
    }

    public StringPrefField stripeKey() {
        return stringField("stripeKey", "");
    }

    // Colors
    public StringPrefField primaryColor() {
        // The color defaults are hex strings, used until the server sends its own.
        return stringField("primaryColor", "#22AAFF");
    }

    public StringPrefField secondaryColor() {
        return stringField("secondaryColor", "#2EB82E");
    }

    public StringPrefField dispatchPhoneNumber() {
        return stringField("dispatchPhoneNumber", "");
    }

    public StringPrefField firebaseUrl() {
        return stringField("firebaseUrl", "");
    }

    public StringPrefField centerLat() {
        // The map center is stored as decimal strings; applySettings fills it from the server's
        // center point.
        return stringField("centerLat", "37.871933");
    }

    public StringPrefField centerLng() {
        return stringField("centerLng", "-122.258551");
    }

    public StringPrefField agencyLogo() {
        return stringField("agencyLogo", "");
    }

    public StringPrefField serviceUrl() {
        return stringField("serviceUrl", "");
    }

    public StringPrefField passengers() {
        return stringField("passengers", "");
    }

    public StringPrefField oauthHostedDomain() {
        return stringField("oauthHostedDomain", "");
    }

    public IntPrefField showOptimizedInfoWindowTime() {
        // The integer defaults 30, 30, 40 and 120 apply until applySettings stores the server's
        // values.
        return intField("showOptimizedInfoWindowTime", 30);
    }

    public IntPrefField scheduledRidesMinAdvancedBookingInMinutes() {
        return intField("scheduledRidesMinAdvancedBookingInMinutes", 30);
    }

    public IntPrefField scheduledRidesMaxAdvancedBookingInDays() {
        // scheduleDaysAhead reads this same key, so it too returns 40 before settings load.
        return intField("scheduledRidesMaxAdvancedBookingInDays", 40);
    }

    public IntPrefField noShowWaitTime() {
        return intField("noShowWaitTime", 120);
    }

    public StringPrefField bustrackingUrl() {
        return stringField("bustrackingUrl", "");
    }

    // Kept by the app, not by the server's settings
    public BooleanPrefField skipMatchingDialog() {
        // applySettings never writes this key, so a settings reload leaves it as the app set it;
        // only clearSettings resets it.
        return booleanField("skipMatchingDialog", false);
    }

    // The names the callers use, each over the setting that applySettings stores
    public StringPrefField toolbarTitle() {
        // The Home screen's title is the service's name.
        return unlessEmpty(serviceName());
    }

    public BooleanPrefField showFare() {
        // The fare is shown where riders pay.
        return paymentsEnabled();
    }

    public StringPrefField dispatchNumber() {
        // If the stored number is "", the key is removed, so dispatchPhoneNumber().exists() turns
        // false as well, while get() still returns the default "".
        return unlessEmpty(dispatchPhoneNumber());
    }

    public StringPrefField logoPath() {
        return unlessEmpty(agencyLogo());
    }

    /**
     * Unlike logoPath, this returns agencyLogo without removing an empty value, so exists() stays
     * true after a load that stored "".
     */
    public StringPrefField getAgencyLogo() {
        return agencyLogo();
    }

    public StringPrefField getBustrackingUrl() {
        return bustrackingUrl();
    }

    public BooleanPrefField getPaymentsEnabled() {
        return paymentsEnabled();
    }

    public StringPrefField getStripeKey() {
        return stripeKey();
    }

    public StringPrefField getFirebaseUrl() {
        return firebaseUrl();
    }

    public BooleanPrefField bicycleEnabled() {
        return bikeRackVehiclesEnabled();
    }

    public BooleanPrefField wheelchairEnabled() {
        return liftVehiclesEnabled();
    }

    public BooleanPrefField flexEnabled() {
        return optimizedStopsEnabled();
    }

    public BooleanPrefField navigationEnabled() {
        return walkingDirectionsEnabled();
    }

    public BooleanPrefField schedulingEnabled() {
        return scheduledRidesEnabled();
    }

    public IntPrefField scheduleDaysAhead() {
        return scheduledRidesMaxAdvancedBookingInDays();
    }

    public StringPrefField passengerTypes() {
        return passengers();
    }

    public StringPrefField cityLatitude() {
        // cityLatitude, defaultLatitude and centerLat share one key, so each of them sees the
        // server's center once applySettings has run.
        return centerLat();
    }

    public StringPrefField cityLongitude() {
        return centerLng();
    }

    public StringPrefField defaultLatitude() {
        return centerLat();
    }

    public StringPrefField defaultLongitude() {
        return centerLng();
    }

    /**
     * applySettings stores the default "" where the server sends no value (AA's put(null)); callers
     * that ask exists() of these mean "a value is set".
     */
    private static StringPrefField unlessEmpty(StringPrefField field) {
        // For example, a serviceName stored as "" makes get() return "", so the key is removed and
        // exists() reports false; a stored "Bus" is left in place and exists() is true.
        if (field.get().isEmpty()) {
            field.remove();
        }
        return field;
    }

    public void clearSettings() {
        // clear() empties the whole SettingsPrefs file, so every getter falls back to its default,
        // skipMatchingDialog included.
        clear();
    }
}
