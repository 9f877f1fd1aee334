/*
 * Holds two public static double arrays of 16384 elements each.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

public class MyArrayValues {

    public static double[] url = new double[16384];
    public static double[] url_result = new double[16384];

}
