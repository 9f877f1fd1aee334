/*
 * Gson request body that serialises the given name as {"name": value}.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class SpeakerNamePayload {
    @SerializedName("name")
    private String mName;

    public SpeakerNamePayload(String name) {
        this.mName = name;
    }
}
