/*
 * Gson body with one integer under the key width; by default Gson leaves a null width out of the
 * JSON.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import com.google.gson.annotations.SerializedName;

public class BeamWidthPayload {

    @SerializedName("width")
    private Integer mWidth;

    public BeamWidthPayload(Integer width) {
        this.mWidth = width;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public void setWidth(Integer width) {
        this.mWidth = width;
    }

}
