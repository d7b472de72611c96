// Stand-in for the download manager, ThinDownloadManager (the real package is not served): each
// request is a real HTTP download into its destination file on a pool
// of worker threads; progress, completion and failure reach the listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    private static final AtomicInteger ids = new AtomicInteger();
    private final ThreadPoolExecutor pool;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, (x, y) -> ((Download) y).request.priority.compareTo(((Download) x).request.priority)));
        pool.allowCoreThreadTimeOut(true);
    }

    /** Starts the download and returns its id. */
    public int add(DownloadRequest request) {
        int id = ids.incrementAndGet();
        pool.execute(new Download(id, request));
        return id;
    }

    private class Download implements Runnable {
        final int id;
        final DownloadRequest request;

        Download(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public void run() {
            File file = new File(request.destination.getPath());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                int status = connection.getResponseCode();
                if (status >= 400) {
                    fail(file, status, connection.getResponseMessage());
                    return;
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long downloaded = done;
                        mainThread.post(() -> request.listener.onProgress(id, total, downloaded, total > 0 ? (int) (downloaded * 100 / total) : -1));
                    }
                }
                mainThread.post(() -> request.listener.onDownloadComplete(id));
            } catch (IOException e) {
                fail(file, 0, e.toString());
            }
        }

        private void fail(File file, int code, String message) {
            if (request.deleteDestinationOnFailure) {
                file.delete();
            }
            mainThread.post(() -> request.listener.onDownloadFailed(id, code, message));
        }
    }
}
