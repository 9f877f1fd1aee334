package com.quavorio.soundsteer.sl.models;

/**
 * Gson writes an instance of this class as an empty object {}.
 */
public class RebootPayload {

    //no field to be send for reboot payloads
}
