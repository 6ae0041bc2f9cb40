/*
 * Converts filter coefficients to LSP vectors and back in fixed point. It also quantizes, decodes
 * and interpolates those vectors, doing every arithmetic step through the shared globals.basop
 * operators. For encoding, AtoLsp turns Lpc into a vector. Lsp_Qnt then weights it and removes the
 * LspDcTable offset and a scaled prediction from the previous vector, and Lsp_Svq searches each
 * band's codebook and packs the winning indices into one int. For decoding, Lsp_Inq rebuilds a
 * vector from those indices and the previous vector. Lsp_Int blends previous and current vectors
 * per subframe and has LsptoA convert each blend in place.
 */
package com.telnevex.lib.codec.g723_1;

public class Lsp {
	
	/**
	 * Supplies the basic fixed-point operators (basop) used for every arithmetic step below.
	 */
	private Globals globals;
	
    public Lsp(Globals g) {
		this.globals = g;
	}
    
	/**
	 * Writes the LSP vector for the Lpc coefficients at LpcOff into LspVect at LspVectOff. LspVect
	 * also holds the bandwidth-expanded coefficients as scratch, so it is overwritten from the
	 * first step. If the search finds fewer than LpcOrder sign changes, the result is replaced by
	 * a copy of PrevLsp from PrevLspOff.
	 */
	void AtoLsp(short[] LspVect,int LspVectOff,short[] Lpc,int LpcOff,
		    short[] PrevLsp,int PrevLspOff)
    {
        int[] Lpq = new int[Defs.LpcOrder+2];
        short Exp;
        int k, Acc0, Acc1, CurrVal, PrevVal;
        short LspCnt;
        int i, j;
        short[] Spq = new short[Defs.LpcOrder+2];


        // Each coefficient is scaled with rounding by its BandExpTable entry before the polynomial
        // build reads it.
        for (i=0; i<Defs.LpcOrder; i++)
          LspVect[i+LspVectOff] = globals.basop.mult_r(Lpc[i+LpcOff], Defs.tables.BandExpTable[i]);

        // Both polynomials start from the same leading coefficient. Even slots of Lpq hold one
        // polynomial and odd slots the other, so step i writes slots 2i+2 and 2i+3.
        Lpq[1] = 0x02000000;
        Lpq[0] = 0x02000000;

        // Each step pairs coefficient i with its mirror LpcOrder-1-i, both moved to the high half
        // and shifted right by 4. The even polynomial gets minus its previous term minus both; the
        // odd one gets its previous term minus the first plus the mirror.
        for (i=0; i<Defs.LpcOrder/2; i++) {
          Acc0  = globals.basop.L_negate(Lpq[i*2+0]);
          Acc1  = globals.basop.L_deposit_h(LspVect[i+LspVectOff]);
          Acc1  = globals.basop.L_shr(Acc1, (short)4);
          Acc0  = globals.basop.L_sub(Acc0, Acc1);
          Acc1  = globals.basop.L_deposit_h(LspVect[Defs.LpcOrder-1-i+LspVectOff]);
          Acc1  = globals.basop.L_shr(Acc1, (short)4);
          Acc0  = globals.basop.L_sub(Acc0, Acc1);
          Lpq[i*2+2] = Acc0;

          Acc0  = Lpq[i*2+1];
          Acc1  = globals.basop.L_deposit_h(LspVect[i+LspVectOff]);
          Acc1  = globals.basop.L_shr(Acc1, (short)4);
          Acc0  = globals.basop.L_sub(Acc0, Acc1);
          Acc1  = globals.basop.L_deposit_h(LspVect[Defs.LpcOrder-1-i+LspVectOff]);
          Acc1  = globals.basop.L_shr(Acc1, (short)4);
          Acc0  = globals.basop.L_add(Acc0, Acc1);
          Lpq[i*2+3] = Acc0;
        }

        Lpq[Defs.LpcOrder+0] = globals.basop.L_shr(Lpq[Defs.LpcOrder+0], (short)1);
        Lpq[Defs.LpcOrder+1] = globals.basop.L_shr(Lpq[Defs.LpcOrder+1], (short)1);


        // The largest magnitude sets one norm_l shift for all terms, so every term fits the 16-bit
        // Spq without overflow while keeping as many bits as possible.
        Acc1 = globals.basop.L_abs(Lpq[0]); //Absolute maximum of Lpq
        for (i=1; i<Defs.LpcOrder + 2; i++) {
          Acc0 = globals.basop.L_abs(Lpq[i]);
          if (Acc0 > Acc1) Acc1 = Acc0;
        }

        Exp = globals.basop.norm_l(Acc1);

        for (i=0; i<Defs.LpcOrder + 2; i++) {
          Acc0 = globals.basop.L_shl(Lpq[i], Exp);
          Spq[i] = globals.basop.round(Acc0);
        }

        // k picks the polynomial being evaluated (0 even slots, 1 odd slots). PrevVal starts as
        // the sum of the even slots times CosineTable[0], which is the even polynomial at grid
        // point 0.
        LspCnt = 0;
        k = 0;
        PrevVal = 0;
        for (j=0; j<=Defs.LpcOrder/2; j++) {
          PrevVal = globals.basop.L_mac(PrevVal, Spq[j*2], Tab_lbc.CosineTable[0]);
        }
        // Only the first half of the cosine table is scanned. At point i the polynomial is summed
        // as each term times CosineTable[(i*j) mod size], which evaluates its cosine series at
        // that angle.
        for (i=1; i<Defs.CosineTableSize/2; i++) {
          CurrVal = 0;
          for (j=0; j<=Defs.LpcOrder/2; j++) {
            CurrVal = globals.basop.L_mac(CurrVal,
                                  Spq[Defs.LpcOrder-j*2+k],
                                  Tab_lbc.CosineTable[(i*j)%Defs.CosineTableSize]);
          }
          // The XOR of two ints is negative only when their signs differ, marking a root between
          // points i-1 and i.
          if ((CurrVal ^ PrevVal) < 0) {
            // The root's fraction past point i-1 comes from linear interpolation, |Prev| /
            // (|Curr|+|Prev|). Both values are normalized by the same shift so that the divisor
            // has its top bit set; e.g. Prev 3 and Curr -1 place the root about 0.75 of a step
            // along.
            Acc0 = globals.basop.L_abs(CurrVal);
            Acc1 = globals.basop.L_abs(PrevVal);
            Acc0 = globals.basop.L_add(Acc0, Acc1);
            Exp  = globals.basop.norm_l(Acc0);
            Acc0 = globals.basop.L_shl(Acc0, Exp);
            Acc1 = globals.basop.L_shl(Acc1, Exp);
            
  		    Acc1 = globals.basop.L_shr(Acc1, (short)8);
		    if (Acc1 == 0x7fffff) System.out.println("Acc0 / Acc1 :"+Acc0+" / "+Acc1+" / "+CurrVal+" / "+PrevVal);
            LspVect[LspCnt+LspVectOff] = globals.basop.div_l(Acc1, globals.basop.extract_h(Acc0));
           
            // Adds the grid index i-1 shifted left by 7, so the upper bits of each result hold the
            // grid point and the low 7 bits the fraction. LsptoA splits values the same way.
            Exp = globals.basop.shl((short)(i-1), (short)7);
            LspVect[LspCnt+LspVectOff] = globals.basop.add(LspVect[LspCnt+LspVectOff], Exp);
            LspCnt++;
            if (LspCnt == Defs.LpcOrder) break;
            // After a root the search switches to the other polynomial and recomputes CurrVal at
            // the same point i for it. This keeps the next sign test between two values of one
            // polynomial.
            k ^= 1;

            CurrVal = 0;
            for (j=0; j<=Defs.LpcOrder/2; j++) {
              CurrVal = globals.basop.L_mac(CurrVal,
                                    Spq[Defs.LpcOrder-j*2+k],
                                    Tab_lbc.CosineTable[(i*j)%Defs.CosineTableSize]);
            }
          }
          PrevVal = CurrVal;
        }

        // An incomplete root set falls back to an unchanged copy of PrevLsp.
        if (LspCnt != Defs.LpcOrder) {
          for (j=0; j<Defs.LpcOrder; j++) LspVect[j+LspVectOff] = PrevLsp[j+PrevLspOff];
        }
    }

