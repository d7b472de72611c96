/*
 * Binds the service configuration JSON to one object through Gson, pairing each field with its key
 * by @SerializedName, or by the field name for timezone. The fields cover the map centre and
 * location, branding colours, font and logo, service and tracking URLs, third-party keys, feature
 * flags, booking limits, payment switches, rider login methods and passenger types. Getters and
 * setters only store and return the field, so any default or validation lives with callers. The
 * nested LoginMethod enum turns each string in rider_login_methods into a constant.
 */
package com.lordedex.platform.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordedex.platform.model.PassengerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Service configuration read from JSON. Boxed fields (Boolean, Integer, String) are null when
 * their key is missing. Unboxing one, for example getPaymentsEnabled() in an if, without a null
 * check throws NullPointerException. Primitive fields fall back to false or 0 instead.
 */
public class Settings {
    /**
     * Starts as an empty list, so when Gson builds the object through the default constructor and
     * center_point is absent, callers get an empty list rather than null; an explicit JSON null
     * still replaces it with null.
     */
    @SerializedName("center_point")
    @Expose
    private List<Double> centerPoint = new ArrayList<Double>();
    @SerializedName("service_location")
    @Expose
    private String serviceLocation;
    @SerializedName("google_api_key")
    @Expose
    private String googleApiKey;
    @SerializedName("font_url")
    @Expose
    private String fontUrl;
    @SerializedName("service_name")
    @Expose
    private String serviceName;
    /**
     * An absent no_show_wait_time leaves null, so callers that do arithmetic with it must check it
     * first.
     */
    @SerializedName("no_show_wait_time")
    @Expose
    private Integer noShowWaitTime;
    @SerializedName("firebase_url")
    @Expose
    private String firebaseUrl;
    /**
     * Each Boolean flag in this class has three states: true, false, and null for a missing key. A
     * check such as Boolean.TRUE.equals(getDemoFeaturesEnabled()) treats null as off without
     * unboxing.
     */
    @SerializedName("demo_features_enabled")
    @Expose
    private Boolean demoFeaturesEnabled;
    /**
     * Colours, URLs and similar values in this class are stored as the given strings, with no
     * format check here.
     */
    @SerializedName("secondary_color")
    @Expose
    private String secondaryColor;
    @SerializedName("google_location_search_enabled")
    @Expose
    private Boolean googleLocationSearchEnabled;
    /**
     * lift_vehicles_enabled and bike_rack_vehicles_enabled are separate flags, and a null in
     * either is neither true nor false until a caller picks a default.
     */
    @SerializedName("lift_vehicles_enabled")
    @Expose
    private Boolean liftVehiclesEnabled;
    @SerializedName("service_url")
    @Expose
    private String serviceUrl;
    @SerializedName("bike_rack_vehicles_enabled")
    @Expose
    private Boolean bikeRackVehiclesEnabled;
    @SerializedName("driver_add_trip_enabled")
    @Expose
    private Boolean driverAddTripEnabled;
    @SerializedName("rider_verification_enabled")
    @Expose
    private Boolean riderVerificationEnabled;
    @Expose
    private String timezone;
    @SerializedName("primary_color")
    @Expose
    private String primaryColor;
    @SerializedName("dispatch_phone_number")
    @Expose
    private String dispatchPhoneNumber;
    @SerializedName("agency_logo")
    @Expose
    private String agencyLogo;
    /**
     * paymentsEnabled and paymentsMandatory below are read from separate keys and nothing here
     * ties them together, so a payload may mark payments mandatory while payments_enabled is false
     * or missing.
     */
    @SerializedName("payments_enabled")
    @Expose
    private Boolean paymentsEnabled;
    @SerializedName("stripe_publishable_key")
    @Expose
    private String stripePublishableKey;
    @SerializedName("scheduled_rides_max_advance_booking_in_days")
    private Integer maxBookingDays;

