/*
 * Keeps the app informed of a system status stored in Firebase. setup, which needs settingsPrefs
 * already set, opens the root reference from the stored URL, registers this class for auth state,
 * signs in anonymously and attaches statusListener to the system_status node. Each non-empty value
 * is mapped to SystemStatus and posted as a sticky SystemStatusHolder, so subscribers registering
 * for sticky events later still receive the latest status.
 */
package com.lordedex.platform.service;

import de.greenrobot.event.EventBus;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.lordedex.platform.event.SystemStatusHolder;
import com.lordedex.platform.model.firebase.SystemStatus;
import com.lordedex.platform.util.JsonMapper;

public class SystemStatusListener extends BaseService<Void> implements Firebase.AuthListener, Firebase.AuthResultHandler, Firebase.AuthStateListener {

    private Firebase rootRef;
    private Firebase statusRef;

    private ValueEventListener statusListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() == null) {

                // Ignore empty object
            } else {
                // If convert returns null nothing is posted and the previous sticky status stays
                // in place.
                SystemStatus status = JsonMapper.getInstance().convert(snapshot.getValue(), SystemStatus.class);
                if (status != null) {
                    EventBus.getDefault().postSticky(new SystemStatusHolder(status));
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    @Override
    void setup() {

        rootRef = new Firebase(settingsPrefs.getFirebaseUrl().get());

        rootRef.addAuthStateListener(this);

        // Results of the anonymous sign-in come back to this class's callbacks, which do nothing;
        // the status listener is attached without waiting for them.
        rootRef.authAnonymously(this);

        statusRef = rootRef.child("system_status/");
        statusRef.addValueEventListener(statusListener);
    }

    @Override
    public void onAuthError(FirebaseError firebaseError) {

    }

    @Override
    public void onAuthSuccess(Object o) {

    }

    @Override
    public void onAuthRevoked(FirebaseError firebaseError) {

    }

    @Override
    public void onAuthenticated(AuthData authData) {

    }

    @Override
    public void onAuthenticationError(FirebaseError firebaseError) {

    }

    @Override
    public void onAuthStateChanged(AuthData authData) {

    }


}
