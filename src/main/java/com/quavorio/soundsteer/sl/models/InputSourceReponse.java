/*
 * Reply read by Gson carrying a result string and the current input under the key source, the same
 * key that InputSourcePayload sends.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class InputSourceReponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("source")
    private String mInput;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getInput() {
        return mInput;
    }

    public void setInput(String source) {
        this.mInput = source;
    }
}
