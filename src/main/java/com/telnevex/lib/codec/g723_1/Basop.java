package com.telnevex.lib.codec.g723_1;

public class Basop {

    private int Overflow;
    private int Carry;
    private Globals globals;

    public Basop(Globals g)
    {
        Overflow=0;
        Carry=0;
        globals = g;
    }


    public short sature(int x) {
        short y;
        if (x > Defs.MAX_16) {
            Overflow = 1;
            y = (short) Defs.MAX_16;
        } else if (x < (short) Defs.MIN_16) {
            Overflow = 1;
            y = Defs.MIN_16;
        } else {
            Overflow = 0;
            y = extract_l(x);
        }
        return (y);
    }

    public short add(short a, short b) {
        int L_somme;
        short c;

        /* a et b sont bien des entiers 16 bits sign*/
        L_somme = ((int) a) + ((int) b);	        /* L_somme=a + b en 32 bits */

        c = sature(L_somme);		/* Saturation ventuelle  */

        return c;
    }

    public short sub(short a, short b) {
        int L_diff;
        short c;

        /* a et b sont bien des entiers 16 bits sign*/

        L_diff = ((int) a) - ((int) b);	    /* L_diff = a - b en 32 bits*/

        c = sature(L_diff);		/* Saturation ventuelle */

        return c;
    }

    public short abs_s(short a) {
        short c;

        /* a est bien un entier 16 bits sign*/

        if (a == (short) Defs.MIN_16)	/* si a = -0x8000 */
        {
            c = Defs.MAX_16;		/* C = 0x7FFF */

        } else {
            if (a < 0)
            {
                c = (short) -a;
            }
            else
            {
                c = a;
        		}
        }
        return c;
    }

    public short shl(short a, short b) {
        short c;
        int L_result;

        /* a est bien un entier 16 bits sign*/
        /* b est bien un entier 16 bits sign*/

        if (b < 0) {
            c = shr(a, (short) -b);

        } else {

            L_result = a * (1 << b);

            if ((b > 15 && a != 0) || (L_result != (short) L_result)) {
                Overflow = 1;
                if (a > 0) {
                    c = Defs.MAX_16;
                } else {
                    c = Defs.MIN_16;
                }
            } else {
                c = extract_l(L_result);
            }
        }
        return c;
    }

    public short shr(short a, short b) {
        short c;

        /* a est bien un entier 16 bits sign*/
        /* b est bien un entier 16 bits sign*/

        // shr, with the addition that shr(a, -b) = shl(a, b).

        if (b < 0) {
            c = shl(a, (short) -b);
        } else {
            if (b >= 15) {
                if (a < 0) {
                    c = (short) -1;
                } else {
                    c = 0;
                }
            } else {
                if (a < 0) {
                    c = (short) ~((short) ~a >> b);
                } else {
                    c = (short) (a >> b);
                }
            }
        }

        return c;
    }

    public short mult(short a, short b) {
        int L_produit;
        short c;

        /* a est bien un entier 16 bits sign*/
        /* b est bien un entier 16 bits sign*/

        L_produit = ((int) a) * ((int) b);	        /* L_produit en 32 bits */

        L_produit = (L_produit & 0xffff8000) >> 15;	/* Tronquer L_produit */

        if ((L_produit & 0x00010000) != 0)	/* sign = -1 */
        {
            L_produit = L_produit | 0xffff0000;
        }
        c = sature(L_produit);		/* Saturation ventuelle */

        return c;
    }

    public int L_mult(short a, short b) {
        int L_produit;

        /* a est bien un entier 16 bits sign*/
        /* b est bien un entier 16 bits sign*/

        L_produit = ((int) a) * ((int) b);	        /* resultat 32 bits en entiers  */
        if (L_produit != 0x40000000) {
            L_produit *= 2;
        } else {
            Overflow = 1;
            L_produit = Defs.MAX_32;
        }
        return (L_produit);
    }

    public short negate(short a) {
        short c;

        /* a est bien un entier 16 bits sign*/

        if (a == (short) Defs.MIN_16)	/* a = -0x8000     */
        {
            c = Defs.MAX_16;		/* C = 0x7FFF    */
        } else {
            c = (short) -a;
        }

        return c;
    }


    public short extract_h(int x) {
        short c;

        /* x est bien un entier 32 bits */

        c = (short) (x >> 16);	/* c = x >> 16  */

        return (c);
    }

    public short extract_l(int x) {
        short c;

        /* x est bien un entier 32 bits */

        c = (short) x;		/* c = x & 0xFFFF  */

        return (c);
    }

