package com.belmevia.lib.android.friendcaller.audio.play;

import android.content.Context;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Play;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.jni.AudioJNI;

public class PlayFactory {

	/**
	 * The native player is used only when the library is loaded, the preference is on (default
	 * true) and the compile-time switch is enabled. Otherwise the AudioTrack fallback is used.
	 */
	public static Play createPlay(RTPSession session)
	{
		final Context ctx = FriendCallerApp.getAppContext();
		final String key = ctx.getString(R.string.key_newAudio);
		final boolean newAudio = PreferenceExtra.getBoolean(ctx, key, true);
		Play play = null;
		if(AudioJNI.isLoaded() && newAudio && CompileTimeCondition.ENABLE_NATIVE_AUDIO) 
		{
			CodecType codecType = CodecType.create(session.getPayloadType());
			switch(codecType)
			{
				case ULaw:
				case ALaw:
				case GSM610:
				case ILBC:
				case G723_1:
					play = new NativePlay(session, codecType);
					break;
				// Speex additionally receives the session as a codec argument.
				case Speex:
					play = new NativePlay(session, codecType, session);
					break;
				// Any other payload type returns null. The assert fires only when assertions are
				// enabled.
				default:
					assert(false);
			}
		}
		else
		{
			play = createFallback(session);
		}	
		return play;
	}
	private static Play createFallback(RTPSession session)
	{
		Play play = null;
		CodecType codecType = CodecType.create(session.getPayloadType());
		switch(codecType)
		{
			case ULaw:
			case ALaw:
			case GSM610:
			case ILBC:
			case G723_1:
				play = new PlayGeneric(session, codecType);
				break;
			case Speex:
				play = new PlayGeneric(session, codecType, session);
				break;
			default:
				assert(false);
		}
			
		return play;		
	}
}
