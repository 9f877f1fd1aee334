// Stand-in for Google Play services location settings (not served here): only the members this app
// calls. It answers from the device's own location setting, as the Play services app is absent.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.function.Supplier;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                     LocationSettingsRequest request) {
        // The request is ignored here, unlike Play services, which checks the device settings
        // against the requests given; any enabled network or GPS provider counts as success.
        return check(client.getContext());
    }

    static PendingResult<LocationSettingsResult> check(final Context context) {
        return new PendingResult<>(new Supplier<LocationSettingsResult>() {
            @Override
            public LocationSettingsResult get() {
                return new LocationSettingsResult(locationStatus(context));
            }
        });
    }

    // The system location screen stands in for Play services' "turn on location" dialog.
    private static Status locationStatus(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager == null ? null : manager.getAllProviders();
        if (providers == null || (!providers.contains(LocationManager.NETWORK_PROVIDER)
                && !providers.contains(LocationManager.GPS_PROVIDER))) {
            return new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "SETTINGS_CHANGE_UNAVAILABLE", null);
        }
        if (isEnabled(manager, providers, LocationManager.NETWORK_PROVIDER)
                || isEnabled(manager, providers, LocationManager.GPS_PROVIDER)) {
            return new Status(LocationSettingsStatusCodes.SUCCESS, "SUCCESS", null);
        }
        return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static boolean isEnabled(LocationManager manager, List<String> providers, String provider) {
        return providers.contains(provider) && manager.isProviderEnabled(provider);
    }
}
