/*
 * Gson model of a speaker's reply to a beam-mute update: result, beam and mute.
 * GetPutMethodWithRetofit counts a reply as successful only when result equals OK, ignoring case.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class BeamMuteReponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("beam")
    private Integer mBeam;
    @SerializedName("mute")
    private Boolean mMute;


    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public Integer getBeam() {
        return mBeam;
    }

    public void setBeam(Integer mBeam) {
        this.mBeam = mBeam;
    }

    public Boolean getMute() {
        return mMute;
    }

    public void setMute(Boolean mMute) {
        this.mMute = mMute;
    }
}
