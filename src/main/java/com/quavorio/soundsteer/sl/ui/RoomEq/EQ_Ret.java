/*
 * Holds a count and an EQ_t array; the constructor sets neither.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

public class EQ_Ret {
    int numOfObj;
    EQ_t[] eqArr;
    public EQ_Ret() {

    }
}
