// Stand-in for the Firebase 2.x client's path (see Firebase.java): "/a/b", or "/" for the root.
package com.firebase.client.core;

import java.util.List;

public class Path {
    private final List<String> parts;

    public Path(List<String> parts) {
        this.parts = parts;
    }

    @Override
    public String toString() {
        return "/" + String.join("/", parts);
    }
}
