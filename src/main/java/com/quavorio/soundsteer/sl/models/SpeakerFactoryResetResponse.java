/*
 * Reply read by Gson with one result string, which is null if the key is missing.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class SpeakerFactoryResetResponse {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