    /**
     * Returns the packed codebook indices for CurrLsp. CurrLsp is overwritten with the residual
     * that Lsp_Svq searches, while PrevLsp is changed and then given its offset back. Both arrays
     * are read from index 0.
     */
    int Lsp_Qnt(short[] CurrLsp,short[] PrevLsp)
    {
        short[] Wvect = new short[Defs.LpcOrder]; //Weighting vector
        short Tmp0, Tmp1;
        short Exp;
        int i;
        int Rez;


        // Each weight comes from the gap to the nearest neighbour. The two end entries have only
        // one neighbour; inner entries take the smaller of their two gaps.
        Wvect[0] = globals.basop.sub(CurrLsp[1], CurrLsp[0]);
        Wvect[Defs.LpcOrder-1] = globals.basop.sub(CurrLsp[Defs.LpcOrder-1], CurrLsp[Defs.LpcOrder-2]);

        for (i=1; i<(Defs.LpcOrder-1); i++) {
          Tmp0 = globals.basop.sub(CurrLsp[i+1], CurrLsp[i]);
          Tmp1 = globals.basop.sub(CurrLsp[i], CurrLsp[i-1]);
          if (Tmp0 > Tmp1) Wvect[i] = Tmp1;
            else Wvect[i] = Tmp0;
        }

        // A gap g above 32 gets weight 32/g from div_s (g 64 gives 16384, half of full scale). A
        // gap of 32 or less, including zero or negative, gets MAX_16, so div_s is only called with
        // a divisor larger than its numerator.
        Tmp0 = 32;
        for (i=0; i<Defs.LpcOrder; i++) {
          if (Wvect[i] > Tmp0) Wvect[i] = globals.basop.div_s(Tmp0, Wvect[i]);
            else Wvect[i] = Defs.MAX_16;
        }

        // All weights are shifted by the amount that normalizes the largest, which keeps their
        // ratios.
        Tmp0 = 0;
        for (i=0; i<Defs.LpcOrder; i++) if (Wvect[i] > Tmp0) Tmp0 = Wvect[i];
        Exp = globals.basop.norm_s(Tmp0);

        for (i=0; i<Defs.LpcOrder; i++) Wvect[i] = globals.basop.shl(Wvect[i], Exp);

        // Removes the fixed LspDcTable offset from both vectors. The current one then has PrevLsp
        // times LspPrd0 subtracted, leaving a prediction residual.
        for (i=0; i<Defs.LpcOrder; i++) {
          CurrLsp[i] = globals.basop.sub(CurrLsp[i], Defs.tables.LspDcTable[i]);
          PrevLsp[i] = globals.basop.sub(PrevLsp[i], Defs.tables.LspDcTable[i]);
        }

        for (i=0; i<Defs.LpcOrder; i++) {
          Tmp0 = globals.basop.mult_r(PrevLsp[i], Defs.LspPrd0);
          CurrLsp[i] = globals.basop.sub(CurrLsp[i], Tmp0);
        }

        // PrevLsp gets its offset back, so the caller's previous vector is left as it was before
        // the call.
        for (i=0; i<Defs.LpcOrder; i++) PrevLsp[i] = globals.basop.add(PrevLsp[i], Defs.tables.LspDcTable[i]);


        Rez = Lsp_Svq(CurrLsp, Wvect);

        return Rez;
    }

