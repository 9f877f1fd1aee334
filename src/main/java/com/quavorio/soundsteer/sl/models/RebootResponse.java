package com.quavorio.soundsteer.sl.models;

/**
 * Reboot response
 */

public class RebootResponse {

}
