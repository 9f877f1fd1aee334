/*
 * Has no fields, so Gson skips every key when reading a reply into it.
 */
package com.quavorio.soundsteer.sl.models;

public class PresetsResponse {

}
