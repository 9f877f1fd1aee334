/*
 * Reply read by Gson with a result string and the value under the key standbystatus, both kept as
 * text. Each field has a setter and a with-method. The with-method assigns and returns this, so
 * new SpeakerStandByStatus().withResult(r).withStandbystatus(s) fills both fields of one object.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpeakerStandByStatus {

    @SerializedName("result")
    @Expose
    private String result;
    /**
     * Kept as a String, and no set of allowed values is checked here.
     */
    @SerializedName("standbystatus")
    @Expose
    private String standbystatus;

    /**
     * @return The result
     */
    public String getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(String result) {
        this.result = result;
    }

    public SpeakerStandByStatus withResult(String result) {
        this.result = result;
        return this;
    }

    /**
     * @return The standbystatus
     */
    public String getStandbystatus() {
        return standbystatus;
    }

    /**
     * @param standbystatus The standbystatus
     */
    public void setStandbystatus(String standbystatus) {
        this.standbystatus = standbystatus;
    }

    public SpeakerStandByStatus withStandbystatus(String standbystatus) {
        this.standbystatus = standbystatus;
        return this;
    }

}
