/*
 * Maps RTP payload type numbers to codecs and builds ICodec instances from them. Each constant
 * stores its payload number, and create turns a number back into a constant. The two factory
 * methods differ only for Speex: one builds it with fixed settings, the other binds it to an RTP
 * session whose data rate drives its quality.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;

public enum CodecType 
{
	None(-1),
	ULaw(0),
	ALaw(8),
	GSM610(3),
	Speex(97),
	ILBC(98),
	G723_1(4),
	TelephoneEvent(100);

	private int _value;

	CodecType(int value){
		_value = value;
	}

	/**
	 * Returns null for a null list; otherwise it returns each constant's payload number in the
	 * same order, e.g. {ALaw, Speex} gives {8, 97}.
	 */
	static public int[] values(CodecType[] list) {
		int[] ret = null;
		if (list == null) {
			ret = null;
		}
		else {
			ret = new int[list.length];
			for(int i = 0; i < list.length; i++){
				ret[i] = list[i].value();
			}
		}

		return ret;
	}

	public ICodec createCodecByDefaut(){
		ICodec codec = null;

		switch(this){
		case ULaw: codec = new ULaw(); break;
		case ALaw: codec = new ALaw(); break;
		case GSM610: codec = new GSM(); break;
		case Speex: codec = new Speex(8, -1); break;
		case ILBC:  codec = new ILBC(); break;
		case G723_1: codec = new G723_1(); break;
		// None and TelephoneEvent reach this branch and yield null; the assert fires only when
		// assertions are enabled.
		default:
			assert(false);
		}


		return codec;
	}
	
	public ICodec createCodecForSession(Object...args) {
		ICodec codec = null;

		switch(this){
		case ULaw:
			codec = new ULaw(); break;
		case ALaw:
			codec = new ALaw(); break;
		case GSM610:
			codec = new GSM(); break;
		// The args must pass the RTPSession type check; if they fail, no codec is built and null
		// is returned.
		case Speex: {
			boolean valid = ParameterTypeValidator
					.validate(RTPSession.class, args);
			if (!valid) {
				assert(false);
				break;
			}
			codec = new Speex((RTPSession)args[0]); 
			break;
		}
		case ILBC:  codec = new ILBC(); break;
		case G723_1: codec = new G723_1(); break;
		default:
			assert(false);
		}


		return codec;
	}

	
	public static CodecType create(int value) {
		switch(value)
		{
		case 0: return ULaw;
		case 8: return ALaw;
		case 3: return GSM610;
		case 97: return Speex;
		case 98: return ILBC;
		case 4: return G723_1;
		// TelephoneEvent (100) and any unknown number map to None.
		default:
			assert(false);
			return None;
		}
	}

	public int value() { 
		return this._value; 
	}
	public String toString() { 
		String ret = "-none-";

		switch(this) {
		case ULaw: ret = "u-law"; break;
		case ALaw: ret = "A-law"; break;
		case GSM610: ret = "GSM"; break;
		case Speex: ret = "Speex"; break;
		case ILBC:  ret = "iLBC"; break;
		case G723_1: ret = "G723.1"; break;
		case TelephoneEvent: ret = "TelephoneEvent"; break;
		}

		return ret; 
	}
}
