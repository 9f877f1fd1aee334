package com.quavorio.soundsteer.sl.models;

/**
 * WIFI reset payload
 */
public class WifiResetPayload {

}
