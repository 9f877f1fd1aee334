/*
 * Holds a reply read by Gson with a Boolean status and a String result. Both stay null when their
 * keys are missing from the JSON.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrillInfoResponse {
    @SerializedName("status")
    @Expose
    private Boolean mStatus;
    @SerializedName("result")
    @Expose
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public Boolean getStatus() {
        return mStatus;
    }

    public void setStatus(Boolean status) {
        this.mStatus = status;
    }

}
