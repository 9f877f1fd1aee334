package com.quavorio.soundsteer.sl;

import android.app.Application;

/**
 * The application. IS_BYPASS sends the splash screen straight to the system update; IS_DEBUG lets
 * setup show its progress messages and pick the speakers by hand.
 */
public class SoundSteerApp extends Application {
    public static boolean IS_BYPASS = false;
    public static boolean IS_DEBUG = false;
}
