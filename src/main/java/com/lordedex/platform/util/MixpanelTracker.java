/*
 * Wraps the Mixpanel client in static methods that identify the customer and record app events.
 * init must run first because every other method uses the mixpanel field it sets. Every method
 * except init and trackAppLaunched catches and prints any exception, so those failures never reach
 * callers.
 */
package com.lordedex.platform.util;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.api.AliasResult;

import org.json.JSONObject;

/**
 * Mixpanel Tracker
 */
public class MixpanelTracker {

    private static MixpanelTracker instance = new MixpanelTracker();

    private static MixpanelAPI mixpanel;

    public static void init(Context ctx) {
        String mixpanelToken;
        // The driver_app flag picks which of the two token strings the client is built with.
        boolean driverApp = ctx.getResources().getBoolean(R.bool.driver_app);
        if(driverApp){
            mixpanelToken = ctx.getResources().getString(R.string.mixpanel_driver_token);
        }else {
            mixpanelToken = ctx.getResources().getString(R.string.mixpanel_rider_token);
        }
        mixpanel = MixpanelAPI.getInstance(ctx, mixpanelToken);
    }

    private MixpanelTracker() {
    }

    public static void identifyCustomer(Customer customer){
        try {
            // The customer id, as a string, becomes both the event identity and the profile
            // identity. The username is stored as the profile email only when a user is present.
            mixpanel.identify(String.valueOf(customer.getId()));
            mixpanel.getPeople().identify(String.valueOf(customer.getId()));
            mixpanel.getPeople().set("$name", String.valueOf(customer.getFullName()));
            if(customer.getUser() != null) {
                mixpanel.getPeople().set("$email", String.valueOf(customer.getUser().getUsername()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackAppLaunched(){
        mixpanel.track("App Launched");
    }

    public static void trackStartLocation(AliasResult alias){
        try {
            // Goes through Gson to a JSON string and then to a JSONObject, so each serialized
            // field of the alias becomes an event property.
            String result = new Gson().toJson(alias);
            JSONObject stats = new JSONObject(result);
            mixpanel.track("Set Start Location", stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEndLocation(AliasResult alias){
        try {
            String result = new Gson().toJson(alias);
            JSONObject stats = new JSONObject(result);
            mixpanel.track("Set End Location", stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRequestCreated(){
        try {
            mixpanel.track("Request Created");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackConnectionLost(com.zplesac.connectionbuddy.models.ConnectivityEvent connection, Location current) {
        try {
            JSONObject stats = new JSONObject();

            // Only POOR maps to "poor"; UNDEFINED and any other strength keep "undefined".
            String signal = "undefined";
            if (connection.getStrength() == com.zplesac.connectionbuddy.models.ConnectivityStrength.POOR) {
                signal = "poor";
            }else if (connection.getStrength() == com.zplesac.connectionbuddy.models.ConnectivityStrength.UNDEFINED) {
                signal = "undefined";
            }

            stats.put("Connection Strength", signal);

            // Coordinates are stored as strings and left out when no location is known.
            if(current != null) {
                stats.put("Latitude", String.valueOf(current.getLatitude()));
                stats.put("Longitude", String.valueOf(current.getLongitude()));
            }

            mixpanel.track("Connection Lost", stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
