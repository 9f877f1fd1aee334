// Stand-in for Google Play services location settings (not served here): only the members this app
// calls. It answers from the device's own location setting, as the Play services app is absent.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(LocationSettingsRequest request) {
        return SettingsApi.check(context);
    }
}
