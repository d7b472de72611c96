/*
 * Gson model: card_type, last_four_digits and in_use map to camelCase fields. The last four digits
 * stay a string, which keeps leading zeros, as in 0042.
 */
package com.lordedex.platform.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * A payment card of the customer; inUse marks the one charged.
 */
public class Card {
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("last_four_digits")
    private String lastFourDigits;
    @SerializedName("in_use")
    private boolean inUse;

    public String getCardType() {
        return cardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public boolean getInUse() {
        return inUse;
    }
}
