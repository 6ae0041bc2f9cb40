/*
 * Chooses the capture object for an RTP session from the session's payload type. The native
 * capture is used only when the native audio library is loaded, the key_newAudio preference is on
 * (default true) and the compile-time native flag is set. In every other case the
 * AudioRecord-based CaptureGeneric is built. Speex alone gets the session as an extra codec
 * argument.
 */
package com.belmevia.lib.android.friendcaller.audio.capture;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.jni.AudioJNI;

public class CaptureFactory {
	public static Capture createCapture(RTPSession rtpSession) {
		// The preference defaults to true when it has never been stored.
		final boolean settingNewAudio = PreferenceExtra.getBoolean(FriendCallerApp.getAppContext(), FriendCallerApp.getAppContext().getString(R.string.key_newAudio), true);
		
		Capture capture = null;
		if (AudioJNI.isLoaded() && settingNewAudio && CompileTimeCondition.ENABLE_NATIVE_AUDIO){
			final CodecType codecType = CodecType.create(rtpSession.getPayloadType());
			
			switch(codecType) {
			case ILBC:
			case GSM610:
			case G723_1:
			case ALaw:
			case ULaw:
				capture = new NativeCapture(rtpSession, codecType);
				break;
			case Speex:
				// For Speex the session is passed again as a codec argument for
				// createCodecForSession.
				capture = new NativeCapture(rtpSession, codecType, rtpSession);
				break;
			default:
				// When assertions are disabled, an unlisted codec type leaves capture null, and
				// null is returned.
				assert(false);
				break;
			}
			
		} else {
			// The fallback repeats the same codec mapping using the AudioRecord-based class.
			capture = createFallback(rtpSession);
		}
		
		return capture;
	}
	
	public static Capture createFallback(RTPSession rtpSession) {
		CodecType codecType = CodecType.create(rtpSession.getPayloadType());
		
		CaptureGeneric result = null;
		switch(codecType) {
		case ILBC:
		case GSM610:
		case G723_1:
		case ALaw:			
		case ULaw:
			result = new CaptureGeneric(rtpSession, codecType);
			break;
		case Speex:
			result = new CaptureGeneric(rtpSession, codecType, rtpSession);
			break;
		default:
			assert(false);
			break;		
		}
		
		return result;
	}

	
}
