/*
 * Builds Retrofit REST clients on demand and keeps each one in a field until reset() clears them,
 * so the next getter call builds a fresh client from the current endpoint and settings. All
 * caching clients share one 10 MiB OkHttp disk cache. Every client uses an interceptor that adds
 * format and app_id to each request, plus a JWT header for the authenticated one. The fields read
 * here are filled by a subclass such as RestClientSingleton, and initCache must run before
 * clearHttpCache. Static helpers turn a RetrofitError into a user-facing message.
 */
package com.lordedex.platform.rest;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.util.DebugLog;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * This provides methods to access rest services for the app
 */

public class RestClient {

  private static final long cacheSize = 10 * 1024 * 1024; // 10 MiB

  Context context;
  ApiInterface authenticatedApi;
  ApiInterface publicApi;
  ApiInterface updateApi;
  BustrackingInterface busTrackingApi;
  Cache httpCache;
  String apiEndpoint;
  int appId;
  SettingsPrefs busTrackingSettings;
  AuthPrefs sessionStore;

  /**
   * inits a 10MB http cache in the app's cache directory
   */
  void initCache() {
    File cacheDir = new File(this.context.getCacheDir(), "httpcache");
    this.httpCache = new Cache(cacheDir, cacheSize);
  }

  /**
   * removes any cached api clients
   */
  public void reset() {
    // Only the client references are dropped; the disk cache and its entries stay, so call
    // clearHttpCache to discard responses too.
    this.authenticatedApi = null;
    this.publicApi = null;
    this.updateApi = null;
    this.busTrackingApi = null;
  }

