/*
 * Has no fields, so Gson writes an instance as an empty JSON object.
 */
package com.quavorio.soundsteer.sl.models;

public class PresetsPayload {

}
