/*
 * Mutable holder with four scalar fields that the constructor sets to zero, and two short arrays,
 * Ploc and Pamp, each of length Defs.MaxPulseNum, which Java initialises to zeros.
 */
package com.telnevex.lib.codec.g723_1;

/**
* state variables for the best pulse search.
*/
public class BESTDEF
{
    public int MaxErr;
    public short GridId;
    public short MampId;
    public short UseTrn;
    public short[] Ploc = new short[Defs.MaxPulseNum];
    public short[] Pamp = new short[Defs.MaxPulseNum];

    //--- Constructor
    public BESTDEF()
    {
        MaxErr = 0;
        GridId = 0;
        MampId = 0;
        UseTrn = 0;
    }

}
