/*
 * Reply read by Gson holding only a result string, which is null if the key is absent.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

/**
 * WIFI reset response
 */
public class WifiResetResponse {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
