// Stand-in for the download manager's listener (obfuscated name com.g.a.e; not served). Its calls
// come on the main thread.
package com.g.a;

public interface e {
    /** onDownloadComplete */
    void a(int downloadId);

    /** onDownloadFailed */
    void a(int downloadId, int errorCode, String errorMessage);

    /** onProgress */
    void a(int downloadId, long totalBytes, long downloadedBytes, int progress);
}
