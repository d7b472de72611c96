/*
 * One shared Gson instance converts in two steps: the value is turned into a JSON tree, and the
 * tree is then read back as the target type.
 */
package com.lordedex.platform.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Turns the plain values Firebase hands out (maps, lists, strings, numbers) into model objects,
 * with the same snake_case field names as the REST client.
 */
public class JsonMapper {
    private static JsonMapper instance = new JsonMapper();

    /**
     * With this policy a field named fullName matches the key full_name, so a map entry full_name
     * fills fullName.
     */
    private Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public static JsonMapper getInstance() {
        return instance;
    }

    private JsonMapper() {
    }

    /**
     * Null when the value is null or does not fit the type.
     */
    public <T> T convert(Object value, Class<T> type) {
        try {
            return gson.fromJson(gson.toJsonTree(value), type);
        } catch (RuntimeException e) {
            // Any runtime failure, such as a string where an object is expected, is logged and
            // becomes null instead of propagating.
            DebugLog.logObject(e);
            return null;
        }
    }
}
