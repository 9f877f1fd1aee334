/*
 * Request body with three nullable Integer settings that Gson writes under brightness, switch and
 * always_on. The constructor sets all three at once, and the setters change them one at a time.
 * LedControlResponse reads the same three keys back along with result.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class LedControlPayload {
    @SerializedName("brightness")
    private Integer mBrightness;
    @SerializedName("switch")
    private Integer mLedSwitch;
    @SerializedName("always_on")
    private Integer mAlwaysOnSwitch;

    /**
     * @return The Brightness
     */
    public Integer getBrightness() {
        return mBrightness;
    }

    /**
     * @return The LedSwitch
     */
    public Integer getLedSwitch() {
        return mLedSwitch;
    }

    /**
     * @return The AlwaysOnSwitch
     */
    public Integer getAlwaysOnSwitch() {
        return mAlwaysOnSwitch;
    }

    /**
     * @param brightness
     *     The Brightness
     */
    public void setBrightness(Integer brightness) {
        this.mBrightness = brightness;
    }

    /**
     * @param ledControloffON
     *     The LedSwitch
     */
    public void setLedSwitch(Integer ledControloffON) {
        this.mLedSwitch = ledControloffON;
    }

    /**
     * @param alwaysoffOn
     *     The AlwaysOnSwitch
     */
    public void setAlwaysOnSwitch(Integer alwaysoffOn) {
        this.mAlwaysOnSwitch = alwaysoffOn;
    }

    /**
     * Any argument may be null. With Gson's default settings a null field is left out of the JSON,
     * so new LedControlPayload(50, null, null) writes only {"brightness":50}.
     */
    public LedControlPayload(Integer brightness, Integer ledControloffON, Integer alwaysoffOn) {
        this.mBrightness = brightness;
        this.mLedSwitch = ledControloffON;
        this.mAlwaysOnSwitch = alwaysoffOn;
    }
}
