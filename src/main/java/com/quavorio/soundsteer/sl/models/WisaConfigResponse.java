/*
 * Reply read by Gson holding only a string under the key result.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

/**
 * Config response
 */

public class WisaConfigResponse {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