    /**
     * Finds, for each of the LspQntBands bands, the codebook entry best matching that slice of Tv
     * under weights Wvect. Indices are packed LspCbBits apiece, first band highest.
     * BandInfoTable[k] gives a band's start and length, and BandQntTable[k] stores LspCbSize
     * entries of that length back to back, so LspQntPnt advances by the length per entry.
     */
    int Lsp_Svq(short[] Tv,short[] Wvect)
    {
        short[] Tmp = new short[Defs.LpcOrder]; // Temporary buffer
        int Acc0;
        int Acc1;
        int Indx, i, j, k;
        int Rez;
        int LspQntPnt;

        Rez = 0;
        for (k=0; k<Defs.LspQntBands; k++) {
          // Acc1 starts at -1, so entry 0 is kept if no score exceeds -1.
          Acc1 = -1;     //LSP quantization loop is here
          Indx = 0;
          LspQntPnt = 0;
          for (i=0; i<Defs.LspCbSize; i++) {
            for (j=0; j<Defs.tables.BandInfoTable[k][1]; j++) {
              // The score is 2·Σ Tv·w·c − Σ c·w·c, with Tmp holding w·c. Maximizing it minimizes
              // the weighted error Σ w·(Tv−c)², because the Σ w·Tv² term is the same for every
              // entry.
              Tmp[j] = globals.basop.mult_r(Wvect[Defs.tables.BandInfoTable[k][0] + j],
                                     Defs.tables.BandQntTable[k][LspQntPnt + j]);
            }
            Acc0 = 0;
            for (j=0; j<Defs.tables.BandInfoTable[k][1]; j++) {
              Acc0 = globals.basop.L_mac(Acc0, Tv[Defs.tables.BandInfoTable[k][0] + j], Tmp[j]);
            }
            Acc0 = globals.basop.L_shl(Acc0, (short)1);
            for (j=0; j<Defs.tables.BandInfoTable[k][1]; j++) {
              Acc0 =
              globals.basop.L_msu(Acc0, Defs.tables.BandQntTable[k][LspQntPnt + j], Tmp[j]);
            }

            LspQntPnt += Defs.tables.BandInfoTable[k][1];
            // Strict greater-than keeps the lowest index among equal scores.
            if (Acc0 > Acc1) {
              Acc1 = Acc0;
              Indx = i;
            }
          }
          Rez = globals.basop.L_shl(Rez, (short)Defs.LspCbBits);
          Rez = globals.basop.L_add(Rez, Indx);
        }

        return Rez;
    }

