package com.lordedex.platform.prefs;

import android.content.Context;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed accessors over the "Prefs" preferences file. Each call binds a field to one key, so
 * renaming a key strands values already stored under the old name.
 */
public final class AuthPrefs extends SharedPreferencesHelper {
    private Context context;

    public AuthPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences("Prefs", 0));
        this.context = context;
    }

    // Connection
    public StringPrefField apiEndpoint() {
        // The default comes from resources, so a stored value overrides the built-in endpoint.
        return stringField("apiEndpoint", context.getResources().getString(R.string.api_endpoint));
    }

    // Auth tokens
    public StringPrefField authToken() {
        return stringField("authToken", "");
    }

    public StringPrefField firebaseToken() {
        return stringField("firebaseToken", "");
    }

    /**
     * Epoch milliseconds; 0 means no token has been saved yet.
     */
    public LongPrefField authTokenExpires() {
        return longField("authTokenExpires", 0L);
    }

    public LongPrefField firebaseTokenExpires() {
        return longField("firebaseTokenExpires", 0L);
    }

    // User's data
    public IntPrefField customerId() {
        // 0 stands for no customer; loadCustomer stores the real id.
        return intField("customerId", 0);
    }

    public StringPrefField customerName() {
        return stringField("customerName", "");
    }

    // State
    public StringPrefField lastLat() {
        return stringField("lastLat", "");
    }

    public StringPrefField lastLng() {
        return stringField("lastLng", "");
    }

    public BooleanPrefField onboard() {
        return booleanField("onboard", false);
    }
}
