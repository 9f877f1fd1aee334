/*
 * Gson model for a beam-width reply made of a result string and an integer width. Each with method
 * sets its field and returns the same object, so calls can be chained.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBeamwidth {

    @SerializedName("result")
    @Expose
    private String result;
    /**
     * width is a primitive int, so a reply without this key leaves 0 rather than null.
     */
    @SerializedName("width")
    @Expose
    private int width;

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

    public GetBeamwidth withResult(String result) {
        this.result = result;
        return this;
    }

    /**
     * 
     * @return
     *     The width
     */
    public int getWidth() {
        return width;
    }

    /**
     * 
     * @param width
     *     The width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public GetBeamwidth withWidth(int width) {
        this.width = width;
        return this;
    }

}
