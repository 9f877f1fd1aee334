/*
 * Gson request body that pairs a beam number with a mute flag under the JSON keys beam and mute;
 * setBeamMute in GetPutMethodWithRetofit sends one to both speakers.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class BeamMutePayload {
    @SerializedName("beam")
    private Integer mBeam;
    @SerializedName("mute")
    private Boolean mMute;

    public BeamMutePayload(Integer mBeam, Boolean mMute) {
        this.mBeam = mBeam;
        this.mMute = mMute;
    }

    public Integer getBeam() {
        return mBeam;
    }

    public Boolean getMute() {
        return mMute;
    }

    public void setBeam(Integer beam) {
        this.mBeam = beam;
    }

    public void setMute(Boolean mute) {
        this.mMute = mute;
    }
}
