/*
 * Gson target for a reply whose result and gain keys land in mResult and mPanorama. An absent key
 * leaves its field null.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import com.google.gson.annotations.SerializedName;

public class PanoramaControlResponse {

    @SerializedName("result")
    private String mResult;
    @SerializedName("gain")
    private Integer mPanorama;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public Integer getPanorama() {
        return mPanorama;
    }

    public void setPanorama(Integer mPanorama) {
        this.mPanorama = mPanorama;
    }

}
