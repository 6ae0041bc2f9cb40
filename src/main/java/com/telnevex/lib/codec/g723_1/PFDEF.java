/*
 * Groups three short values, Indx, Gain and ScGn, each starting at zero.
 */
package com.telnevex.lib.codec.g723_1;

public class PFDEF {
	
    public short   Indx = 0;
    public short   Gain = 0;
    public short   ScGn = 0;

}
