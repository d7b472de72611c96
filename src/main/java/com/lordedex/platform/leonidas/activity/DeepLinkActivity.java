/*
 * Handles a VIEW intent by starting the login screen and finishing itself; for any other action
 * the activity stays open and does nothing further.
 */
package com.lordedex.platform.leonidas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Start default activity
            startActivity(new Intent(this, LoginActivity_.class));
            finish();
        }
    }
}
