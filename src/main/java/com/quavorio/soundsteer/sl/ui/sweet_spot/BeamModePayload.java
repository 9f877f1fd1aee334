/*
 * Gson body with one integer under the key mode; by default Gson leaves a null mode out of the
 * JSON.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import com.google.gson.annotations.SerializedName;

public class BeamModePayload {

    @SerializedName("mode")
    private Integer mMode;

    public BeamModePayload(Integer mode) {
        this.mMode = mode;
    }

    public Integer getMode() {
        return mMode;
    }

    public void setMode(Integer mode) {
        this.mMode = mode;
    }

}
