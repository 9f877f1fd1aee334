/*
 * Reply read by Gson with a result string and the brightness, switch and always_on values as
 * Integers. Unlike LedControlPayload it has only getters for the three settings, so after parsing
 * only result can be changed.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class LedControlResponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("brightness")
    private Integer mBrightness;
    /**
     * Integer rather than int, so a missing key reads as null and callers need a null check before
     * unboxing.
     */
    @SerializedName("switch")
    private Integer mLedSwitch;
    @SerializedName("always_on")
    private Integer mAlwaysOnSwitch;

    /**
     * 
     * @return
     *     The result
     */
    public String getResult() {
        return mResult;
    }

    /**
     * 
     * @param result
     *     The result
     */
    public void setResult(String result) {
        this.mResult = result;
    }

    /**
     * 
     * @return
     *     The brightness
     */
    public Integer getBrightness() {
        return mBrightness;
    }

    /**
     * 
     * @return
     *     The LedSwitch
     */
    public Integer getLedSwitch() {
        return mLedSwitch;
    }

    /**
     * 
     * @return
     *     The AlwaysOn
     */
    public Integer getAlwaysOnSwitch() {
        return mAlwaysOnSwitch;
    }

}
