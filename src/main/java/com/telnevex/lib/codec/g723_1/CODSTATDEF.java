/*
 * Mutable holder for the coder state. The constructor zeroes its three scalars. Every array is
 * sized from Defs constants and starts as zeros by Java default, so a fresh instance carries no
 * history.
 */
package com.telnevex.lib.codec.g723_1;

/**
* state variables for the coder function.
*/
public class CODSTATDEF
{
    public short HpfZdl;
    public int HpfPdl;
    public short SinDet;
    public short[] PrevLsp = new short[Defs.LpcOrder];
    public short[] PrevWgt = new short[Defs.PitchMax];
    public short[] PrevErr = new short[Defs.PitchMax];
    public short[] PrevExc = new short[Defs.PitchMax];
    /**
     * Sized Defs.LpcFrame minus Defs.SubFrLen, so it is one subframe shorter than a frame.
     */
    public short[] PrevDat = new short[Defs.LpcFrame - Defs.SubFrLen];
    public short[] WghtFirDl = new short[Defs.LpcOrder];
    public short[] WghtIirDl = new short[Defs.LpcOrder];
    public short[] RingFirDl = new short[Defs.LpcOrder];
    public short[] RingIirDl = new short[Defs.LpcOrder];
    public int[] Err = new int[Defs.SizErr];

    public CODSTATDEF()
    {
        HpfZdl = 0;
        HpfPdl = 0;
        SinDet = 0;
    }
}