    /**
     * Rebuilds Lsp1 from the packed indices in LspId and the previous vector. A nonzero Crc
     * discards LspId, uses index 0 in every band, predicts with LspPrd1 instead of LspPrd0, and
     * widens the minimum spacing from 256 to 512. PrevLsp is changed and restored. If the spacing
     * cannot be met, Lsp1 becomes a copy of PrevLsp.
     */
    void Lsp_Inq(short[] Lsp1,short[] PrevLsp,int LspId,short Crc)
    {
        short Tmp,Scon,Lprd;
        int i,j,LspQntPnt;
        int Test;



        //Test integrity of the received data
        Test = Defs.False;
        if (Crc == 0) {
          Scon = 256;
          Lprd = Defs.LspPrd0;
        }
        else {
          LspId = 0;
          Scon = 512;
          Lprd = Defs.LspPrd1;
        }


        // Indices come 8 bits at a time from the low end, so the last band is read first,
        // mirroring the packing in Lsp_Svq. Each entry starts at length × index in the band's
        // table; index 3 in a band of length 3 starts at 9.
        for (i=Defs.LspQntBands-1; i>=0; i--) {
            Tmp = (short) (LspId&0xFF);
            LspId >>= 8;
            LspQntPnt = 0;

          for (j=0; j<Defs.tables.BandInfoTable[i][1]; j++)
            Lsp1[Defs.tables.BandInfoTable[i][0] + j] = Defs.tables.BandQntTable[i][Defs.tables.BandInfoTable[i][1]*Tmp + LspQntPnt + j];
        }

        // Adds back the prediction, which is PrevLsp less its LspDcTable offset scaled by Lprd.
        // Both vectors then get the offset back.
        for (j=0; j<Defs.LpcOrder; j++) {
          PrevLsp[j] = globals.basop.sub(PrevLsp[j], Defs.tables.LspDcTable[j]);
        }

        for (j=0; j<Defs.LpcOrder; j++) {
          Tmp = globals.basop.mult_r(PrevLsp[j], Lprd);
          Lsp1[j] = globals.basop.add(Lsp1[j], Tmp);
        }

        for (j=0; j<Defs.LpcOrder; j++) {
          PrevLsp[j] = globals.basop.add(PrevLsp[j], Defs.tables.LspDcTable[j]);
          Lsp1[j] = globals.basop.add(Lsp1[j], Defs.tables.LspDcTable[j]);
        }

        // Up to LpcOrder passes enforce the limits. The first value is raised to at least 0x0180,
        // the last is capped at 0x7E00, and neighbours closer than Scon are pushed apart by half
        // the shortfall each. With Scon 256, values 1000 and 1100 fall short by 156, so they
        // become 922 and 1178.
        for (i=0; i<Defs.LpcOrder; i++) {
          if (Lsp1[0] < 0x0180) Lsp1[0] = 0x0180;
          if (Lsp1[Defs.LpcOrder - 1] > 0x7E00)
            Lsp1[Defs.LpcOrder - 1] = (short) 0x7E00;
          for (j=1; j<Defs.LpcOrder; j++) {
            Tmp = globals.basop.add(Scon, Lsp1[j-1]);
            Tmp = globals.basop.sub(Tmp, Lsp1[j]);
            if (Tmp > 0) {
              Tmp = globals.basop.shr(Tmp, (short)1);
              Lsp1[j-1] = globals.basop.sub(Lsp1[j-1], Tmp);
              Lsp1[j]   = globals.basop.add(Lsp1[j],   Tmp);
            }
          }

          // A pass ends the loop when every gap is at least Scon-4, which allows a slack of 4.
          Test = Defs.False;
          for (j=1; j<Defs.LpcOrder; j++) {
            Tmp = globals.basop.add(Lsp1[j-1], Scon);
            Tmp = globals.basop.sub(Tmp, (short)4);
            if (globals.basop.sub(Tmp, Lsp1[j]) > 0) Test = Defs.True;
          }

          if (Test == Defs.False) break;
        }

        if (Test == Defs.True) {
          for (j=0; j<Defs.LpcOrder; j++) Lsp1[j] = PrevLsp[j];
        }
    }

