/*
 * Gson model of a customer: snake_case keys map to camelCase fields, and is_verified fills
 * verified. user is a nested User and is null whenever the response leaves it out;
 * notificationType is kept as the raw string from the JSON.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's customer profile, with its user when requested with expand=user.
 */
public class Customer {
    private int id;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("phone_number")
    private String phoneNumber;
    /**
     * "call" or "sms".
     */
    @SerializedName("notification_type")
    private String notificationType;
    @SerializedName("is_verified")
    private boolean verified;
    private User user;

    public int getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public boolean isVerified() {
        return verified;
    }

    public User getUser() {
        return user;
    }
}
