/*
 * Gson model whose four fields are read from snake_case keys, plus a static helper that converts
 * the app name.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * A newer release of the app, as the update check returns it.
 */
public class AppReleaseInfo {
    @SerializedName("force_update")
    private boolean forceUpdate;
    @SerializedName("store_url")
    private String storeUrl;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("full_update_message")
    private String fullUpdateMessage;

    /**
     * The name the update server knows the app by: "com.example.app" becomes "com_example_app".
     */
    public static String toUnderscore(String appName) {
        // Replaces every dot, not just the first, and leaves all other characters alone, so a name
        // with no dots comes back unchanged; a null name throws NullPointerException.
        return appName.replace('.', '_');
    }

    /**
     * False when force_update is absent from the JSON.
     */
    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFullUpdateMessage() {
        return fullUpdateMessage;
    }
}
