/*
 * Keeps a short history of worst-case error estimates in globals.CodStat.Err and tests it against
 * a threshold. Each Update_Err call scales one or two older entries by a gain-table value chosen
 * with AcGn, adds Err0, shifts the history two slots down, and stores two new values. Test_Err
 * takes the largest entry over a lag range. It returns a nonzero margin only if that maximum is at
 * or below ThreshErr and CodStat.SinDet is not negative.
 */
package com.telnevex.lib.codec.g723_1;

public class Tame {
	
	private Globals globals;
	
	public Tame(Globals g) {
		this.globals = g;
	}

	void Update_Err(short Olp,short AcLg,short AcGn)
    {
        short beta, iz, Lag, ind;
        short[] ptr_tab;
        int   Worst0, Worst1;
        int L_temp;
        int TmpErr;


        // Lag is Olp less Pstep plus AcLg. The table is tabgain85 only at Rate63 with Olp below
        // SubFrLen-2; otherwise it is tabgain170.
        Lag = (short) (Olp - (short)Defs.Pstep + AcLg);

        ptr_tab = Defs.tables.tabgain85;
        if (globals.WrkRate==Crate.Rate63) {
          if (Olp >= (short)(Defs.SubFrLen-2)) ptr_tab = Defs.tables.tabgain170;
        }
        else
          ptr_tab = Defs.tables.tabgain170;

        beta = ptr_tab[0+AcGn];

        // A lag of at most half a subframe uses only the newest entry, and both new estimates are
        // equal.
        if (Lag <= (Defs.SubFrLen/2)) {
          TmpErr = globals.basop.L_mls(globals.CodStat.Err[0], beta);
          TmpErr = globals.basop.L_shl(TmpErr, (short)2);
          Worst0 = globals.basop.L_add(Defs.Err0, TmpErr);

          Worst1 = Worst0;
        }
        else {
          // Multiplying by 1092 divides by about 30 (1092/32768) to find the history slot. temp2
          // is (iz+1)·30 built from shifts, so the test asks whether Lag starts the next slot
          // exactly; e.g. Lag 75 gives iz 2 and temp2 90, and the unequal branch reads Err[0..2].
          iz = globals.basop.mult(Lag, (short)1092);

          short temp1 = globals.basop.add(iz, (short)1);
          short temp2 = globals.basop.sub(globals.basop.shl(temp1, (short)5),globals.basop.shl(temp1, (short)1));

          if (temp2 != Lag) {
            // With iz 1, both estimates take the larger of the values from Err[0] and Err[1].
            if (iz == 1) {
              TmpErr = globals.basop.L_mls(globals.CodStat.Err[0], beta);
              TmpErr = globals.basop.L_shl(TmpErr, (short)2);
              Worst0 = globals.basop.L_add(Defs.Err0, TmpErr);

              TmpErr = globals.basop.L_mls(globals.CodStat.Err[1], beta);
              TmpErr = globals.basop.L_shl(TmpErr, (short)2);
              Worst1 = globals.basop.L_add(Defs.Err0, TmpErr);

              if (Worst0 > Worst1) Worst1 = Worst0;
              else                 Worst0 = Worst1;
            }
            else {
              TmpErr = globals.basop.L_mls(globals.CodStat.Err[iz-2], beta);
              TmpErr = globals.basop.L_shl(TmpErr, (short)2);
              Worst0 = globals.basop.L_add(Defs.Err0, TmpErr);

              L_temp = globals.basop.L_mls(globals.CodStat.Err[iz-1], beta);
              L_temp = globals.basop.L_shl(L_temp, (short)2);
              L_temp = globals.basop.L_add(Defs.Err0, L_temp);

              // The middle entry's value raises either estimate it exceeds.
              if (L_temp > Worst0) Worst0 = L_temp;

              TmpErr = globals.basop.L_mls(globals.CodStat.Err[iz], beta);
              TmpErr = globals.basop.L_shl(TmpErr, (short)2);
              Worst1 = globals.basop.L_add(Defs.Err0, TmpErr);

              if (L_temp > Worst1) Worst1 = L_temp;
            }
          }
          else {
            TmpErr = globals.basop.L_mls(globals.CodStat.Err[iz-1], beta);
            TmpErr = globals.basop.L_shl(TmpErr, (short)2);
            Worst0 = globals.basop.L_add(Defs.Err0, TmpErr);

            TmpErr = globals.basop.L_mls(globals.CodStat.Err[iz], beta);
            TmpErr =          globals.basop.L_shl(TmpErr, (short)2);
            Worst1 = globals.basop.L_add(Defs.Err0, TmpErr);
          }
        }

        // Shifts Err down two slots, dropping the old entries at 3 and 4, then stores Worst0 at 0
        // and Worst1 at 1.
        for (ind=4; ind>=2; ind--) globals.CodStat.Err[ind] = globals.CodStat.Err[ind-2];
        globals.CodStat.Err[0] = Worst0;
        globals.CodStat.Err[1] = Worst1;


    }

    /**
     * The range runs from Lag1 minus a subframe up to Lag2, each widened by half of ClPitchOrd,
     * and both ends map to slots with the same 1092 scaling. On success the result is ThreshErr
     * minus the maximum, shifted right by DEC and cut to 16 bits; otherwise it is 0.
     */
    short Test_Err(short Lag1,short Lag2)

    {
        short l1p, l2p, i, i2m;
        int i1, i2;
        short i2p;
        int  Err_max;
        int L_temp;

         i2 = Lag2+Defs.ClPitchOrd/2;
         l2p = globals.basop.mult((short)i2, (short)1092);

         i1 = -Defs.SubFrLen+1+Lag1-Defs.ClPitchOrd/2;
         // A start at or below zero is clamped to 1, which maps to slot 0.
         if (i1 <=0 ) i1 = 1;
         l1p = globals.basop.mult((short)i1, (short)1092);

         Err_max = -1;
         i2m = l2p;
         for (i=i2m; i>=l1p; i--) {
           L_temp = globals.basop.L_sub(globals.CodStat.Err[i], Err_max);
           if (L_temp > 0) Err_max = globals.CodStat.Err[i];
         }

         L_temp = globals.basop.L_sub(Err_max, Defs.ThreshErr);
         // & on two booleans evaluates both sides, giving the same result as &&.
         if ((L_temp<=0)&(globals.CodStat.SinDet>=0))
         {
            L_temp = globals.basop.L_negate(L_temp);
            L_temp = globals.basop.L_shr   (L_temp, Defs.DEC);
            i2p = globals.basop.extract_l(L_temp);
         }
          else i2p = 0;



        return i2p;

    }
}
