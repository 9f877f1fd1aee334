package com.quavorio.soundsteer.sl.models;

/**
 * A speaker found by network service discovery, saved as JSON under "left" or "right". The port is
 * kept as text.
 */
public class ServiceInfo {
    private String name;
    private String host;
    private String port;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setType(String type) {
        this.type = type;
    }
}
