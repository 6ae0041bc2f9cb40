/*
 * The constructor opens the record with the defaults and buffer factor 1. It throws if the record
 * did not initialize, and builds the codec from the codec type and extra arguments. Each loop pass
 * in both capture paths fills one codec-sized PCM packet, encodes it and sends it on the RTP
 * session while isActive() holds. capture() reads from the AudioRecord directly.
 * synchronizedCapture() reads through the sync control, which can also return an echo-cancelled
 * frame.
 */
package com.belmevia.lib.android.friendcaller.audio.capture;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.belmevia.enhance.EchoCancellation;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;
import com.belmevia.lib.android.friendcaller.util.debug.FileDump;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.storage.ShortRingBuffer;
import com.belmevia.lib.androidlog.Ln;

/**
 * 
 * Captures data from the microphone using an AudioRecord (or the
 * synchronized audio control, if set) and sends encoded packets using the
 * provided RTPSession.
 * 
 */
public class CaptureGeneric 		extends BaseCapture {
	final private ShortRingBuffer _interProcessCaptureBuffer 	= new ShortRingBuffer();
	final private ShortRingBuffer _interProcessPlayBuffer 		= new ShortRingBuffer();
	
	private FileDump				_fileDump;			

	public CaptureGeneric(RTPSession rtpSession, CodecType codecType, Object...args) {
		// Throwing here means the codec is never set for a record that failed to open.
		super(rtpSession, 1);
		if (!isInitialized()) {
			throw new IllegalStateException(
					"AudioRecord could not be initialized!");
		}
		final ICodec codec = codecType.createCodecForSession(args);
			
		super.setCodec(codec);
	}
		
	@Override
	public synchronized void synchronizedCapture() {
		byte[] encoded;
		try {
			SipLogger.debug("Capture using: " + getCodec().getClass().getSimpleName());
			short[] capData;
			// Every PCM array matches the codec packet size. For example, 160 shorts at the 8000
			// Hz default is 20 ms per packet.
			capData = new short[getCodec().getPCMPacketSize()];
			short[] playData = new short[getCodec().getPCMPacketSize()];
			short[] echoCancelledData = new short[getCodec().getPCMPacketSize()];						
			encoded = new byte[getCodec().getEncodedPacketSize()];
			SipLogger.debug("Capture: Starting Audio Capture!");
			SipLogger.debug("Capture: Packet size (shorts): "
					+ capData.length);
			log("start()");
			// run() reaches this loop only when a sync control is set, so start() hands off to
			// that control.
			start();
			Out<Boolean> echoCancelled = new Out<Boolean>();
			
			_interProcessCaptureBuffer.clear();
			_interProcessPlayBuffer.clear();
			
			// Sizes the echo canceller to one PCM packet before the loop begins.
			EchoCancellation.instance().init(getCodec().getPCMPacketSize(),  800);
			
			while (isActive()) {

				// Fills the captured, echo-cancelled and playback arrays and sets echoCancelled. A
				// negative length ends the loop.
				int len = getSyncAudioControl().readFromCapture(capData, echoCancelledData, playData, echoCancelled);
				
				if (len < 0) {
					Ln.d("audio", "Capture - EOF");
					SipLogger.debug("Capture - EOF");
					break;
				}

				if (!isSilence()) {
					// A null flag counts as false, so the raw captured frame is sent.
					short[] frame = (echoCancelled.value != null && echoCancelled.value) ? echoCancelledData : capData;

					int encodedLength = getCodec().encode(frame, encoded);
	
					getRtpSession().sendRTPPacket(encoded, encodedLength);
										
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			log("stop()");
		}

	}


	@Override
	public synchronized void capture() {
		byte[] encoded;
		try {
			SipLogger.debug("Capture using: " + getCodec().getClass().getSimpleName());
			short[] capData;
			capData = new short[getCodec().getPCMPacketSize()];
			short[] silenceData = new short[getCodec().getPCMPacketSize()];
						
			encoded = new byte[getCodec().getEncodedPacketSize()];
			SipLogger.debug("Capture: Starting Audio Capture!");
			SipLogger.debug("Capture: Packet size (shorts): "
					+ capData.length);
			// Raises this thread to the audio priority before reading begins.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			log("start()");
			start();
			
			while (isActive()) {
				// A negative return is an AudioRecord error code and ends the loop.
				int len = getRecord().read(capData, 0, capData.length);

				if (len < 0) {
					SipLogger.debug("Capture - EOF");
					break;
				}

				// While isSilence() holds, nothing is sent. Under global silence a zero-filled
				// frame is still encoded and sent, so packets keep flowing.
				if (!isSilence()) {
					short[] src;
					if (isGlobalSilence() == true)
						src = silenceData;
					else
						src = capData;

					int encodedLength = getCodec().encode(src, encoded);
	
					getRtpSession().sendRTPPacket(encoded, encodedLength);
										
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log(e.getMessage());
		} finally {
			log("stop()");
			// stop() runs here and again through close() in run(). The second call finds the
			// record not recording and does no harm.
			stop();
		}

	}


	private static void log(String msg) {
		Ln.d("AudioCapture", msg);
	}
}
