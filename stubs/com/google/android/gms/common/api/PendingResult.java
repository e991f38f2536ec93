package com.google.android.gms.common.api;

/** Stand-in for Play services' PendingResult: the result is known as soon as it is made. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // This calls back at once on the caller's thread, unlike Play services, which delivers the
        // result later.
        callback.onResult(result);
    }
}
