package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /system/api/v1/grillstatus: "status" true while the speaker's grille is on.
 */
public class SpeakerWifiStatusInfo {
    @SerializedName("status")
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }
}
