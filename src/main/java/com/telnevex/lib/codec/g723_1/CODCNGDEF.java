/*
 * Mutable holder for the comfort noise generator state. The constructor zeroes the scalar fields.
 * The short arrays take their sizes from Defs constants and start as zeros by Java default, so a
 * new instance starts fully cleared.
 */
package com.telnevex.lib.codec.g723_1;

/**
* comfort noise generator state variables.
*/

public class CODCNGDEF
{
    public short CurGain;
    public short PastFtyp;
    public short[] Acf = new short[Defs.SizAcf];
    public short[] ShAcf = new short[Defs.NbAvAcf + 1];
    public short[] LspSid = new short[Defs.LpcOrder];
    public short[] SidLpc = new short[Defs.LpcOrder];
    public short[] RC = new short[Defs.LpcOrderP1];
    public short ShRC;
    public short[] Ener = new short[Defs.NbAvGain];
    public short NbEner;
    public short IRef;
    public short SidGain;
    public short RandSeed;

    //--- Constructor
	public CODCNGDEF()
    {
        CurGain = 0;
        PastFtyp = 0;
        ShRC = 0;
        NbEner = 0;
        IRef = 0;
        SidGain = 0;
        RandSeed = 0;
    }
}
