package com.gallevo.sdk;

import android.text.TextUtils;

import com.gallevo.sdk.utilities.SdkLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GallevoDriverAttributes Use to record the driver's attributes.
 */
public class GallevoDriverAttributes {

    /**
     * ServiceLevel enum is used to specify the level of customer support
     * requested by the driver.
     */
    public enum ServiceLevel {
        /**
         * Each level is stored by its number, and getServiceLevel maps "0" and "1" back to the
         * constant.
         */
        LEVEL_DEFAULT(0), LEVEL_1(1);

        private int value;

        ServiceLevel(int value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            // For example, LEVEL_1 gives "1". This string is what goes under "Priority" and is
            // parsed back later.
            return Integer.toString(this.value);
        }
    }

    /**
     * Standard and custom attributes share this single map, keyed by title. Values passed through
     * the setters are cut to at most 64 characters.
     */
    private HashMap<String, String> attributes;
    /**
     * Counts only the distinct custom titles added through setCustomAttribute, which stops at 4.
     * Standard keys never add to it.
     */
    private int customAttributeCount;

    /**
     * GallevoDriverAttributes class. You can supply personal information of
     * the driver using this class.
     */
    public GallevoDriverAttributes() {
        this.attributes = new HashMap<String, String>();
        this.customAttributeCount = 0;
    }

