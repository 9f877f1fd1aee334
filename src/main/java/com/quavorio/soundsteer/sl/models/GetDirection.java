package com.quavorio.soundsteer.sl.models;

/**
 * Nested object of the sweet-spot reply; its keys are not read.
 */
public class GetDirection {
}
