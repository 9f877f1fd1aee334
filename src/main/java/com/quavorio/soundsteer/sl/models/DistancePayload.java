/*
 * Gson body carrying one integer under the key distance; the constructor takes a primitive int, so
 * only the setter can make it null.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistancePayload {

    @SerializedName("distance")
    @Expose
    private Integer mDistance;

    public DistancePayload(int distance) {
        this.mDistance = distance;
    }

    public Integer getDistance() {
        return mDistance;
    }

    public void setDistance(Integer distance) {
        this.mDistance = distance;
    }
}
