/*
 * Carries two token-and-expiry pairs that Gson reads from or writes to JSON, with each Java field
 * bound to a snake_case key through @SerializedName. Every value is kept as the raw string, and no
 * method checks, parses or relates a token to its expiry.
 */
package com.lordedex.platform.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Authentication {

    @SerializedName("auth_token")
    @Expose
    private String authToken;
    /**
     * The expiry is a plain String, so callers must parse it themselves before comparing it with
     * the current time; a missing key leaves it null.
     */
    @SerializedName("auth_token_expiry")
    @Expose
    private String authTokenExpiry;
    /**
     * Set and read independently of the auth token pair, and nothing here requires both pairs to
     * be present.
     */
    @SerializedName("firebase_token")
    @Expose
    private String firebaseToken;
    @SerializedName("firebase_token_expiry")
    @Expose
    private String firebaseTokenExpiry;

    /**
     *
     * @return
     * The authTokenExpiry
     */
    public String getAuthTokenExpiry() {
        return authTokenExpiry;
    }

    /**
     *
     * @param authTokenExpiry
     * The auth_token_expiry
     */
    public void setAuthTokenExpiry(String authTokenExpiry) {
        this.authTokenExpiry = authTokenExpiry;
    }

    /**
     *
     * @return
     * The authToken
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     *
     * @param authToken
     * The auth_token
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     *
     * @return
     * The firebaseToken
     */
    public String getFirebaseToken() {
        return firebaseToken;
    }

    /**
     *
     * @param firebaseToken
     * The firebase_token
     */
    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    /**
     *
     * @return
     * The firebaseTokenExpiry
     */
    public String getFirebaseTokenExpiry() {
        return firebaseTokenExpiry;
    }

    /**
     *
     * @param firebaseTokenExpiry
     * The firebase_token_expiry
     */
    public void setFirebaseTokenExpiry(String firebaseTokenExpiry) {
        this.firebaseTokenExpiry = firebaseTokenExpiry;
    }

}
