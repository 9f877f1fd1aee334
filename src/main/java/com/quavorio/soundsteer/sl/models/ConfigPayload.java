package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.SerializedName;

public class ConfigPayload {
    /**
     * Sent as {"channel": "left"} or {"channel": "right"}.
     */
    @SerializedName("channel")
    private String mChannel;

    public ConfigPayload(String channel) {
        this.mChannel = channel;
    }
}
