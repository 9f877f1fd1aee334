/*
 * Request body with treble and bass as doubles under the keys treble and bass, both set by the
 * constructor.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ToneControlPayload {

    @SerializedName("treble")
    @Expose
    private double treble;
    @SerializedName("bass")
    @Expose
    private double bass;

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

    /**
     * Both fields are primitive, so both are always written. With Gson, new
     * ToneControlPayload(1.5, -2) writes {"treble":1.5,"bass":-2.0}, since the int -2 widens to a
     * double.
     */
    public ToneControlPayload(double treble, double bass) {
        super();
        this.treble = treble;
        this.bass = bass;
    }



}
