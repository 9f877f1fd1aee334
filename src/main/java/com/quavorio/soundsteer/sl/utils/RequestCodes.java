/*
 * Holds activity request codes and two mutable static flags shared across the whole process.
 */
package com.quavorio.soundsteer.sl.utils;

public class RequestCodes {

    /**
     * These flags are not final, so any class can set or clear them.
     */
    public static boolean REQUEST_TO_SHOW_WIFI_REQUIRED_ACTIVITY =false;
    public static boolean REQUEST_RESET_SWEETSPOT =false;
    public static final int REQUEST_CHECK_SETTINGS = 1;
    public static final int REQUEST_ENABLE_WIFI = 91;
    public static final int REQUEST_ENABLE_BT = 92;

    public static final String SEND_RECEIVE_DATA = "send_data";


}
