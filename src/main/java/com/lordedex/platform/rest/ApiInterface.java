/*
 * Declares the platform API endpoints for Retrofit 1, which turns the interface into a working
 * client when RestClient calls RestAdapter.create on it. RestClient builds clients from this same
 * interface three ways: with the JWT header and without it against the session's endpoint, and
 * once against the update endpoint. Every method returns void and hands its result or
 * RetrofitError to the Callback asynchronously. The interceptor appends format=json and app_id
 * after any query already written into a path, such as ?expand=user.
 */
package com.lordedex.platform.rest;

import com.google.gson.JsonObject;
import com.lordedex.platform.model.ApiMessage;
import com.lordedex.platform.model.AppReleaseInfo;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.Driver;
import com.lordedex.platform.model.DriverTask;
import com.lordedex.platform.model.Fare;
import com.lordedex.platform.model.Gps;
import com.lordedex.platform.model.PassengerType;
import com.lordedex.platform.model.ScheduledRide;
import com.lordedex.platform.model.ServiceHours;
import com.lordedex.platform.model.ServiceRegion;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.model.TripTask;
import com.lordedex.platform.model.Vehicle;
import com.lordedex.platform.model.api.AliasQueryResponse;
import com.lordedex.platform.model.api.Authentication;
import com.lordedex.platform.model.api.Card;
import com.lordedex.platform.model.api.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ApiInterface {

    /*
    Brand Platform API
     */
    @Multipart
    @POST("/api/v2/authenticate/")
    void authenticate(@Part("username") String username, @Part("password") String password, Callback<Authentication> callback);

    /**
     * Sends the token as a form field rather than a header, and returns a fresh Authentication of
     * the same type authenticate gives.
     */
    @Multipart
    @POST("/api/v2/token-refresh/")
    void tokenRefresh(@Part("token") String token, Callback<Authentication> callback);

    @Multipart
    @POST("/api/v2/customers/?expand=user")
    void createCustomer(@Part("email") String email, @Part("password") String password,
                        @Part("phone_number") String phoneNumber, @Part("full_name") String full_name,
                        Callback<Customer> status);

    @GET("/api/v2/customers/?expand=user")
    void getCustomers(Callback<List<Customer>> callback);

    @Multipart
    @PATCH("/api/v2/customers/{id}/?expand=user")
    void updateCustomer(@Path("id") int id,
                        @Part("full_name") String full_name,
                        @Part("phone_number") String phoneNumber,
                        @Part("notification_type") String notification_type, Callback<Customer> callback);

    /**
     * Same request as createTrip; they differ only in parsing the response, here as raw JSON and
     * there as a Trip.
     */
    @POST("/api/v2/trips/")
    void createTripJson(@Body Map<String, Object> trip, Callback<JsonObject> callback);

    @POST("/api/v2/trips/")
    void createTrip(@Body Map<String, Object> trip, Callback<Trip> callback);

    /**
     * Sends the whole Trip as a JSON body, whereas the overload below sends only the four
     * timestamp fields as form parts; both hit the same URL with the same expand query.
     */
    @PATCH("/api/v2/trips/{id}/?expand=customer,driver.vehicle")
    void updateTrip(@Path("id") long tripId, @Body Trip trip, Callback<Trip> callback);

    @Multipart
    @PATCH("/api/v2/trips/{id}/?expand=customer,driver.vehicle")
    void updateTrip(@Path("id") long tripId, @Part("arrived_at") String arrivedAtDateTime,
                    @Part("pickedup_at") String pickedUpAtDateTime,
                    @Part("dropped_off_at") String droppedOffDateTime,
                    @Part("no_show_at") String noShowAtDateTime,
                    Callback<Trip> callback);

    /**
     * Cancellation is a PATCH on the trip itself that sets cancelled_at and cancelled_by, not a
     * separate endpoint, and the updated Trip comes back.
     */
    @Multipart
    @PATCH("/api/v2/trips/{id}/?expand=customer,driver.vehicle")
    void cancelTrip(@Path("id") long tripId, @Part("cancelled_at") String cancelledAt,
                    @Part("cancelled_by") String cancelledBy,
                    Callback<Trip> callback);

    @GET("/api/v2/customers/{id}/cards/")
    void getCards(@Path("id") int id, Callback<ArrayList<Card>> cards);

    @Multipart
    @POST("/api/v2/customers/{id}/cards/")
    void createCard(@Path("id") int id, @Part("stripe_token") String token, Callback<Card> card);

    @Multipart
    @POST("/api/v2/customers/{id}/reverify/")
    void reVerifyCustomer(@Path("id") int id, @Part("email") String email,Callback<ApiMessage> callback);

    @Multipart
    @POST("/api/v2/customers/{id}/verify/")
    void verifyCustomer(@Path("id") int id, @Part("verification_code") String code,Callback<ApiMessage> callback);

    @Multipart
    @POST("/api/v2/users/reset_password/")
    void resetPassword(@Part("email") String email, Callback<ApiMessage> callback);

    /**
     * Callback<Void> ignores the response body; only success or a RetrofitError reaches the
     * caller.
     */
    @Multipart
    @POST("/api/v2/feedback/")
    void postFeedback(@Part("customer_id") int customerID, @Part("message") String message,
                      Callback<Void> callback);

    /**
     * Unlike createTrip, the response is left as a raw JsonObject for the caller to read.
     */
    @POST("/api/v2/scheduled_rides/")
    void scheduleTrip(@Body Map<String, Object> trip,
                        Callback<JsonObject> callback);

    @GET("/api/v2/scheduled_rides/")
    void getScheduledRides(Callback<ArrayList<ScheduledRide>> callback);

    @DELETE("/api/v2/scheduled_rides/{id}")
    void deleteScheduledRide(@Path("id") int id, Callback<Void> callback);

    /**
     * The header lets a cached answer up to 3600 seconds stale be reused, which only has effect on
     * clients built with the HTTP cache; getUpdateApi builds its client without one.
     */
    @GET("/api/apps/{id}/check_updates/")
    @Headers({"Cache-Control: public, max-stale=3600"})
    void getAppRelease(@Path("id") String appName, @Query("current_version") String currentVersion,
                       Callback<AppReleaseInfo> callback);

    /**
     * Each map entry becomes its own query parameter, so the caller chooses which fare inputs to
     * send.
     */
    @GET("/api/v2/pricing/calculate_fare/")
    void calculateFare(@QueryMap Map<String, String> parameters, Callback<Fare> callback);

    @Multipart
    @POST("/api/v2/trips/{id}/ratings/")
    void rateTrip(@Path("id") long tripId, @Part("score") int score, @Part("comment") String comment,
                  Callback<Void> callback);

    /**
     * Same PATCH as updateDriverJson; the two differ only in parsing the response as Driver or as
     * a raw JsonObject.
     */
    @Multipart
    @PATCH("/api/v2/drivers/{id}/")
    void updateDriver(@Path("id") int id, @Part("is_available") boolean availability,
                      @Part("vehicle_id") Integer vehicle_id,  Callback<Driver> callback);

    @Multipart
    @PATCH("/api/v2/drivers/{id}/")
    void updateDriverJson(@Path("id") int id, @Part("is_available") boolean availability,
                      @Part("vehicle_id") Integer vehicle_id,  Callback<JsonObject> callback);

    /**
     * Third form of the driver PATCH, sending an arbitrary map of fields as a JSON body instead of
     * two form parts.
     */
    @PATCH("/api/v2/drivers/{id}/")
    void updateDriver(@Path("id") int id, @Body Map<String, Object> driverFields, Callback<Driver>
        callback);

    /**
     * getTripTasks and getDriverTasks query the same endpoint; the second adds
     * show_eta_of_finishing_task_queue and parses into a single DriverTask rather than a list.
     */
    @GET("/api/v2/triptasks/?expand=trip.customer&driver_mode=true")
    void getTripTasks(Callback<ArrayList<TripTask>> callback);

    @GET("/api/v2/vehicles/?driver_mode=true")
    void getVehicles(Callback<ArrayList<Vehicle>> callback);

    @GET("/api/v2/triptasks/?expand=trip.customer&driver_mode=true&show_eta_of_finishing_task_queue=true")
    void getDriverTasks(Callback<DriverTask> callback);

    @GET("/api/v2/trips/{id}/?expand=customer,driver.vehicle")
    void getTrip(@Path("id") int id, Callback<Trip> callback);

    @GET("/api/v2/drivers/?expand=vehicle,user&driver_mode=true")
    void getDrivers(Callback<List<Driver>> callback);

    @Multipart
    @POST("/api/v2/gpspositions/")
    void updateDriverPosition(@Part("lat") double lat, @Part("lng") double lng,
                              @Part("bearing") float bearing, @Part("speed") float speed,
                              @Part("accuracy") float accuracy,
                              @Part("updated_datetime") String updatedTimeIsoFormat, Callback<Gps> callback);


    @GET("/api/v2/serviceregions/?expand=shape")
    @Headers({"Cache-Control: public, max-stale=3600"})
    void getServiceRegions(Callback<ArrayList<ServiceRegion>> callback);

    /**
     * nearbyAliases and queryAliases share one URL and differ only in sending lat/lng or a
     * free-text query; both may be answered from a cache entry up to an hour old.
     */
    @GET("/api/v2/aliases/search")
    @Headers({"Cache-Control: public, max-stale=3600"})
    void nearbyAliases(@Query("lat") String lat, @Query("lng") String lng,
                       Callback<AliasQueryResponse> callback);

    @GET("/api/v2/aliases/search")
    @Headers({"Cache-Control: public, max-stale=3600"})
    void queryAliases(@Query("query") String query, Callback<AliasQueryResponse> callback);

    @GET("/api/v2/settings/")
    @Headers({"Cache-Control: public, max-stale=3600"})
    void getSettings(Callback<Settings> callback);

    /**
     * Expands driver.gps instead of the customer and vehicle data getTrip asks for, and leaves the
     * result as raw JSON.
     */
    @GET("/api/v2/trips/{id}/?expand=driver.gps")
    void getTripGps(@Path("id") int id, Callback<JsonObject> jsonObjectCallback);

    @GET("/api/v2/serviceperiods/in_service/")
    void getInService(Callback<ServiceHours> callback);

    /**
     * The two getPassengerTypes overloads differ only in the optional time query parameter.
     */
    @GET("/api/v2/passengertypes/")
    void getPassengerTypes(@Query("time") String time,
                           Callback<ArrayList<PassengerType>> callback);

    @GET("/api/v2/passengertypes/")
    void getPassengerTypes(Callback<ArrayList<PassengerType>> callback);

    /**
     * Posts a Google authorization code and gets back the same Authentication type as username and
     * password login.
     */
    @Multipart
    @POST("/api/v2/customers/register_by_google_auth_code/")
    void authenticateGoogle(@Part("code") String googleAuthCode,Callback<Authentication> callback);
}
