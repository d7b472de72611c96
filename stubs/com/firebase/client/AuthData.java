// Stand-in for the Firebase 2.x client's auth data (see Firebase.java): who is signed in, and how.
package com.firebase.client;

public class AuthData {
    private final String provider;
    private final String uid;

    AuthData(String provider, String uid) {
        this.provider = provider;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return provider + ":" + uid;
    }
}
