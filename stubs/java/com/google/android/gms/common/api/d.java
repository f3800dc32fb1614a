// Stand-in for Play services' pending result: a(callback) hands the result to the callback on the
// main thread, after the current work there, as the real result arrives later.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class d<R> {
    private final R result;

    public d(R result) {
        this.result = result;
    }

    public void a(final g<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }
}
