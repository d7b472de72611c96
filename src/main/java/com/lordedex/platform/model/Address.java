/*
 * Gson fills displayAddress from the display_address key; the class has no setter.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

public class Address {
    @SerializedName("display_address")
    private String displayAddress;

    public String getDisplayAddress() {
        return displayAddress;
    }
}
