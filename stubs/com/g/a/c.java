// Stand-in for the download manager's request (the app calls it under the obfuscated name
// com.g.a.c; the real package is not served): source, destination file, priority and listener.
package com.g.a;

import android.net.Uri;

public class c {
    public enum a_2 {
        LOW, HIGH
    }

    final Uri uri;
    Uri destination;
    boolean deleteDestinationOnFailure;
    a_2 priority = a_2.LOW;
    e listener;

    public c(Uri uri) {
        this.uri = uri;
    }

    /** setDeleteDestinationFileOnFailure */
    public c a(boolean delete) {
        deleteDestinationOnFailure = delete;
        return this;
    }

    /** setDestinationURI: a file path */
    public c a(Uri destination) {
        this.destination = destination;
        return this;
    }

    /** setPriority: a higher priority starts first among waiting downloads */
    public c a(a_2 priority) {
        this.priority = priority;
        return this;
    }

    /** setDownloadListener */
    public c a(e listener) {
        this.listener = listener;
        return this;
    }
}
