/*
 * Maps quarter-turn orientations to the codes 0 to 3, with None carrying -1; create turns a code
 * back into a constant, and the stepping methods do arithmetic on codes modulo 4 and go back
 * through create.
 */
package com.belmevia.lib.android.friendcaller.common;

public enum Rotation {
    None(-1), Rotation_0(0), Rotation_90(1), Rotation_180(2), Rotation_270(3);

    /**
     * Any code outside 0 to 3, such as -1, a negative number or 4 and above, yields None rather
     * than throwing.
     */
    public static Rotation create(int rotation){
        switch(rotation){
        case 0:
            return Rotation_0;
        case 1:
            return Rotation_90;
        case 2:
            return Rotation_180;
        case 3:
            return Rotation_270;
        default: 
            return None;
        }
    }

    public int value(){
        return _value;
    }

    public boolean isPortrait(){
        return this == Rotation_0 || this == Rotation_180;
    }

    //--------------------------------------------------------------------
    // Private
    //--------------------------------------------------------------------
    private Rotation(int value){ _value = value; }
    private int _value;

    /**
     * Java's % keeps the sign, so Rotation_270 plus 1 gives 4 % 4 = 0, Rotation_0, while 0 plus -1
     * gives -1, None.
     */
    public Rotation rotate(int steps){
        return Rotation.create((_value + steps) % 4);
    }

    public Rotation clockwise(){
        return rotate(1);
    }

    /**
     * Rotating three steps forward stands for one step back; Rotation_0 gives 3, Rotation_270.
     */
    public Rotation counterClockwise(){
        return rotate(4 - 1);
    }
}