    /**
     * Reads the shape that toJson writes. It throws JSONException if "numCustomAttributes" or
     * "attributes" is missing. Values read here are not truncated.
     */
    public GallevoDriverAttributes(JSONObject json) throws JSONException {
        this();
        // The count is taken as stored, not recomputed from the keys read below.
        this.customAttributeCount = json.getInt("numCustomAttributes");
        JSONObject tempAttributes = json.getJSONObject("attributes");
        @SuppressWarnings("unchecked")
        Iterator<String> keys = tempAttributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            this.attributes.put(key, tempAttributes.getString(key));
        }
    }

    /**
     * This method sets the first name of the driver.
     *
     * @param firstName First name of the driver.
     */
    public void setFirstName(String firstName) {
        attributes.put("FirstName", truncate(firstName));
    }

    /**
     * This method sets the last name of the driver.
     *
     * @param lastName Last name of the driver.
     */
    public void setLastName(String lastName) {
        attributes.put("LastName", truncate(lastName));
    }

    /**
     * This method sets the email of the driver.
     *
     * @param email Email of the driver.
     */
    public void setEmail(String email) {
        attributes.put("Email", truncate(email));
    }

    /**
     * This method sets the group/fleet of the driver.
     *
     * @param group Group of the driver.
     */
    public void setGroup(String group) {
        attributes.put("Group", truncate(group));
    }

    /**
     * This method sets a phone number for the driver. It must consist of
     * digits only, at most 20 of them; a leading '+' is added when stored.
     *
     * @param phoneNumber Phone number of the driver.
     */
    public void setPhoneNumber(String phoneNumber) {
        // An empty string passes both checks and is stored as "+".
        if (!TextUtils.isDigitsOnly(phoneNumber) || phoneNumber.length() > 20) {
            throw new IllegalArgumentException("Number " + phoneNumber + " exceeds length/contains non-numeric characters.");
        }

        // The result is at most 21 characters, so truncate never cuts it.
        attributes.put("Phone", truncate("+" + phoneNumber));
    }

    /**
     * Driver start date.
     * This is the date when the driver might have started driving using this app.
     *
     * @param driverStartDate Driver start date
     */
    public void setDriverStartDate(Date driverStartDate) {
        // Locale.US keeps the digits in a form that getDriverStartDate can parse with the same
        // pattern. The time of day is dropped, and the day follows the default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        String dateStr = dateFormatter.format(driverStartDate);
        attributes.put("StartDate", truncate(dateStr));
    }

    /**
     * This method sets the service level of the driver.
     *
     * @param serviceLevel Service level of the driver
     */
    public void setServiceLevel(ServiceLevel serviceLevel) {
        attributes.put("Priority", serviceLevel.toString());
    }

    /**
     * This call allows you to set additional custom attributes. You
     * can supply a maximum of 4 custom attributes. Titles and values
     * longer than 64 characters are truncated. Attempting to specify a
     * 5th custom attribute will cause Gallevo to throw an exception.
     *
     * @param title Title of the attribute
     * @param value Value of the attribute
     */
    public void setCustomAttribute(String title, String value) {
        // The lookup uses the truncated title, so two titles that share their first 64 characters
        // refer to one slot. It checks all keys, so a title such as "Email" replaces that standard
        // value without using a slot.
        if (attributes.containsKey(truncate(title))) {
            this.attributes.put(truncate(title), truncate(value));
        } else {
            // Reached only for a new title. Re-setting an existing title never uses up one of the
            // 4 slots.
            if (customAttributeCount < 4) {
                this.attributes.put(truncate(title), truncate(value));
                customAttributeCount++;
            } else {
                throw new IllegalStateException("4 Custom attributes already specified. More attributes cannot be specified at this point.");
            }
        }
    }

    /**
     * This method retrieves value of a recorded attribute.
     *
     * @param title Title of the attribute.
     * @return The value of the attribute. If the attribute was not specified,
     * this call returns null.
     */
    public String getCustomAttribute(String title) {
        // Looks up the title as given, without truncation, so a title longer than 64 characters is
        // not found. Standard attributes can also be read here by their keys.
        return attributes.get(title);
    }

    /**
     * This method retrieves the first name of the driver.
     *
     * @return The first name of the driver. If the first name was not
     * specified, this call returns null.
     */
    public String getFirstName() {
        return attributes.get("FirstName");
    }

    /**
     * This method retrieves the last name of the driver.
     *
     * @return The last name of the driver. If the last name was not specified,
     * this call returns null.
     */
    public String getLastName() {
        return attributes.get("LastName");
    }

    /**
     * This method retrieves the email of the driver.
     *
     * @return The email of the driver. If the email was not specified, this
     * call returns null.
     */
    public String getEmail() {
        return attributes.get("Email");
    }

    /**
     * This method retrieves the group of the driver.
     *
     * @return The group of the driver. If the group was not specified, this
     * call returns null.
     */
    public String getGroup() {
        return attributes.get("Group");
    }

    /**
     * This method retrieves the phone number of the driver.
     *
     * @return The phone number of the driver. If the phone number was not
     * specified, this call returns null.
     */
    public String getPhoneNumber() {
        return attributes.get("Phone");
    }

    /**
     * This method retrieves the date when the driver might have started driving using this app.
     *
     * @return return the start date of the driver. If the driver start date was not
     * specified, this call returns null.
     */
    public Date getDriverStartDate() {
        String startDateString = attributes.get("StartDate");
        if (startDateString != null) {
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // A value that cannot be parsed returns null, the same as an unset date.
                return dateFormatter.parse(startDateString);
            } catch (ParseException ignored) {
            }
        }

        return null;
    }

    /**
     * This method retrieves the service level of the driver. If no service
     * level was set, LEVEL_DEFAULT is returned.
     *
     * @return the service level of the driver.
     */
    public ServiceLevel getServiceLevel() {
        ServiceLevel level;
        String priority = attributes.get("Priority");
        if (priority == null) {
            level = ServiceLevel.LEVEL_DEFAULT;
        } else {
            // A non-numeric value throws NumberFormatException. Numbers other than 0 and 1 fall to
            // LEVEL_DEFAULT.
            Integer priorityInt = new Integer(priority);

            switch (priorityInt) {
                case 0:
                    level = ServiceLevel.LEVEL_DEFAULT;
                    break;
                case 1:
                    level = ServiceLevel.LEVEL_1;
                    break;
                default:
                    level = ServiceLevel.LEVEL_DEFAULT;
                    break;
            }
        }

        return level;
    }

    /**
     * Produces the flat attribute map only, without the custom count, unlike toJson. It returns
     * null if building the JSON fails.
     */
    public String getJsonForUpload() {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : attributes.keySet()) {
                jsonObject.put(key, attributes.get(key));
            }

            json = jsonObject.toString();
        } catch (JSONException e) {
            SdkLogger.debug("GallevoDriverAttributes.getAttributesJsonString() error: %s", e.getMessage());
        }

        return json;
    }

    /**
     * This method generates JSON representation of the this Gallevo Driver
     * Attributes instance.
     *
     * @return JSONObject representing this instance.
     */
    public JSONObject toJson() {
        // This is the shape the JSONObject constructor reads back. It returns null on failure.
        JSONObject json = new JSONObject();
        try {
            json.put("numCustomAttributes", this.customAttributeCount);

            JSONObject tempAttributes = new JSONObject();
            for (String key : this.attributes.keySet()) {
                tempAttributes.put(key, this.attributes.get(key));
            }
            json.put("attributes", tempAttributes);

        } catch (JSONException e) {
            SdkLogger.debug("GallevoDriverAttributes.toJson() error: %s", e.getMessage());
            json = null;
        }

        return json;
    }

    //////////////////////////////////////////////////////////////////////////
    // Standard Methods
    //////////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals(Object other) {
        // Also returns false when other is null.
        if (!(other instanceof GallevoDriverAttributes)) {
            return false;
        }

        GallevoDriverAttributes o = (GallevoDriverAttributes) other;
        // Two instances with equal maps but different counts are not equal.
        return (this.attributes.equals(o.attributes) && (this.customAttributeCount == o.customAttributeCount));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return (this.attributes.hashCode() ^ this.customAttributeCount);
    }

    // Cuts the string down to at most 64 characters.
    private static String truncate(String str) {
        // A null argument throws NullPointerException. A 70-character string keeps its first 64
        // characters.
        return str.substring(0, Math.min(str.length(), 64));
    }
}
