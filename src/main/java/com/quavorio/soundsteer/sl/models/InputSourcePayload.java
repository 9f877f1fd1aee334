/*
 * Request body whose one field Gson writes under the JSON key source. The constructor sets it, so
 * a call site picks the input when it creates the object.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class InputSourcePayload {
    @SerializedName("source")
    private String mInput;

    public String getInput() {
        return mInput;
    }

    public void setInput(String input) {
        this.mInput = input;
    }

    public InputSourcePayload(String input) {
        this.mInput = input;
    }
}
