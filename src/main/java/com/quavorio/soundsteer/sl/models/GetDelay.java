/*
 * Gson model that holds left and right delay values as doubles, with plain setters and chaining
 * with methods.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetDelay {

    @SerializedName("left")
    @Expose
    private double left;
    @SerializedName("right")
    @Expose
    private double right;

    /**
     * 
     * @return
     *     The left
     */
    public double getLeft() {
        return left;
    }

    /**
     * 
     * @param left
     *     The left
     */
    public void setLeft(int left) {
        // The int argument widens to double, so setLeft and withLeft store only whole values; Gson
        // and setRight can store fractions.
        this.left = left;
    }

    public GetDelay withLeft(int left) {
        this.left = left;
        return this;
    }

    /**
     * 
     * @return
     *     The right
     */
    public double getRight() {
        return right;
    }

    /**
     * 
     * @param right
     *     The right
     */
    public void setRight(double right) {
        this.right = right;
    }

    public GetDelay withRight(double right) {
        this.right = right;
        return this;
    }

}
