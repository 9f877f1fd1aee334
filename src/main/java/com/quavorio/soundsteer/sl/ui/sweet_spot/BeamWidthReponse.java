/*
 * Gson target for a reply holding a string under result and an integer under width. An absent key
 * leaves its field null.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import com.google.gson.annotations.SerializedName;

public class BeamWidthReponse {

    @SerializedName("result")
    private String mResult;
    @SerializedName("width")
    private Integer mWidth;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public void setWidth(Integer width) {
        this.mWidth = width;
    }

}
