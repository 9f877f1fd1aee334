/*
 * Holds two DistanceResult values, one for the left and one for the right, set together by the
 * constructor or replaced one at a time through the setters. It has no JSON annotations and checks
 * nothing, so either side may be null.
 */
package com.quavorio.soundsteer.sl.models;

public class Distance {
    private DistanceResult distanceResultLeft;
    private DistanceResult distanceResultRight;

    public Distance(DistanceResult distanceResultLeft, DistanceResult distanceResultRight){
        this.distanceResultLeft = distanceResultLeft;
        this.distanceResultRight = distanceResultRight;
    }

    public DistanceResult getDistanceResultLeft() {
        return distanceResultLeft;
    }

    public void setDistanceResultLeft(DistanceResult distanceResultLeft) {
        this.distanceResultLeft = distanceResultLeft;
    }

    public DistanceResult getDistanceResultRight() {
        return distanceResultRight;
    }

    public void setDistanceResultRight(DistanceResult distanceResultRight) {
        this.distanceResultRight = distanceResultRight;
    }
}