    public short round(int x) {
        int L_arrondi;
        short c;

        /* x est bien un entier 32 bits */

        L_arrondi = L_add(x, 0x00008000);	/* x+0x0000 8000 sur 32 bits */

        c = extract_h(L_arrondi);		/* on prend le bit haut apres arrondi */

        return c;
    }

    public int L_mac(int acc, short a, short b) {
        int L_produit, L_somme;

        L_produit = L_mult(a, b);
        L_somme = L_add(acc, L_produit);

        return L_somme;
    }

    public int L_msu(int acc, short a, short b) {
        int L_produit, L_diff;

        L_produit = L_mult(a, b);
        L_diff = L_sub(acc, L_produit);

        return L_diff;
    }

    public int L_macNs(int acc, short a, short b) {
        int L_produit, L_somme;

        L_produit = L_mult(a, b);
        L_somme = L_add_c(acc, L_produit);

        return L_somme;
    }

    public int L_msuNs(int acc, short a, short b) {
        int L_produit, L_diff;

        L_produit = L_mult(a, b);
        L_diff = L_sub_c(acc, L_produit);

        return L_diff;
    }

    public int L_add(int x, int y) {
        int z;

        /* x et y sont bien des entiers 32 bits sign*/

        z = x + y;				/* z=x+y sur 32 bits */
        if (((x ^ y) & Defs.MIN_32) == 0) {
            if ((((z ^ x) & Defs.MIN_32) != 0)) {
                if (x < 0) {
                    z = Defs.MIN_32;
                } else {
                    z = Defs.MAX_32;
                }
                Overflow = 1;
            }
        }

        return z;
    }

    public int L_sub(int x, int y) {
        int z;

        /* x et y sont bien des entiers 32 bits sign*/

        z = x - y;				/* z=x-y sur 32 bits */
        if ((((x ^ y) & Defs.MIN_32) != 0)) {
            if ((((z ^ x) & Defs.MIN_32) != 0)) {
                if (x < 0) {
                    z = Defs.MIN_32;
                } else {
                    z = Defs.MAX_32;
                }
                Overflow = 1;
            }
        }

        return z;
    }

    public int L_add_c(int x, int y) {
        int z, carry_int, L_test;

        /*x et y sont bien des entiers 32 bits sign*/

        z = x + y + Carry;	        	/* z=x+y+Carry sur 32 bits */
        L_test = x + y;
        if (x > 0 && y > 0 && L_test < 0) {
            Overflow = 1;
            carry_int = 0;

        } else if (x < 0 && y < 0 && L_test > 0) {
            Overflow = 1;
            carry_int = 1;

        } else if ((x ^ y) < 0 && L_test > 0) {
            Overflow = 0;
            carry_int = 1;

        } else {
            Overflow = 0;
            carry_int = 0;
        }

        if (Carry > 0) {
            if (L_test == Defs.MAX_32) {
                Overflow = 1;
                Carry = carry_int;
            } else if (L_test == -1) {
                Carry = 1;
            } else {
                Carry = carry_int;
            }

        } else {
            Carry = carry_int;
        }
        return z;
    }

    public int L_sub_c(int x, int y) {
        int z, carry_int;
        int L_test;

        carry_int = 0;

        if (Carry > 0) {
            Carry = 0;

            if (y != Defs.MIN_32) {
                z = L_add_c(x, -y);

            } else // y == MIN_32
            {
                z = x - y;
                if (x > 0) {
                    Overflow = 1;
                    Carry = 0;
                }
            }
        } else {
            z = x - y - 1;
            L_test = x - y;
            if (L_test < 0 && x > 0 && y < 0) {
                Overflow = 1;
                carry_int = 0;

            } else if (L_test > 0 && x < 0 && y > 0) {
                Overflow = 1;
                carry_int = 1;

            } else if (L_test > 0 && (x ^ y) > 0) {
                Overflow = 0;
                carry_int = 1;
            }

            if (L_test == Defs.MIN_32) {
                Overflow = 1;
                Carry = carry_int;

            } else {
                Carry = carry_int;
            }
        }
        return z;
    }

    public int L_negate(int x) {
        int z;

        /* x est bien un entier 32 bits sign*/

        if (x == Defs.MIN_32) {
            z = Defs.MAX_32;
        } else {
            z = -x;
        }
        return z;
    }