    /**
     * maxBookingDays counts days and minBookingMinutes counts minutes, per their keys, so
     * comparing the two needs a conversion; for example, 2 days is 2880 minutes.
     */
    @SerializedName("scheduled_rides_min_advance_booking_in_minutes")
    private Integer minBookingMinutes;

    /**
     * walkingDirectionsEnabled, optimizedStopsEnabled and showFullAddress are primitive, so their
     * is-getters return false when their keys are absent. scheduledRidesEnabled, by contrast, is
     * boxed and can be null.
     */
    @SerializedName("walking_directions_enabled")
    private boolean walkingDirectionsEnabled;

    @SerializedName("scheduled_rides_enabled")
    private Boolean scheduledRidesEnabled;

    @SerializedName("optimized_stops_enabled")
    private boolean optimizedStopsEnabled;

    @SerializedName("show_full_address")
    private boolean showFullAddress;

    /**
     * A primitive int, so an absent show_optimization_infowindow_time reads as 0, which callers
     * cannot tell apart from an explicit 0.
     */
    @SerializedName("show_optimization_infowindow_time")
    private int showOptimizationInfowindowTime;

    @SerializedName("payments_mandatory")
    @Expose
    private Boolean paymentsMandatory;

    /**
     * Null when rider_login_methods is absent; each string in it becomes a LoginMethod through the
     * enum's serialized names.
     */
    @SerializedName("rider_login_methods")
    private ArrayList<LoginMethod> loginMethods;

    /**
     * How each element is mapped is decided by the PassengerType class; this list stays null when
     * passenger_types is absent.
     */
    @SerializedName("passenger_types")
    private ArrayList<PassengerType> passengerTypes;

    /**
     * Kept as a plain string from oauth_hosted_domain, and nothing here checks it against any
     * login method.
     */
    @SerializedName("oauth_hosted_domain")
    private String oauthHostedDomain;

    @SerializedName("bustracking_url")
    private String bustrackingUrl;

    /**
     *
     * @return
     * The centerPoint
     */
    public List<Double> getCenterPoint() {
        // Returns the stored list itself, so adding to or clearing the result changes this
        // Settings object.
        return centerPoint;
    }

    /**
     *
     * @param centerPoint
     * The center_point
     */
    public void setCenterPoint(List<Double> centerPoint) {
        // Stores the given reference, so passing null replaces the empty default and later
        // getCenterPoint() calls return null.
        this.centerPoint = centerPoint;
    }

    /**
     *
     * @return
     * The serviceLocation
     */
    public String getServiceLocation() {
        return serviceLocation;
    }

    /**
     *
     * @param serviceLocation
     * The service_location
     */
    public void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    /**
     *
     * @return
     * The googleApiKey
     */
    public String getGoogleApiKey() {
        return googleApiKey;
    }

    /**
     *
     * @param googleApiKey
     * The google_api_key
     */
    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    /**
     *
     * @return
     * The fontUrl
     */
    public String getFontUrl() {
        return fontUrl;
    }

    /**
     *
     * @param fontUrl
     * The font_url
     */
    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @param serviceName the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return the noShowWaitTime
     */
    public Integer getNoShowWaitTime() {
        return noShowWaitTime;
    }

    /**
     * @param noShowWaitTime the noShowWaitTime to set
     */
    public void setNoShowWaitTime(Integer noShowWaitTime) {
        this.noShowWaitTime = noShowWaitTime;
    }

    /**
     * @return the firebaseUrl
     */
    public String getFirebaseUrl() {
        return firebaseUrl;
    }

    /**
     * @param firebaseUrl the firebaseUrl to set
     */
    public void setFirebaseUrl(String firebaseUrl) {
        this.firebaseUrl = firebaseUrl;
    }

    /**
     * @return the demoFeaturesEnabled
     */
    public Boolean getDemoFeaturesEnabled() {
        return demoFeaturesEnabled;
    }

    /**
     * @param demoFeaturesEnabled the demoFeaturesEnabled to set
     */
    public void setDemoFeaturesEnabled(Boolean demoFeaturesEnabled) {
        this.demoFeaturesEnabled = demoFeaturesEnabled;
    }

