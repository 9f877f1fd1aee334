/*
 * Body with a single string under the key result, given in the constructor and changeable through
 * the setter.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class PayloadDummy {
    @SerializedName("result")
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public PayloadDummy(String result) {
        this.mResult = result;
    }
}
