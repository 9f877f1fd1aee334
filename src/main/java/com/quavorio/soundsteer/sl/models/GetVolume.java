/*
 * Holds a reply read by Gson with result and volume both kept as text, so a caller has to parse
 * volume before doing arithmetic on it.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetVolume {

    @SerializedName("result")
    @Expose
    private String result;
    /**
     * Kept as a String, and no numeric range is checked here.
     */
    @SerializedName("volume")
    @Expose
    private String volume;

    /**
     * 
     * @return
     *     The result
     */
    public String getResult() {
        return result;
    }

    /**
     * 
     * @param result
     *     The result
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * 
     * @return
     *     The volume
     */
    public String getVolume() {
        return volume;
    }

    /**
     * 
     * @param volume
     *     The volume
     */
    public void setVolume(String volume) {
        this.volume = volume;
    }

}
