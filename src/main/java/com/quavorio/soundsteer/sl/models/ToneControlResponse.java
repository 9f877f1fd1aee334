/*
 * Reply read by Gson with a result string and the treble and bass values as doubles, matching the
 * keys that ToneControlPayload sends.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ToneControlResponse {

    @SerializedName("result")
    @Expose
    private String result;
    /**
     * Primitive doubles, so a reply missing treble or bass leaves the field at 0.0, which cannot
     * be told apart from a real zero. A JSON integer such as 3 is read as 3.0.
     */
    @SerializedName("treble")
    @Expose
    private double treble;
    @SerializedName("bass")
    @Expose
    private double bass;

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
     *     The treble
     */
    public double getTreble() {
        return treble;
    }

    /**
     * 
     * @param treble
     *     The treble
     */
    public void setTreble(double treble) {
        this.treble = treble;
    }

    /**
     * 
     * @return
     *     The bass
     */
    public double getBass() {
        return bass;
    }

    /**
     * 
     * @param bass
     *     The bass
     */
    public void setBass(double bass) {
        this.bass = bass;
    }

}
