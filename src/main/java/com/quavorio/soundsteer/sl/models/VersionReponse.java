/*
 * Reply read by Gson with five strings under result, firmware, dsp, build_info and comment, the
 * same keys GetVersion maps. Some field names differ from the keys: build_info is read through
 * getBuild and setBuild, and comment is kept in mExtraInfo.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class VersionReponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("firmware")
    private String mfirmware;
    @SerializedName("dsp")
    private String mDsp;
    @SerializedName("build_info")
    private String mBuild;
    /**
     * Stored under a different name from its key; getComment and setComment are its only
     * accessors.
     */
    @SerializedName("comment")
    private String mExtraInfo;

    public String getResult() {
        return mResult;
    }

    public String getFirmware() {
        return mfirmware;
    }

    public String getDsp() {
        return mDsp;
    }

    public String getBuild() {
        return mBuild;
    }

    public String getComment() {
        return mExtraInfo;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public void setFirmware(String firmware) {
        this.mfirmware = firmware;
    }

    public void setDsp(String dsp) {
        this.mDsp = dsp;
    }

    public void setBuild(String build) {
        this.mBuild = build;
    }

    public void setComment(String comment) {
        this.mExtraInfo = comment;
    }
}
