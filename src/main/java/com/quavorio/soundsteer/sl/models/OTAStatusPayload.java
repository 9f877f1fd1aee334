/*
 * Request body whose action string is set only in the constructor and has no getter.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class OTAStatusPayload {
    @SerializedName("action")
    private String mAction;

    public OTAStatusPayload(String mAction) {
        this.mAction = mAction;
    }
}