    /**
     * @return the secondaryColor
     */
    public String getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * @param secondaryColor the secondaryColor to set
     */
    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    /**
     * @return the googleLocationSearchEnabled
     */
    public Boolean getGoogleLocationSearchEnabled() {
        return googleLocationSearchEnabled;
    }

    /**
     * @param googleLocationSearchEnabled the googleLocationSearchEnabled to set
     */
    public void setGoogleLocationSearchEnabled(Boolean googleLocationSearchEnabled) {
        this.googleLocationSearchEnabled = googleLocationSearchEnabled;
    }

    /**
     * @return the liftVehiclesEnabled
     */
    public Boolean getLiftVehiclesEnabled() {
        return liftVehiclesEnabled;
    }

    /**
     * @param liftVehiclesEnabled the liftVehiclesEnabled to set
     */
    public void setLiftVehiclesEnabled(Boolean liftVehiclesEnabled) {
        this.liftVehiclesEnabled = liftVehiclesEnabled;
    }

    /**
     * @return the serviceUrl
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * @param serviceUrl the serviceUrl to set
     */
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * @return the bikeRackVehiclesEnabled
     */
    public Boolean getBikeRackVehiclesEnabled() {
        return bikeRackVehiclesEnabled;
    }

    /**
     * @param bikeRackVehiclesEnabled the bikeRackVehiclesEnabled to set
     */
    public void setBikeRackVehiclesEnabled(Boolean bikeRackVehiclesEnabled) {
        this.bikeRackVehiclesEnabled = bikeRackVehiclesEnabled;
    }

    /**
     * @return the driverAddTripEnabled
     */
    public Boolean getDriverAddTripEnabled() {
        return driverAddTripEnabled;
    }

    /**
     * @param driverAddTripEnabled the driverAddTripEnabled to set
     */
    public void setDriverAddTripEnabled(Boolean driverAddTripEnabled) {
        this.driverAddTripEnabled = driverAddTripEnabled;
    }

    /**
     * @return the riderVerificationEnabled
     */
    public Boolean getRiderVerificationEnabled() {
        return riderVerificationEnabled;
    }

    /**
     * @param riderVerificationEnabled the riderVerificationEnabled to set
     */
    public void setRiderVerificationEnabled(Boolean riderVerificationEnabled) {
        this.riderVerificationEnabled = riderVerificationEnabled;
    }

    /**
     *
     * @return
     * The timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     *
     * @param timezone
     * The timezone
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     *
     * @return
     * The primaryColor
     */
    public String getPrimaryColor() {
        return primaryColor;
    }

    /**
     *
     * @param primaryColor
     * The primary_color
     */
    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     *
     * @return
     * The dispatchPhoneNumber
     */
    public String getDispatchPhoneNumber() {
        return dispatchPhoneNumber;
    }

    /**
     *
     * @param dispatchPhoneNumber
     * The dispatch_phone_number
     */
    public void setDispatchPhoneNumber(String dispatchPhoneNumber) {
        this.dispatchPhoneNumber = dispatchPhoneNumber;
    }

    /**
     * @return The agencyLogo
     */
    public String getAgencyLogo() {
        return agencyLogo;
    }

    /**
     * @param agencyLogo The agency_logo
     */
    public void setAgencyLogo(String agencyLogo) {
        this.agencyLogo = agencyLogo;
    }


    /**
     * @return The paymentsEnabled
     */
    public Boolean getPaymentsEnabled() {
        // Returns the boxed value unchanged, so a missing payments_enabled comes back as null
        // rather than false.
        return this.paymentsEnabled;
    }

    /**
     * @param paymentsEnabled The payments_enabled
     */
    public void setPaymentsEnabled(Boolean paymentsEnabled) {
        this.paymentsEnabled = paymentsEnabled;
    }