    /**
     * Fills QntLpc with one block of LpcOrder coefficients per subframe, each block starting
     * LpcOrder entries after the last. Each block blends PrevLsp and CurrLsp, moving further
     * toward CurrLsp with each subframe, and is converted in place by LsptoA.
     */
    void Lsp_Int(short[] QntLpc,short[] CurrLsp,short[] PrevLsp)
    {
        int Acc0;
        int i,j;
        short Dpnt, cnst;

        Dpnt = 0;
        // cnst is the negative step MIN_16/SubFrames. L_mac with it subtracts a share of PrevLsp
        // and L_msu adds the same share of CurrLsp, so subframe i gets Prev +
        // (i+1)/SubFrames·(Curr−Prev). With 4 subframes the weights on Curr would be 1/4, 1/2, 3/4
        // and 1.
        cnst = (short) (Defs.MIN_16/Defs.SubFrames);

        for (i=0; i<Defs.SubFrames; i++) {
          for (j=0; j<Defs.LpcOrder; j++) {
            Acc0 = globals.basop.L_deposit_h(PrevLsp[j]);
            Acc0 = globals.basop.L_mac(Acc0, cnst, PrevLsp[j]);
            Acc0 = globals.basop.L_msu(Acc0, cnst, CurrLsp[j]);
            QntLpc[Dpnt + j] = globals.basop.round(Acc0);
          }

          LsptoA(QntLpc,Dpnt);

          Dpnt = (short) (Defs.LpcOrder + Dpnt);
          cnst = globals.basop.add(cnst, (short) (Defs.MIN_16/Defs.SubFrames));
        }
    }

