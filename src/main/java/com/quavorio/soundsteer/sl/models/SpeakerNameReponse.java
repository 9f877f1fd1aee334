/*
 * Reply read by Gson with a result string and a name. The name accessors are called getSpeakerName
 * and setSpeakerName, while the JSON key stays name.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class SpeakerNameReponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("name")
    private String mName;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getSpeakerName() {
        return mName;
    }

    public void setSpeakerName(String name) {
        this.mName = name;
    }
}
