/*
 * Groups six short values and the int Ppos into one record, all starting at zero.
 */
package com.telnevex.lib.codec.g723_1;

public class SFSDEF {

    public short   AcLg = 0;
    public short   AcGn = 0;
    public short   Mamp = 0;
    public short   Grid = 0;
    public short   Tran = 0;
    public short   Pamp = 0;
    public int     Ppos = 0;



}