    /**
     * @return stripe pubcode
     */
    public String getStripePublishableKey() {
        // Returned as stored from stripe_publishable_key; it is null when absent, so callers must
        // check it before use.
        return stripePublishableKey;
    }

    public void setStripePublishableKey(String stripePublishableKey) {
        this.stripePublishableKey = stripePublishableKey;
    }

    /**
     * @return maxDays
     */
    public Integer getMaxBookingDays() {
        // Null when the key is absent, so a caller computing a booking window, such as today plus
        // maxBookingDays, must supply its own default first.
        return maxBookingDays;
    }

    public void setMaxBookingDays(Integer maxDays) {
        this.maxBookingDays = maxDays;
    }

    /**
     * @return minBookingMinutes
     */
    public Integer getMinBookingMinutes() {
        return minBookingMinutes;
    }

    public void setMinBookingMinutes(Integer minBookingMinutes) {
        this.minBookingMinutes = minBookingMinutes;
    }

    /**
     * @return walkingDirectionsEnabled
     */
    public boolean isWalkingDirectionsEnabled() {
        return walkingDirectionsEnabled;
    }

    public void setWalkingDirectionsEnabled(boolean walkingDirectionsEnabled) {
        this.walkingDirectionsEnabled = walkingDirectionsEnabled;
    }

    /**
     * Boxed, unlike the primitive flags around it, so this getter is named get rather than is and
     * can return null.
     */
    public Boolean getScheduledRidesEnabled() {
        return scheduledRidesEnabled;
    }

    public void setScheduledRidesEnabled(Boolean scheduledRidesEnabled) {
        this.scheduledRidesEnabled = scheduledRidesEnabled;
    }

    public boolean isOptimizedStopsEnabled() {
        return optimizedStopsEnabled;
    }

    public void setOptimizedStopsEnabled(boolean optimizedStopsEnabled) {
        this.optimizedStopsEnabled = optimizedStopsEnabled;
    }

    public Boolean getPaymentsMandatory() {
        return paymentsMandatory;
    }

    public void setPaymentsMandatory(Boolean paymentsMandatory) {
        this.paymentsMandatory = paymentsMandatory;
    }

    public int getShowOptimizationInfowindowTime() {
        return showOptimizationInfowindowTime;
    }

    public void setShowOptimizationInfowindowTime(int showOptimizationInfowindowTime) {
        this.showOptimizationInfowindowTime = showOptimizationInfowindowTime;
    }

    public boolean isShowFullAddress() {
        return showFullAddress;
    }

    public void setShowFullAddress(boolean showFullAddress) {
        this.showFullAddress = showFullAddress;
    }

    /**
     * May return null, or a list containing null entries, because Gson maps any
     * rider_login_methods string that matches no LoginMethod serialized name to null.
     */
    public ArrayList<LoginMethod> getLoginMethods() {
        return loginMethods;
    }

    public void setLoginMethods(ArrayList<LoginMethod> loginMethods) {
        this.loginMethods = loginMethods;
    }

    /**
     * Returns the stored list, or null when passenger_types was absent; the list is not copied.
     */
    public ArrayList<PassengerType> getPassengerTypes() {
        return passengerTypes;
    }
    
    public void setPassengerTypes(ArrayList<PassengerType> passengerTypes) {
        this.passengerTypes = passengerTypes;
    }

    public String getOauthHostedDomain() {
        return oauthHostedDomain;
    }
    
    public void setOauthHostedDomain(String oauthHostedDomain) {
        this.oauthHostedDomain = oauthHostedDomain;
    }

    public String getBustrackingUrl() {
        return bustrackingUrl;
    }

    public void setBustrackingUrl(String bustrackingUrl) {
        this.bustrackingUrl = bustrackingUrl;
    }

    public enum LoginMethod {
        // Never change a value. You can change the name.
        @SerializedName("google")
        GOOGLE,
        @SerializedName("email")
        EMAIL,
        @SerializedName("facebook")
        FACEBOOK,
        @SerializedName("saml")
        SAML
    }
}
