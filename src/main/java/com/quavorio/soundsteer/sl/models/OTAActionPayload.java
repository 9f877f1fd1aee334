/*
 * Request body holding one action string, written by Gson under the key action and set through the
 * constructor or the setter.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class OTAActionPayload {
    @SerializedName("action")
    private String mAction;

    public String getAction() {
        return mAction;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

    public OTAActionPayload(String mAction) {
        this.mAction = mAction;
    }

}
