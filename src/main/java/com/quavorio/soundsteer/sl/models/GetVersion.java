/*
 * Holds a version reply that Gson reads from JSON, with the keys result, firmware, dsp, build_info
 * and comment each mapped to a String field. Each field has a getter, a setter and a with-method.
 * The with-method sets the value and returns the same object so calls can be chained.
 * VersionReponse maps the same five keys.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetVersion {

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("firmware")
    @Expose
    private String firmware;
    @SerializedName("dsp")
    @Expose
    private String dsp;
    /**
     * The JSON key uses an underscore, so the annotation is what links build_info to the
     * camel-case field.
     */
    @SerializedName("build_info")
    @Expose
    private String buildInfo;
    @SerializedName("comment")
    @Expose
    private String comment;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns this rather than a copy, so new GetVersion().withResult(a).withDsp(b) fills two
     * fields of one object.
     */
    public GetVersion withResult(String result) {
        this.result = result;
        return this;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public GetVersion withFirmware(String firmware) {
        this.firmware = firmware;
        return this;
    }

    public String getDsp() {
        return dsp;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    public GetVersion withDsp(String dsp) {
        this.dsp = dsp;
        return this;
    }

    public String getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(String buildInfo) {
        this.buildInfo = buildInfo;
    }

    public GetVersion withBuildInfo(String buildInfo) {
        this.buildInfo = buildInfo;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public GetVersion withComment(String comment) {
        this.comment = comment;
        return this;
    }

}
