// Stand-in for the Firebase 2.x client's auth data (see Firebase.java): present while signed in.
package com.firebase.client;

/**
 * Holds no uid, token or provider, unlike the client's AuthData.
 */
public class AuthData {
    AuthData() {
    }
}
