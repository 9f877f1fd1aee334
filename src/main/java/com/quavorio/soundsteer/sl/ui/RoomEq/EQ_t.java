/*
 * Plain public holder of nine doubles, g, fc and Q for indices 1 to 3, all defaulting to zero.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

public class EQ_t {
    public double g1;
    public double g2;
    public double g3;
    public double fc1;
    public double fc2;
    public double fc3;
    public double	Q1;
    public double	Q2;
    public double	Q3;

    public EQ_t() {

    }
}
