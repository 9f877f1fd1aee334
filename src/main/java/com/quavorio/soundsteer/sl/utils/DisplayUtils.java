package com.quavorio.soundsteer.sl.utils;

public class DisplayUtils {
    /**
     * Convert String value.
     *
     * @param currentPlayDeviceName
     * @return "L" for "left" (any case), otherwise "R"
     */
    public static String getSpeakerDisplayPlayText(String currentPlayDeviceName) {
        // A null name throws. Anything other than "left" in any case, including an empty string,
        // gives "R".
        if (currentPlayDeviceName.equalsIgnoreCase("left")) {
            return "L";
        } else {
            return "R";
        }
    }
}
