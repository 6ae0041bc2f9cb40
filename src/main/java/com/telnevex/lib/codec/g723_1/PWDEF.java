/*
 * Groups two short values, Indx and Gain, each starting at zero.
 */
package com.telnevex.lib.codec.g723_1;

public class PWDEF {

    public short   Indx = 0;
    public short   Gain = 0;

}
