package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class DistanceResult {
    @SerializedName("result")
    private String mResult;
    /**
     * Distance between the speakers in cm; -1 while none is set.
     */
    @SerializedName("distance")
    private int mDistance;

    public String getResult() {
        return mResult;
    }

    public int getDistance() {
        return mDistance;
    }
}
