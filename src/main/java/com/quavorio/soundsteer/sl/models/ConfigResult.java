/*
 * Gson reply model that holds only the speaker's "result" string, read through getResult.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class ConfigResult {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }
}
