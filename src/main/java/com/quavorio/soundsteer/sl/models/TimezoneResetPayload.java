/*
 * Request body with one string under the key timezone, set in the constructor.
 * TimezoneResetResponse reads the same key back.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class TimezoneResetPayload {
    @SerializedName("timezone")
    private String mTimezone;

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }

    public TimezoneResetPayload(String timezone) {
        this.mTimezone = timezone;
    }
}
