// Stand-in for Google Play services location settings (not served here): only the members this app
// calls. It answers from the device's own location setting, as the Play services app is absent.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R> {
    private final Supplier<R> result;

    public PendingResult(Supplier<R> result) {
        this.result = result;
    }

    // The result is worked out and delivered on the main thread, after the caller returns.
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result.get());
            }
        });
    }
}
