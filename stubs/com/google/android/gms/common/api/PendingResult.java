// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the calls of
// this stand-in finish at once, so the result is known when it is handed out.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
