/*
 * Gson body with one integer sent under the JSON key gain, held in Java as panorama. By default
 * Gson omits a null value.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import com.google.gson.annotations.SerializedName;

public class PanoramaControlPayload {

    @SerializedName("gain")
    private Integer mPanorama;

    public PanoramaControlPayload(Integer mPanorama) {
        this.mPanorama = mPanorama;
    }

    public Integer getPanorama() {
        return mPanorama;
    }

    public void setPanorama(Integer panorama) {
        this.mPanorama = panorama;
    }

}
