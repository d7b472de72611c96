// Stand-in for the download manager's request, DownloadRequest (the real package is not served):
// source, destination file, priority and listener.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority {
        LOW, HIGH
    }

    final Uri uri;
    Uri destination;
    boolean deleteDestinationOnFailure;
    Priority priority = Priority.LOW;
    DownloadStatusListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDeleteDestinationFileOnFailure(boolean delete) {
        deleteDestinationOnFailure = delete;
        return this;
    }

    /** A file path. */
    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    /** A higher priority starts first among waiting downloads. */
    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
