/*
 * Gson model of a full beam reply: a result string, nested direction, delay and gain objects, and
 * an appData string. Every field has a plain setter and a with method that sets it and returns
 * this, so a whole object can be filled in one chained expression.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTotalBeam {

    @SerializedName("result")
    @Expose
    private String result;
    /**
     * direction, delay and gain are nested JSON objects; each stays null when its key is absent
     * from the reply.
     */
    @SerializedName("direction")
    @Expose
    private GetDirection direction;
    /**
     * Maps the nested delay object onto GetDelay, which keeps its left and right values as
     * doubles.
     */
    @SerializedName("delay")
    @Expose
    private GetDelay delay;
    @SerializedName("gain")
    @Expose
    private GetGain gain;
    /**
     * Kept as a plain string, so a JSON object or array under appData fails to parse rather than
     * being read as nested data.
     */
    @SerializedName("appData")
    @Expose
    private String appData;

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

    public GetTotalBeam withResult(String result) {
        this.result = result;
        return this;
    }

    /**
     * 
     * @return
     *     The direction
     */
    public GetDirection getDirection() {
        return direction;
    }

    /**
     * 
     * @param direction
     *     The direction
     */
    public void setDirection(GetDirection direction) {
        this.direction = direction;
    }

    public GetTotalBeam withDirection(GetDirection direction) {
        this.direction = direction;
        return this;
    }

    /**
     * 
     * @return
     *     The delay
     */
    public GetDelay getDelay() {
        return delay;
    }

    /**
     * 
     * @param delay
     *     The delay
     */
    public void setDelay(GetDelay delay) {
        this.delay = delay;
    }

    public GetTotalBeam withDelay(GetDelay delay) {
        this.delay = delay;
        return this;
    }

    /**
     * 
     * @return
     *     The gain
     */
    public GetGain getGain() {
        return gain;
    }

    /**
     * 
     * @param gain
     *     The gain
     */
    public void setGain(GetGain gain) {
        this.gain = gain;
    }

    public GetTotalBeam withGain(GetGain gain) {
        this.gain = gain;
        return this;
    }

    /**
     * 
     * @return
     *     The appData
     */
    public String getAppData() {
        return appData;
    }

    /**
     * 
     * @param appData
     *     The appData
     */
    public void setAppData(String appData) {
        this.appData = appData;
    }

    public GetTotalBeam withAppData(String appData) {
        this.appData = appData;
        return this;
    }

}
