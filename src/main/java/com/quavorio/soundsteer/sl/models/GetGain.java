package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

/**
 * Left and right values of the sweet spot reply, kept so the sweet spot saved in a preset is whole.
 */
public class GetGain {
    @SerializedName("left")
    private double left;
    @SerializedName("right")
    private double right;
}
