/*
 * Request body with one Integer under the key width, set by the constructor. Default Gson leaves a
 * null width out.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PutBeamWidth {

    @SerializedName("width")
    @Expose
    private Integer width;

    public Integer getWidth() {
        return width;
    }

    public PutBeamWidth(Integer width) {
        this.width = width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

}
