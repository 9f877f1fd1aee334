/*
 * Gson target for a reply holding a string under result and an integer under mode. An absent key
 * leaves its field null.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import com.google.gson.annotations.SerializedName;

public class BeamModeReponse {

    @SerializedName("result")
    private String mResult;
    @SerializedName("mode")
    private Integer mMode;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public Integer getMode() {
        return mMode;
    }

    public void setMode(Integer mode) {
        this.mMode = mode;
    }

}
