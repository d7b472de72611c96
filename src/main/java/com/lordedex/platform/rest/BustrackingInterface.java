/*
 * Declares the bus tracking endpoints for Retrofit 1. RestClient.getBusTrackingApi builds the
 * client from a base URL held in settings, with the HTTP cache on and no JWT header, and each call
 * reports to its Callback asynchronously.
 */
package com.lordedex.platform.rest;

import com.lordedex.platform.model.Announcement;
import com.lordedex.platform.model.BusPosition;
import com.lordedex.platform.model.BusRoute;
import com.lordedex.platform.model.BusShape;
import com.lordedex.platform.model.BusTrip;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.StopTime;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

/**
 * Bustracking API endpoints
 */
public interface BustrackingInterface {

  /*
  Bustracking API
   */
  @GET("/api/v1/positions/")
  void getBusPositions(Callback<ArrayList<BusPosition>> callback);

  /**
   * max-stale=300 lets the cache answer with a response up to five minutes old; it is applied to
   * routes, trips and stop times, but not to positions or announcements.
   */
  @GET("/api/v1/routes/")
  @Headers({"Cache-Control: public, max-stale=300"})
  void getRoutes(Callback<ArrayList<BusRoute>> callback);

  @GET("/api/v1/routes/{id}/")
  void getRouteDetails(@Path("id") String routeId, Callback<BusRoute> callback);

  @GET("/api/v1/trips/")
  @Headers({"Cache-Control: public, max-stale=300"})
  void getTripRoutes(Callback<ArrayList<BusTrip>> callback);

  @GET("/api/v1/trips/{id}/shape/")
  void getTripShape(@Path("id") String tripTransitID, Callback<ArrayList<BusShape>> callback);

  /**
   * The response is a list of lists of StopTime, parsed into nested ArrayLists.
   */
  @GET("/api/v1/routes/{id}/stoptimes/")
  @Headers({"Cache-Control: public, max-stale=300"})
  void getStopTimes(@Path("id") String tripTransitID, Callback<ArrayList<ArrayList<StopTime>>> callback);

  @GET("/api/v1/announcements/")
  void getAnnouncements(Callback<ArrayList<Announcement>> callback);

  @GET("/api/v1/customers/0/")
  void getCustomerProfile(Callback<Customer> callback);
}
