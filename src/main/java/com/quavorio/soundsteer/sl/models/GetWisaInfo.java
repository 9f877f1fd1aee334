/*
 * Holds a reply read by Gson with a text result and an integer connected value. The with-methods
 * set a field and return the same object so calls chain.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetWisaInfo {

    @SerializedName("result")
    @Expose
    private String result;
    /**
     * A primitive int, so a missing key leaves it at 0 rather than null. WisaStatusResponse reads
     * the same key as a String.
     */
    @SerializedName("connected")
    @Expose
    private int connected;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public GetWisaInfo withResult(String result) {
        this.result = result;
        return this;
    }

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public GetWisaInfo withConnected(int connected) {
        this.connected = connected;
        return this;
    }

}
