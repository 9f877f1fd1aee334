/*
 * Reply read by Gson with a result string and an Integer status. Status is boxed, so a missing key
 * gives null, which callers must check before unboxing.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class OTAStatusResponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("status")
    private Integer mStatus;

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer mStatus) {
        this.mStatus = mStatus;
    }
}
