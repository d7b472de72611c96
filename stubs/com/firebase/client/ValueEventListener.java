// Stand-in for the Firebase 2.x client's value listener (see Firebase.java).
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}