    public short mult_r(short a, short b) {
        int L_produit_arr;
        short c;

        /* a,b et c sont bien des entiers 16 bits sign*/

        L_produit_arr = ((int) a) * ((int) b);	/* Produit_arr en 32 bits */
        L_produit_arr += 0x00004000;		/* arrondi en 32 bits */
        L_produit_arr = (L_produit_arr & 0xffff8000) >> 15;	/* arrondi tronque */

        if ((L_produit_arr & 0x00010000) != 0) {
            L_produit_arr = L_produit_arr | 0xffff0000;
        }
        c = sature(L_produit_arr);		/* Saturation ventuelle */

        return c;
    }

    public int L_shl(int x, short b) {
        int z = 0;

        /* x est bien un entier 32 bits sign*/
        /* b est bien un entier 16 bits sign*/

        if (b <= 0) {
            z = L_shr(x, (short) -b);
        } else {
            while (b-- > 0) {
                if (x > 1073741823) {
            	    Overflow = 1;
                    z = Defs.MAX_32;
                    break;
                }

                if (x < -1073741824) {
                    Overflow = 1;
                    z = Defs.MIN_32;
                    break;
                }
                z = x * 2;
                x *= 2;
            }
        }
        return z;
    }

    public int L_shr(int x, short b) {
        int z;
        /* x est bien un entier 32 bits sign*/
        /* b est bien un entier 16 bits sign*/

        if (b < 0) {
            z = L_shl(x, (short) -b);
        } else if (b >= 31) {
            if (x < 0) {
            	z = -1;
			}
            else
			{
            	z = 0;
			}
        } else {
            if (x < 0) {
                z = ~(~x >> b);
            } else {
                z = x >> b;
            }
        }
        return z;
    }

    public short shr_r(short a, short b) {
        short c;

        /* a et c sont bien des entiers 16 bits sign*/
        /* b est bien un entier 16 bits sign*/

        if (b > 15) {
            c = 0;
        } else {

            c = shr(a, b);

            if (b > 0 && (a & (1 << (short) (b - 1))) != 0) {
                c++;
            }
        }
    	return c;
    }

    public short mac_r(int acc, short a, short b) {
        int L_test;
        short c;

        /* a,b et c sont bien des entiers 16 bits sign*/

        L_test = L_mac(acc, a, b);		/* multiplication + accumulation */
        L_test = L_add(L_test, 0x00008000);	/* Arrondi */
        c = extract_h(L_test);		/* bit de poids  fort */

        return c;
    }

    public short msu_r(int acc, short a, short b) {
        int L_test;
        short c;

        L_test = L_msu(acc, a, b);		/* multiplication + substraction */
        L_test = L_add(L_test, 0x00008000);	/* Arrondi */
        c = extract_h(L_test);		/* bit de poids fort */

        return c;
    }

    public int L_deposit_h(short a) {
        int L_test;

        /* a est bien un entier 16 bits sign*/

        L_test = ((int) a) << 16;/* 16 bits en poids fort de L_test   */

        return L_test;
    }

    public int L_deposit_l(short a) {
        int L_test;

        /* a est bien un entier 16 bits sign*/

        L_test = (int) a;			/* 16 bits en poids faibles de L_test */

        return L_test;
    }

    public int L_shr_r(int x, short b) {
        int c;

        /* x et c sont bien des entiers 32 bits sign*/
        /* b est bien un entier 16 bits sign*/

        if (b > 31) {
            c = 0;
        } else {
            c = L_shr(x, b);
            if (b > 0 && ((x & (1 << (short) (b - 1)))) != 0) {
                c++;
            }
        }
        return c;
    }

    public int L_abs(int x) {
        int L_test;

        /* x est bien un entier 32 bits sign*/

        if (x == Defs.MIN_32) {
            L_test = Defs.MAX_32;
        } else if (x < 0) {
            L_test = -x;
        } else {
            L_test = x;
        }
        return L_test;
    }

    public int L_sat(int x) {
        int L_test;

        /* x est bien un entier 32 bits sign*/

        if (Overflow > 0) {
            if (Carry > 0) {
                L_test = Defs.MIN_32;
            } else {
                L_test = Defs.MAX_32;
            }
            Carry = 0;		/* Carry supprimer */
            Overflow = 0;	/* Overflow sopprimer */

        } else {
            L_test = x;
        }
        return L_test;
    }

    public short norm_s(short a) {
        short c;

        /* a est bien un entier 16 bits sign*/

        if (a == 0) {
            c = 0;
        } else {
            if (a == (short) -1) {
                c = 15;
            } else {
                if (a < 0) {
                    a = (short) ~a;
                }

                for (c = 0; a < 0x4000; c++) {
                    a <<= 1;
                }
            }
        }
        return c;
    }


