/*
 * Holds a message or error reply from the server, filled in by Gson or through the setters, and
 * turns it into one string to show. Each of the four fields may hold a single string or a list of
 * strings, so each is typed Object. getMessage joins them in a fixed order.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiMessage {
    @SerializedName("non_field_errors")
    private Object nonFieldErrors;

    @SerializedName("field_name")
    private Object fieldName;

    @SerializedName("phone_number")
    private Object phoneNumber;

    private Object message;

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setFieldName(Object fieldName) {
        this.fieldName = fieldName;
    }

    public void setPhoneNumber(Object phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNonFieldErrors(Object nonFieldErrors) {
        this.nonFieldErrors = nonFieldErrors;
    }

    public String getMessage() {
        // Output order is message, fieldName, nonFieldErrors, phoneNumber, with no separators. For
        // example, message "Bad" and nonFieldErrors ["x", "y"] give "Badxy". All null gives "".
        StringBuilder builder = new StringBuilder();

        if (message != null) {
            // Gson reads a JSON string into an Object field as a String and a JSON array as an
            // ArrayList. Any other value, such as a number or an object, falls through both
            // branches and adds nothing.
            if (message instanceof String) {
                builder.append((String) message);
            }
            else if (message instanceof ArrayList) {
                // The list's elements are read as String, so a list of other values fails here
                // instead of being skipped.
                for (String s : (ArrayList<String>)message) {
                    builder.append(s);
                }
            }
        }

        if (fieldName != null) {
            if (fieldName instanceof String) {
                builder.append((String) fieldName);
            }
            else if (fieldName instanceof ArrayList) {
                for (String s : (ArrayList<String>)fieldName) {
                    builder.append(s);
                }
            }
        }

        if (nonFieldErrors != null) {
            if (nonFieldErrors instanceof String) {
                builder.append((String) nonFieldErrors);
            }
            else if (nonFieldErrors instanceof ArrayList) {
                for (String s : (ArrayList<String>)nonFieldErrors) {
                    builder.append(s);
                }
            }
        }

        if (phoneNumber != null) {
            if (phoneNumber instanceof String) {
                builder.append((String) phoneNumber);
            }
            else if (phoneNumber instanceof ArrayList) {
                for (String s : (ArrayList<String>)phoneNumber) {
                    builder.append(s);
                }
            }
        }

        // The result is rebuilt on each call.
        return builder.toString();
    }
}
