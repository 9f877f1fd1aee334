/*
 * Reply read by Gson with a single result string, which is null when the key is absent.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class OTAActionResponse {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }
}