    public short div_s(short a, short b) {
        short c;
        int L_num, L_denom;
        short i;

        /* a et b sont des entiers 16 bits positifs*/

        if (a > b || a < 0 || b < 0) {
            throw new ArithmeticException("Division Error\n");
        }

        if (b == 0) {
            throw new ArithmeticException("Division by 0, Fatal error \n");
        }

        c = 0;
        if (a == 0) {
            c = 0;
        } else {
            if (a == b) {
                c = Defs.MAX_16;

            } else {

                L_num = L_deposit_l(a);
                L_denom = L_deposit_l(b);

                for (i = 0; i < 15; i++) {
                    c <<= 1;
                    L_num <<= 1;
                    if (L_num >= L_denom) {
                        L_num = L_sub(L_num, L_denom);
                        c = add(c, (short) 1);
                    }
                }
            }
        }
        return c;
    }

    public short norm_l(int L_var1) {
        short var_out = 0;

        if (L_var1 == 0) {
            var_out = 0;
        } else {
            if (L_var1 == 0xffffffff) {
                var_out = 31;
            } else {
                if (L_var1 < 0) {
                    L_var1 = L_var1 ^ 0xffffffff;
                }
                while ((L_var1 < 0x40000000)) {
                    var_out++;
                    L_var1 <<= 1;
                }
            }
        }
        return var_out;
    }

    public int L_mls(int Lv, short v) {
        int Temp;

        Temp = Lv & 0xffff;
        Temp *= v;
        Temp = L_shr(Temp, (short) 15);
        Temp = L_mac(Temp, v, extract_h(Lv));
        return Temp;
    }


    public short div_l(int L_num, short Den) {
        short Div = 0;
        int L_Den, L_num1;
        short i;

        if (Den == 0) {
            throw new ArithmeticException("Division by 0 in div_l, Fatal error");
        }

        L_Den = L_deposit_h(Den);

        if (L_num < 0 || Den < 0) {
    		throw new ArithmeticException("Division by 0 in div_l, Fatal error : " + Integer.toHexString(L_num) + " / " + Integer.toHexString(Den));
        }

        if (L_num < L_Den) {
            L_num1 = L_shr(L_num, (short) 1);
            L_Den = L_shr(L_Den, (short) 1);

            for (i = 0; i < 15; i++) {
                Div = shl(Div, (short) 1);
                L_num1 = L_shl(L_num1, (short) 1);

                if (L_num1 >= L_Den) {
                    L_num1 = L_sub(L_num1, L_Den);
                    Div = add(Div, (short) 1);
                }
            }
        } else {
            Div = Defs.MAX_16;
        }
        return (Div);
    }


    public short i_mult(short a, short b) {
        int t;
        short c;

        t = a * b;
        c = extract_l(t);
        return c;
    }


    public static void main(String args[]) {
        short Reel;
        int Reelsh;
        short Short;
        Basop basop = new Basop(new Globals());

        Reel = (short) 29509;
        Reelsh = basop.L_deposit_h(Reel);

        System.out.println("h = " + Integer.toHexString(Reelsh));
        System.out.println("s = " + Integer.toHexString(Reel));
        System.out.println("h = " + Reelsh);

        System.out.println("Min16 = " + Defs.MIN_16 + " / -32768");
        System.out.println("Max16 = " + Defs.MAX_16 + " / 32767");
        System.out.println("Min32 = " + Defs.MIN_32 + " / -2147483648");
        System.out.println("Max32 = " + Defs.MAX_32 + " / 2147483647");

        System.out.println("L_abs = " + basop.L_abs(-3456789));
        System.out.println("norm_l = " + basop.norm_l(3456789));

        int Acc0 = basop.L_abs(-2117647284);
        int Acc1 = basop.L_abs(2144199640);
        System.out.println("Acc0 , Acc1 : " + Acc0 + " / " + Acc1);

        Acc0 = basop.L_add(Acc0, Acc1);
        Short = basop.norm_l(Acc0);
        Acc0 = basop.L_shl(Acc0, Short);
        Acc1 = basop.L_shl(Acc1, Short);
        Acc1 = basop.L_shr(Acc1, (short) 8);
        System.out.println("Acc1 , Acc0 : " + Acc1 + " / " + basop.extract_h(Acc0));

        int val;
        val = 0x803e2438 & Defs.MIN_32;
        System.out.println("val : " + Integer.toHexString(val) + " / " + val);

        System.out.println("L_sub : " + basop.L_sub(0x7fffffff,-10));
        System.out.println("test : " + basop.L_negate(Integer.MAX_VALUE));
    }
}
