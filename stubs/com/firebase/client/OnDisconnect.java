// Stand-in for the Firebase 2.x client's on-disconnect handle (see Firebase.java): with no server
// connection there is nothing to queue, and the app only asks for the handle.
package com.firebase.client;

public class OnDisconnect {
}