  /**
   * creates a new rest adapter with given endpoint
   * @param apiEndpoint
   * @return RestAdapter
   */
  private RestAdapter createRestAdapter(String apiEndpoint, boolean shouldCache, final boolean shouldSetAuth) {
    // Each adapter gets its own OkHttpClient, sharing only the Cache object, with a 30 second
    // connect timeout.
    OkHttpClient client = new OkHttpClient();
    client.setConnectTimeout(30, TimeUnit.SECONDS);
    if (shouldCache) {
      client.setCache(this.httpCache);
    }

    // Runs on every request and reads the token each time, so a token saved after the client was
    // built is still sent, and a removed one stops being sent.
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade requestFacade) {
        if (shouldSetAuth && sessionStore.getAuthToken().exists()) {
          requestFacade.addHeader("Authorization", "JWT " + sessionStore.getAuthToken().get());
        }
        requestFacade.addEncodedQueryParam("format", "json");
        requestFacade.addEncodedQueryParam("app_id", String.valueOf(appId));
      }
    };

    // Underscore naming maps Java fields to JSON keys, e.g. phoneNumber becomes phone_number;
    // @SerializedName on a field takes precedence.
    Gson gson = new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create();

    RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

    return new RestAdapter.Builder()
        .setEndpoint(apiEndpoint)
        .setRequestInterceptor(requestInterceptor)
        .setConverter(new GsonConverter(gson))
        .setClient(new OkClient(client))
        .setLogLevel(logLevel)
        .build();
  }

  /**
   * create a new instance of interface to access services with authentication and returns the
   * same for subsequent calls
   *
   * @return ApiInterface
   */
  public ApiInterface getAuthenticatedApi() {
    if (this.authenticatedApi == null) {
      // The endpoint is read only when the client is first built; a changed endpoint takes effect
      // only after reset().
      this.authenticatedApi = this.createRestAdapter(sessionStore.getApiEndpoint().get(), true, true).create(ApiInterface
          .class);
    }
    return this.authenticatedApi;
  }

  /**
   * create a new instance of interface to access services without authentication and returns the
   * same for subsequent calls
   *
   * @return ApiInterface
   */
  public ApiInterface getPublicApi() {
    if (this.publicApi == null) {
      this.publicApi = this.createRestAdapter(sessionStore.getApiEndpoint().get(), true, false).create(ApiInterface
          .class);
    }
    return this.publicApi;
  }

  /**
   * returns the api client with update api endpoint
   * @return
   */
  public ApiInterface getUpdateApi() {
    if (this.updateApi == null) {
      // Built without cache or auth, against the endpoint from app resources rather than the
      // session's.
      this.updateApi = this.createRestAdapter(this.context.getResources().getString(R.string.update_endpoint), false, false)
          .create(ApiInterface.class);
    }
    return this.updateApi;
  }

  /**
   * returns the bustracking api client.
   * @return
   */
  public BustrackingInterface getBusTrackingApi() {
    // Returns null while the bus tracking URL is null or empty and no client exists yet; once
    // built, the client is kept even if the URL later changes, until reset().
    if (this.busTrackingSettings.getBustrackingUrl().get() != null && !this.busTrackingSettings.getBustrackingUrl().get().isEmpty() && this.busTrackingApi == null) {
      this.busTrackingApi = createRestAdapter(this.busTrackingSettings.getBustrackingUrl().get(), true, false).create(BustrackingInterface.class);
    }
    return this.busTrackingApi;
  }

  /**
   * clears out all cached http responses
   */
  public void clearHttpCache() {
    try {
      // Requires initCache to have run, since httpCache is set only there; an IOException is
      // printed and otherwise ignored.
      this.httpCache.evictAll();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Network errors get a fixed text; other errors map by HTTP status. Any exception during this,
   * such as a missing response or an unparseable 400 body, is logged and leaves the result empty.
   */
  public static String getErrorMessage(RetrofitError error) {
    StringBuilder errMsg = new StringBuilder();
    // NETWORK errors carry no HTTP response, so they get fixed text without reading a status.
    if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
      errMsg.append("Poor internet connectivity");
    } else {
      try {
        Response errResponse = error.getResponse();
        int statusCode = errResponse.getStatus();
        DebugLog.logRestApi("code " + String.valueOf(statusCode) + " " + error);

        switch (statusCode) {

          case 400:
            // The 400 body is parsed as JSON and its messages flattened, e.g. {"email":["Enter a
            // valid email."]} yields Enter a valid email.
            errMsg.append(buildErrorMessage((JsonObject) error.getBodyAs(JsonObject.class)));
            break;

          case 401:
            errMsg.append("You need to login to perform this action.");
            break;

          case 403:
            errMsg.append("You are not authorized to perform this action.");
            break;

          case 404:
            errMsg.append("The object you are looking for does not exists.");
            break;

          case 405:
            errMsg.append("Sorry, this action is not permitted.");
            break;

          case 408:
            errMsg.append("Request timed out");
            break;

          case 500:
            errMsg.append("Sorry, we are not able to complete your request. Please check your internet connection " +
                "(or) the server faced some issue, we have notified our engineers about it.");
            break;

          default:
            errMsg.append("Unexpected error");
            break;

        }
      } catch (Exception e) {
        e.printStackTrace();
        // Reports to Crashlytics only when an instance exists; either way the returned message
        // stays empty.
        if (Crashlytics.getInstance()!=null) {
          Crashlytics.logException(e);
        }
      }
    }
    return errMsg.toString();
  }

  /**
   * Recursively concatenates every primitive value in document order, ignoring keys and adding no
   * separators; e.g. {"a":["x","y"],"b":"z"} gives xyz. A null argument or JSON null matches no
   * branch and contributes an empty string.
   */
  public static String buildErrorMessage(JsonElement jsonObject) {
    StringBuilder result = new StringBuilder();
    if (jsonObject instanceof JsonPrimitive) {
      result.append(jsonObject.getAsString());
    } else if (jsonObject instanceof JsonArray) {
      for (JsonElement object : jsonObject.getAsJsonArray()) {
        result.append(buildErrorMessage(object));
      }
    } else if (jsonObject instanceof JsonObject) {
      for (Map.Entry<String, JsonElement> pair : jsonObject.getAsJsonObject().entrySet()) {
        String key = pair.getKey();
        JsonElement value = pair.getValue();
        result.append(buildErrorMessage(value));
      }
    }
    return result.toString();
  }
}
