package com.quavorio.soundsteer.sl.models;

/**
 * Reply of a speaker request whose keys the app does not read.
 */
public class GetLRChannel {
}
