// Stand-in for the download manager's listener, DownloadStatusListener (not served). Its calls
// come on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int downloadId);

    void onDownloadFailed(int downloadId, int errorCode, String errorMessage);

    void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress);
}
