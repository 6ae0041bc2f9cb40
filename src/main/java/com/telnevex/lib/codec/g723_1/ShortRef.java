/*
 * Wraps one mutable short, zero unless given, so a method can return a changed value through its
 * argument.
 */
package com.telnevex.lib.codec.g723_1;

public class ShortRef {
    public short shortVal = 0;

    public ShortRef(){
        shortVal = 0;
    }

    public ShortRef(short s){
    	shortVal = s;
    }


}
