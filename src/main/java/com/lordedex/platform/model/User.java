/*
 * Gson reads only username; any other keys in the JSON are ignored.
 */
package com.lordedex.platform.model;

public class User {
    private String username;

    public String getUsername() {
        return username;
    }
}
