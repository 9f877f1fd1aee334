// Stand-in for Google Play services location settings (not served here): only the members this app
// calls. It answers from the device's own location setting, as the Play services app is absent.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