    /**
     * Converts the LpcOrder values at offset in place into filter coefficients. Each value first
     * becomes a negated cosine: the bits above the low 7 pick a CosineTable point, and the low 7
     * bits interpolate toward the next point. Polynomials P and Q are then built from the even and
     * odd cosines, and their sums and differences give the coefficients.
     */
    void LsptoA(short[] Lsp1,int offset) {
        int[] P = new int[Defs.LpcOrder/2+1];
        int[] Q = new int[Defs.LpcOrder/2+1];
        int Acc0, Acc1;
        short Tmp;
        int i, j;

        for (i=0; i<Defs.LpcOrder; i++) {
          j = globals.basop.shr (Lsp1[i+offset], (short)7);
          Acc0 = globals.basop.L_deposit_h(Tab_lbc.CosineTable[j]);
          Tmp  = globals.basop.sub(Tab_lbc.CosineTable[j+1],Tab_lbc.CosineTable[j]);
          // The fraction is (low 7 bits << 8) + 128, the midpoint of its step; low bits 64 give
          // 16512.
          Acc0 = globals.basop.L_mac (Acc0, Tmp, globals.basop.add(globals.basop.shl((short)(Lsp1[i+offset]&0x7F),(short)8),(short)128));
          Acc0 = globals.basop.L_shl (Acc0, (short)1);
          Lsp1[i+offset] = globals.basop.negate(globals.basop.round(Acc0));
        }

        // P starts from the factors for cosines 0 and 2, and Q from those for cosines 1 and 3.
        // Index 1 holds their sum and index 2 their product plus a constant, in the scaling set by
        // index 0.
        P[0] = 0x10000000;
        P[1] = globals.basop.L_mult (Lsp1[offset+0], (short)8192);
        P[1] = globals.basop.L_mac (P[1],Lsp1[offset+2], (short)8192);
        P[2] = globals.basop.L_mult (Lsp1[offset+0], Lsp1[offset+2]);
        P[2] = globals.basop.L_shr (P[2], (short)1);
        P[2] = globals.basop.L_add (P[2], 0x20000000);

        Q[0] = 0x10000000;
        Q[1] = globals.basop.L_mult (Lsp1[offset+1], (short)8192);
        Q[1] = globals.basop.L_mac (Q[1],Lsp1[offset+3], (short)8192);
        Q[2] = globals.basop.L_mult (Lsp1[offset+1], Lsp1[offset+3]);
        Q[2] = globals.basop.L_shr (Q[2], (short)1);
        Q[2] = globals.basop.L_add (Q[2], 0x20000000);

        // Each further pair multiplies one more factor into P and Q. The top coefficient is
        // written first and the inner loop runs downward, so every update reads values not yet
        // changed for this factor; the carried terms are halved.
        for (i=2; i<Defs.LpcOrder/2; i++) {
          Acc0 = P[i];
          Acc0 = globals.basop.L_mls (Acc0, Lsp1[i*2+0+offset]);
          Acc0 = globals.basop.L_add (Acc0, P[i-1]);
          P[i+1] = Acc0;

          Acc1 = Q[i];
          Acc1 = globals.basop.L_mls (Acc1, Lsp1[i*2+1+offset]);
          Acc1 = globals.basop.L_add (Acc1, Q[i-1]);
          Q[i+1] = Acc1;

          for (j=i; j>=2; j--) {
            Acc0 = P[j-1];
            Acc0 = globals.basop.L_mls (Acc0, Lsp1[i*2+0+offset]);
            Acc0 = globals.basop.L_add (Acc0, globals.basop.L_shr (P[j], (short)1));
            Acc0 = globals.basop.L_add (Acc0, globals.basop.L_shr (P[j-2], (short)1));
            P[j]   = Acc0;

            Acc1 = Q[j-1];
            Acc1 = globals.basop.L_mls (Acc1, Lsp1[i*2+1+offset]);
            Acc1 = globals.basop.L_add (Acc1, globals.basop.L_shr (Q[j], (short)1));
            Acc1 = globals.basop.L_add (Acc1, globals.basop.L_shr (Q[j-2], (short)1));
            Q[j] = Acc1;
          }

          // The two lowest coefficients are updated outside the inner loop with the same halving.
          P[0] = globals.basop.L_shr (P[0], (short)1);
          Q[0] = globals.basop.L_shr (Q[0], (short)1);

          Acc0 = globals.basop.L_deposit_h(Lsp1[i*2+0+offset]);
          Acc0 = globals.basop.L_shr (Acc0, (short)i);
          Acc0 = globals.basop.L_add (Acc0, P[1]);
          Acc0 = globals.basop.L_shr (Acc0, (short)1);
          P[1] = Acc0;

          Acc1 = globals.basop.L_deposit_h(Lsp1[i*2+1+offset]);
          Acc1 = globals.basop.L_shr (Acc1, (short)i);
          Acc1 = globals.basop.L_add (Acc1, Q[1]);
          Acc1 = globals.basop.L_shr (Acc1, (short)1);
          Q[1] = Acc1;

        }

        // Sums and differences of neighbouring P and Q terms, shifted left by 3 and negated, fill
        // entries i and LpcOrder-1-i together. Overwriting in place is safe here because only P
        // and Q are read.
        for (i=0; i<Defs.LpcOrder/2; i++) {
          Acc0 = P[i];
          Acc0 = globals.basop.L_add (Acc0, P[i+1]);
          Acc0 = globals.basop.L_sub (Acc0, Q[i]);
          Acc0 = globals.basop.L_add (Acc0, Q[i+1]);
          Acc0 = globals.basop.L_shl (Acc0, (short)3);
          Lsp1[i+offset] = globals.basop.negate(globals.basop.round(Acc0));

          Acc1 = P[i];
          Acc1 = globals.basop.L_add (Acc1, P[i+1]);
          Acc1 = globals.basop.L_add (Acc1, Q[i]);
          Acc1 = globals.basop.L_sub (Acc1, Q[i+1]);
          Acc1 = globals.basop.L_shl (Acc1, (short)3);
          Lsp1[Defs.LpcOrder-1-i+offset] = globals.basop.negate(globals.basop.round(Acc1));
        }

    }

}
