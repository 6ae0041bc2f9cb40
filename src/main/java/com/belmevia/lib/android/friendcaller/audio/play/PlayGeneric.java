package com.belmevia.lib.android.friendcaller.audio.play;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.util.debug.FileDump;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.storage.ShortArrayDepot;
import com.belmevia.lib.androidlog.Ln;

/**
 * AudioTrack-backed player. It writes either directly to the track or through the sync audio
 * control.
 */
public class PlayGeneric extends BasePlay{
	private final Object _lock = new Object();

	private FileDump _fileDump;

	public PlayGeneric(RTPSession rtpSession, CodecType codecType, Object...codecArgs) {
		super(rtpSession, 1);
		setCodec(codecType.createCodecForSession(codecArgs));		

	}
	

	/**
	 * Output goes through the sync control, not the track, and the track is never started or
	 * stopped here.
	 */
	@Override
	public void synchronizedPlay()
	{
		try {
			SipLogger.debug("Play (sync) using: " + getCodec().getClass().getSimpleName());
			Ln.d("AudioPlay", "Play (sync) using: " + getCodec().getClass().getSimpleName());
			

			Out<Boolean> isStreamClosed = new Out<Boolean>();
			Out<Integer> length = new Out<Integer>();
			// Raises the calling thread to urgent-audio priority for the rest of the loop.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);


			while (isActive()) {
				final byte[] bytes = getEncodedData(length, isStreamClosed);
				if(isStreamClosed.value)
				{
					Ln.d("AudioPlay", "PlayStream is closed.");					
					break;
				}
				else if(bytes != null)
				{
					final int bytesRead = length.value;
					final short[] decoded = ShortArrayDepot.instance().getArray(getCodec().getPCMPacketSize()); 	            		
					final int packetSize = getCodec().decode(bytes, bytesRead, decoded);

					// When the buffer cannot hold the packet, a near-silent packet (every sample
					// within ±35) is dropped so the backlog can shrink. Packets with sound are
					// still written.
					if(getAvailableBuffer() < packetSize)
					{
						boolean silence = checkSilence(decoded, packetSize, 35);
						if(silence) // skip packet
						{
							Ln.d("AudioPlay", "Dropping Silence Packet!");
							continue;
						}
					}

					getSyncAudioControl().writeToPlay(decoded, decoded.length);

					ByteArrayDepot.instance().deposit(bytes);
				}				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			SipLogger.debug("Playing stopped.");
			Ln.d("AudioPlay", "Playing stopped.");
		}

	}
	@Override
	public void play()
	{		
		try {			
			SipLogger.debug("Play using: " + getCodec().getClass().getSimpleName());

			// Buffers are allocated once per call and reused for every packet.
			final short[] decoded = new short[getCodec().getPCMPacketSize()];
			final short[] silence = new short[getCodec().getPCMPacketSize()];

			Out<Boolean> isStreamClosed = new Out<Boolean>();
			Out<Integer> length = new Out<Integer>();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// This starts the track only when no sync control is set.
			start();

			while (isActive()) {
				final byte[] bytes = getEncodedData(length, isStreamClosed);
				if(isStreamClosed.value)
					break;
				else if(bytes != null)
				{
					final int bytesRead = length.value;
					final int packetSize = getCodec().decode(bytes, bytesRead, decoded);

					
					if(getBufferLevel() == 0)
					{
						Ln.d("AudioPlay", "AudioTrack buffer is empty!");
						Ln.d("AudioPlay", "***");
					}					
					
		            if(getAvailableBuffer() < packetSize)
		            {
		            	boolean silent = checkSilence(decoded, packetSize, 35);
	            		if(silent)
	            		{
	            			Ln.d("AudioPlay", "Dropping Silence Packet!");
	            			continue;
	            		}
		            }
					
					writeToTrack(decoded, decoded.length);
					ByteArrayDepot.instance().deposit(bytes);
				}				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// The track is stopped however the loop ends.
			stop();
			Ln.d("AudioPlay", "Playing stopped");
			SipLogger.debug("Playing stopped.");
		}

	}



	public byte[] getEncodedData(Out<Integer> length, Out<Boolean> isStreamClosed) {
		RTPPacket packet = null;
		try {			
			final long readStart = System.currentTimeMillis();
			packet = getRtpStream().read();
			final long readDuration = System.currentTimeMillis() - readStart;
			if(readDuration > 80) {
				final int av = getRtpStream().available();
				Ln.d("AudioPlay", "Late packet: " + readDuration + ", available: " + av);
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
			Ln.d("AudioPlay", "Timeout receiving data!");
		} else {
			if(length != null)
				length.value = packet.getDataLength();
			data = packet.getData();
			RtpPacketDepot.instance().deposit(packet);
		}

		return data;
	}

    @Override
	protected void onBufferEmpty() {
		Ln.d("AudioPlay", "Play buffer underrun!");
	}
	/**
	 * Returns true only if the first size samples all lie within ±theta. A size of 0 gives true,
	 * and a size past the array length throws.
	 */
	public static boolean checkSilence(short[] bytes, int size, int theta)
    {
    	for(int i = 0; i < size; i++) {
			final short cur = bytes[i];    			
			if(Math.abs(cur) > theta)
				return false;					
		}
	
		return true;
    }
}
