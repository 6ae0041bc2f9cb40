package com.belmevia.lib.android.friendcaller.audio.play;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.sip.audio.Play;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;
import com.belmevia.lib.android.friendcaller.c2callclient.rtp.RtpStream;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.storage.ShortArrayDepot;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;

/**
 * Decodes RTP payloads and hands the PCM to native audio through AudioJNI instead of an
 * AudioTrack.
 */
public class NativePlay extends Play{
	private RtpStream _rtpStream;
	private ICodec _codec;
	private volatile boolean _isActive = false;

	/**
	 * Extra args are passed unchanged to the codec factory.
	 */
	public NativePlay(RTPSession rtpSession, CodecType codecType, Object... args) {
		setRtpSession(rtpSession);
		_rtpStream = new RtpStream(rtpSession);
		_codec = codecType.createCodecForSession(args);
	}

	@Override
	public void run() {
		SipLogger.debug("Play (native) using: " + _codec.getClass().getSimpleName());

		try {
			_isActive = true;
			setDefaultVolume();
			
			Out<Boolean> isStreamClosed = new Out<Boolean>();
			Out<Integer> length = new Out<Integer>();
		    // One decode buffer is reused for every packet, sized to the codec's PCM packet size.
		    // Its full length is written every time.
		    short[] decoded = ShortArrayDepot.instance().getArray(_codec.getPCMPacketSize());
		    int count = 0;
		    AudioExtra.setSpeakerPhoneOn(FriendCallerApp.getAppContext(), false);
			while(_isActive)
			{
				// Null bytes with the stream still open mean the read timed out, so the loop
				// simply reads again.
				final byte[] bytes = getEncodedData(length, isStreamClosed);
				if(isStreamClosed.value)
				{
					log("PlayStream is closed.");
					break;
				}
				else if(bytes != null)
				{
	                int len = length.value;

	                _codec.decode(bytes, len, decoded);
	                AudioJNI.instance().writeShorts(decoded, decoded.length);
					
					ByteArrayDepot.instance().deposit(bytes);
					count++;			
				}
					
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			SipLogger.debug("Playing stopped.");
			log("Playing stopped.");
			AudioExtra.setSpeakerPhoneOn(FriendCallerApp.getAppContext(), false);
			try {
			_rtpStream.close();
			_rtpStream = null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void setDefaultVolume() {
	}

	public byte[] getEncodedData(Out<Integer> length, Out<Boolean> isStreamClosed) {
		RTPPacket packet = null;
		try {			
			final long readStart = System.currentTimeMillis();
			packet = _rtpStream.read();
			final long readDuration = System.currentTimeMillis() - readStart;
			// Reads blocking longer than 80 ms are logged along with the number of queued packets.
			if(readDuration > 80) {
				final int av = _rtpStream.available();
				log("Late packet: " + readDuration + ", available: " + av);
			}
			if(isStreamClosed != null)
				isStreamClosed.value = false;
		} catch (RTPStreamV2.StreamClosedException e) {
			SipLogger.debug("Stream has been closed!");
			if(isStreamClosed != null)
				isStreamClosed.value = true;
			// this will end the loop
			RtpPacketDepot.instance().deposit(packet);
			return null;
		}
		

		byte data[] = null;

		if (packet == null) {
			log("Timeout receiving data!");
		} else {
			if(length != null)
				length.value = packet.getDataLength();
			data = packet.getData();
			RtpPacketDepot.instance().deposit(packet);
		}

		return data;
	}

	/**
	 * The flag is only checked between reads, so a blocking read finishes first.
	 */
	@Override
	public void stopProcessing() {
		log("stopProcessing()");
		_isActive = false;
	}
	private void log(String msg)
	{
		Ln.d("AudioPlay", msg);
	}
}
