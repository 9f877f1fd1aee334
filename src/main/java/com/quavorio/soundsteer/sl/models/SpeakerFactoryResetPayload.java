/*
 * Request body carrying one string under the key result, set through the constructor or the
 * setter. The reply model reads the same key.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class SpeakerFactoryResetPayload {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public SpeakerFactoryResetPayload(String result) {
        this.mResult = result;
    }
}
