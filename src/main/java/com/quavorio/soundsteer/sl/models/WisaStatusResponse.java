/*
 * Reply read by Gson with result and connected both kept as Strings, while GetWisaInfo reads the
 * same connected key as an int.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class WisaStatusResponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("connected")
    private String mConnected;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getConnected() {
        return mConnected;
    }

    public void setConnected(String connected) {
        this.mConnected = connected;
    }
}
