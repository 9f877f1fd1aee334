/*
 * Reply read by Gson holding only the string under the key timezone, with no result field.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class TimezoneResetResponse {
    @SerializedName("timezone")
    private String mTimezone;

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }
}
