/*
 * Plays an RTP session's incoming audio through an Android AudioTrack on the voice-call stream, as
 * 8000 Hz mono 16-bit PCM. run() turns the session's payload type into a CodecType and hands off
 * to one read-decode-write loop per codec. Each loop reads from the shared _rtpStream and decodes
 * the data. It overwrites the data with silence while the inherited silence flag is set, then
 * writes to the track until the buffer is consumed. Loops run while _active is true, which
 * stopProcessing() clears, and each loop stops and releases the track it created.
 */
package com.belmevia.lib.android.friendcaller.audio.play;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.telnevex.lib.codec.g723_1.Deccod;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;
import com.telnevex.sip.audio.AudioUtil;
import com.telnevex.sip.audio.Play;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.codecs.G711;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;

import java.io.IOException;
import java.io.StreamCorruptedException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.SourceDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;

import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexDecoder;

/**
 * Relies on the rtpSession and silence members inherited from Play; the constructor sets the
 * session through setRtpSession().
 */
public class AndroidPlayAudio extends Play {

	// *******************************************************************************
	// * Fields
	// *******************************************************************************
	protected SourceDataLine _sourceLine = null;
	/**
	 * Volatile so that a clear from stopProcessing() on another thread is seen by the playing
	 * loop, which checks it only at the top of each iteration.
	 */
	protected volatile boolean _active = true;
	protected AudioInputStream _playbackInputStream = null;
	protected AudioInputStream _targetInputStream = null;

	protected int _bufferFactor = 8;
	protected int _silenceRange = 20;
	
	/**
	 * Each play method creates its own track here and stops and releases it when its loop ends.
	 */
	private AudioTrack _track = null;

	/**
	 * Stays null if the constructor fails to create the stream, because that IOException is only
	 * logged.
	 */
	protected RTPStream _rtpStream;
	
	// *******************************************************************************
	// * Constructors / Destructor
	// *******************************************************************************
	public AndroidPlayAudio(RTPSession rs) {
		super();
		// Sets a JVM-wide system property, visible to all code in the process.
		System.setProperty("TraceAudioConverter", "true");
		setRtpSession(rs);
		try {
			_rtpStream = new RTPStream(rs);
		} catch (IOException e) {
			SipLogger.error("PlayAudio", e);
		}

	}

	// *******************************************************************************
	// * Public Methods
	// *******************************************************************************

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.telnevex.sip.audio.Play#run()
	 */
	public void run() {
		SipLogger.debug("PlayAudio() - Android");
		// The payload type alone selects the loop; the codec cases each end in their own method,
		// and anything else goes to playOther().
		int payloadType = rtpSession.getPayloadType();
		CodecType codecType = CodecType.create(payloadType);
		switch(codecType){
		case ULaw: 
			playULaw();
			break;
		case Speex:
			playSpeex();
			break;
		case ILBC:
			playILBC();
			break;
		case G723_1:
			playG723_1();
			break;
		default:
			try {
				// playOther() catches its own failures, so this catch handles only exceptions that
				// escape it.
				playOther(payloadType);
			} catch (Exception e) {
				SipLogger.error("run", e);
			} 			
			break;
		}
	}

	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing()");
		// The flag is cleared before the streams are closed; exceptions from closing are ignored
		// so both close attempts always run.
		_active = false;
		if (_targetInputStream != null) {
			try {
				SipLogger.debug("Play: stopping targetInputStream...");
				_targetInputStream.close();
				SipLogger.debug("Play: ...done!");
			} catch (IOException ioe) {
			}
		}
		if (_playbackInputStream != null) {
			try {
				SipLogger.debug("Play: stopping playbackInputStream...");
				_playbackInputStream.close();
				SipLogger.debug("Play: ...done!");
			} catch (Exception ioe) {
			}
		}
	}

	// *******************************************************************************
	// * Protected Methods
	// *******************************************************************************
	protected void playULaw() {
		SipLogger.debug("Play: Using ULaw Audio Codec!");
		// The minimum buffer size for 8000 Hz mono 16-bit output also becomes the track's buffer
		// size.
		int minbufsize = AudioTrack.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);

        _track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, minbufsize, AudioTrack.MODE_STREAM);
        // If the track could not be initialized, this method returns before play() is called.
        if (_track.getState() == AudioTrack.STATE_UNINITIALIZED) {
			SipLogger.error("*** Error: AudioTrack is not initialized");
			return;
		}
        AudioFormat sourceFormat = AudioUtil.getULAWFormat();
		int frameSize = AudioUtil.getPCMBufferSize(sourceFormat);
		// One read takes at most frameSize encoded μ-law bytes.
		byte[] myData = new byte[frameSize];
		int errors = 0;
		_track.play();
		// 0xff is the G.711 μ-law code for zero amplitude, so overwriting with it decodes to
		// silence.
		int silenceByte = 0xff;
		

		while (_active) {
			try {
				int rs = _rtpStream.read(myData, 0, frameSize);

				if (rs != -1) {
					int dataLength = rs;

					// Only the bytes actually read are overwritten, and this happens before
					// decoding.
					if (this.silence) {
						for (int i = 0; i < dataLength; i++) {
							myData[i] = (byte) silenceByte;
						}
					}
					
					// Resetting on each successful read means only consecutive failures count
					// toward the limit below.
					errors = 0;
					//Audio-Werte umrechnen
					int offsetInBytes = 0;
					byte[] raw =  G711.ulaw2linearByteArray(myData, dataLength);
					int rawLength = raw.length;
					
					// AudioTrack.write may accept fewer bytes than offered, so the loop advances
					// by what was written; for example, 320 bytes written as 200 then 120 take two
					// calls. A negative return is an error code and abandons the rest of this
					// buffer but not the playback loop.
					while(rawLength > 0){
						int bytesWritten =   _track.write( raw, offsetInBytes, rawLength );
						if (bytesWritten < 0) {
							break;
						}
						offsetInBytes += bytesWritten;
						rawLength -= bytesWritten;
					}
					
				} else {
					SipLogger.debug("Play: Audio Data Read : EOF");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure is logged on the 1st, 11th, 21st and later every tenth consecutive
				// error, and the loop gives up at the 1001st.
				if (errors % 10 == 0) {
					SipLogger.debug("Play: Audio Error : " + e.getMessage());
					SipLogger.error("run", e);
				}
				errors++;
				if (errors > 1000) {
					break;
				}
			}
		}
		// This point is reached after EOF, after too many errors, or when _active is cleared,
		// because every per-read exception is caught inside the loop.
		_track.stop();
		_track.release();
		SipLogger.debug("Playing stopped.");
	}

	protected void playOther(int payloadType) {
		SipLogger.debug("Play: Using Other Audio Codec!");
		_sourceLine = null;
		AudioFormat sourceFormat = null;
		// 0x00 stays the fill byte for GSM 6.10. 0xd5 is the G.711 A-law code for zero amplitude.
		int silenceByte = 0x00;
		if (payloadType == 0) {
			sourceFormat = AudioUtil.getULAWFormat();
			silenceByte = 0xff;
		}

		if (payloadType == 3) {
			sourceFormat = AudioUtil.getGSM610Format();
		}

		if (payloadType == 8) {
			sourceFormat = AudioUtil.getALAWFormat();
			silenceByte = 0xd5;
		}

		// An unmatched payload type is only logged; no track is created.
		if (sourceFormat == null) {
			SipLogger.debug("Play: Payload Type not supported : "	+ payloadType);
		} else {
			// targetFormat is only logged here; output is always set up as 8000 Hz mono 16-bit.
			AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
			SipLogger.debug("Play: TargetFormat : " + targetFormat);
			try {
				int minbufsize = AudioTrack.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);

		        _track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, minbufsize, AudioTrack.MODE_STREAM);
		        
				
				if (_track.getState() == AudioTrack.STATE_UNINITIALIZED) {
					SipLogger.error("*** Error: AudioTrack is not initialized");
					return;
				}
				
				
				// Each read takes at most one codec frame, which the payload type's codec decodes.
				ICodec codec = CodecType.create(payloadType).createCodecByDefaut();
				int frameSize = codec.getEncodedPacketSize();
				byte[] myData = new byte[frameSize];
				// The same sample buffer is reused for every frame.
				short[] pcm = new short[codec.getPCMPacketSize()];
				SipLogger.debug("Play: Starting Source Data Line : " + myData.length + " / " + frameSize);
				_track.play();

				int errors = 0;
				while (_active) {
					try {
						int rs = _rtpStream.read(myData, 0, frameSize);

						// Here a zero-length read or a read of -1 ends playback.
						if (rs <= 0) {
							SipLogger.debug("Play: Audio Data Read : EOF");
							break;
						}
						int dataLength = rs;

						if (this.silence) {
							for (int i = 0; i < dataLength; i++) {
								myData[i] = (byte) silenceByte;
							}
						}
						errors = 0;
						int offsetInBytes = 0;
						// The frame is decoded to 16-bit samples, of which a short read keeps its share;
						// offset and length below count samples.
						short[] raw =  pcm;
						// Example: if decode returns 160 samples for a 160-byte frame, an 80-byte
						// read gives 160 * 80 / 160 = 80 samples. Multiplying before dividing
						// means integer truncation happens once.
						int rawLength = codec.decode(myData, dataLength, pcm) * dataLength / frameSize;
						
						while(rawLength > 0){
							// The short[] overload of write counts in samples, so offset and
							// length here are sample counts.
							int bytesWritten =   _track.write( raw, offsetInBytes, rawLength );
							if (bytesWritten < 0) {
								break;
							}
							offsetInBytes += bytesWritten;
							rawLength -= bytesWritten;
						}								

					} catch (Exception e) {
						if (errors % 10 == 0) {
							SipLogger.debug("Play: Audio Error : "	+ e.getMessage());
							SipLogger.error("run", e);
						}
						errors++;
						if (errors > 1000) {
							break;
						}

					}
				}
				_track.stop();
				_track.release();
			} catch (Exception ex) {
				SipLogger.debug("Play: Unable to open the line: " + ex);
			}
		}

	}

	protected void playSpeex() {
		try {

			SipLogger.debug("Play: Using Speex Audio Codec!");
			_sourceLine = null;
			
			// Prepare the PCM format
			AudioFormat pcmFormat = AudioUtil.getPCMFormat8000();
			
			int minbufsize = AudioTrack.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
			try{
				
				
				// A failed constructor is reported by an exception here, and this method returns
				// without an initialization state check.
				_track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, minbufsize, AudioTrack.MODE_STREAM);

			} catch(Exception e){
				SipLogger.error("playSpeex", e);
				return;
			}
 
			int mode = 0;
			
			try{
				// With getPCMFormat8000() the rate traced here is 8000, which is below 12000, so
				// mode stays 0 (narrowband).
				if (pcmFormat.getSampleRate() < 12000)
					mode = 0;
				else if (pcmFormat.getSampleRate() < 24000)
					mode = 1;
				else
					mode = 2;

				// The quality value indexes the encoder's quality maps to look up per-band frame
				// sizes in bits.
				int quality = 8; // Speex Quality

				// Determine the encoded body size
				int bodyBits = 0;
				// A single read takes up to 500 encoded bytes at once.
				byte[] bits = new byte[500];
				SpeexDecoder sd = new SpeexDecoder();
				int extraChannels = 0;
				SipLogger.debug("Play: Using mode: " + mode
						+ ", sampleRate: "
						+ pcmFormat.getSampleRate() 
						+ ", channels: " + pcmFormat.getChannels()
						+ ", quality: " + quality);

				sd.init(mode, (int) pcmFormat.getSampleRate(),
						pcmFormat.getChannels(), true);

				// bodyBits adds one frame size for each band the mode uses: narrowband only, plus
				// the wideband layer, plus the ultra-wideband layer.
				switch (mode) {
				case 0: // narrowband
					bodyBits = NbEncoder.NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[quality]];
					if (pcmFormat.getChannels() > 1)
						extraChannels = 1;
					break;
				case 1: // wideband
					bodyBits = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[quality]];
					bodyBits += SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[quality]];
					if (pcmFormat.getChannels() > 1)
						extraChannels = 2;
					break;
				case 2: // ultra wideband
					bodyBits = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[quality]];
					bodyBits += SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[quality]];
					bodyBits += SbEncoder.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[quality]];
					if (pcmFormat.getChannels() > 1)
						extraChannels = 3;
					break;
				}
				// Round bits up to whole bytes
				int bodyBytes = (bodyBits + 7) >> 3;

				// extraChannels is only set for multi-channel formats, so this adds nothing for
				// mono.
				if (pcmFormat.getChannels() > 1)
					bodyBytes += extraChannels;

				SipLogger.debug("Bodybytes : " + bodyBytes + " / " + mode);

				_track.play();
				int frameSize = AudioUtil.getPCMBufferSize(pcmFormat);
				byte[] myData = new byte[frameSize];

				while (_active) {
					try {
						// The decoder, not the read size, decides how much PCM each packet yields.
						int rs = _rtpStream.read(bits, 0, bits.length);
						if (rs == -1) {
							break;
						}

						try {
							// A corrupted packet is logged, and the loop still goes on to fetch
							// output from the decoder.
							sd.processData(bits, 0, rs);
						} catch (StreamCorruptedException sce) {
							SipLogger.error("playSpeex", sce);
						}

						// The returned count is the number of decoded PCM bytes placed at the
						// start of myData.
						rs = sd.getProcessedData(myData, 0);
						int dataLength = rs;

						if (this.silence) {
							for (int i = 0; i < dataLength; i++) {
								// The output is already linear PCM here, so zero bytes are
								// silence.
								myData[i] = 0;
							}
						}

						int offsetInBytes = 0;
						byte[] raw = myData;
						int rawLength = dataLength;
						
						while(rawLength > 0){
							int bytesWritten =   _track.write( raw, offsetInBytes, rawLength );
							if (bytesWritten < 0) {
								break;
							}
							offsetInBytes += bytesWritten;
							rawLength -= bytesWritten;
						}

					} catch (IOException e) {
						SipLogger.error("playSpeex", e);
						break;
					} 
				}
			}
			catch(Exception e){
				SipLogger.error("playSpeex", e);
			}
		} catch (Exception ex) {
			SipLogger.error("playSpeex", ex);
		} finally {
			if(_track != null){
				_track.flush();
				_track.stop();
				_track.release();
			}
			_playbackInputStream = null;
			_targetInputStream = null;
			SipLogger.debug("Play: ...done!");
		}
	}
	protected void playILBC() {
		
		AudioFormat sourceFormat = null;
		
		try {

			SipLogger.debug("Play: Using iLBC Audio Codec!");

			_sourceLine = null;

			// Prepare the PCM format
			sourceFormat = AudioUtil.getPCMFormat8000();
			int minbufsize = AudioTrack.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
			try{
				
				_track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, minbufsize, AudioTrack.MODE_STREAM);
				if (_track.getState() == AudioTrack.STATE_UNINITIALIZED) {
					SipLogger.error("*** Error: AudioTrack is not initialized!");
					return;
				}		

			} catch(Exception e){
				SipLogger.error("playILBC", e);
				return;
			}

			// Determine frameSize
			int frameSize = AudioUtil.getPCMBufferSize(sourceFormat);

			// The decoder is created once and carries its state from packet to packet.
			ILBCDecoder ic = new ILBCDecoder();

			_track.play();
						
			byte[] myData = new byte[frameSize];

			// The read buffer is sized to the decoder's largest packet, so each read takes at most
			// one packet.
			byte[] data = new byte[ic.getMAXPacketSize()];

			try {
				while (_active) {
					try {
						int rs = _rtpStream.read(data, 0, data.length);
						if (rs == -1) {
							break;
						}

						// A decoding error skips the packet
						int outSize = rs;
						try {
							// Decodes rs input bytes into myData, bounded by its length, and
							// returns the number of output bytes that replaces rs as the length to
							// play.
							outSize = ic.process(data, rs, myData, myData.length);

						} catch (Exception e) {
							SipLogger.error("playILBC", e);
							// A packet that fails to decode is skipped without writing anything to
							// the track.
							continue;

						}
						int dataLength = outSize;

						if (this.silence) {
							for (int i = 0; i < dataLength; i++) {
								myData[i] = 0;
							}
						}

						int offset = 0;
						int leftToWrite =  dataLength;
						while (leftToWrite > 0) {
							int bytesWritten = _track.write(myData, offset, leftToWrite);
							if (bytesWritten < 0) {
								break;
							}
							offset += bytesWritten;
							leftToWrite -= bytesWritten;
						}

					} catch (IOException e) {
						SipLogger.error("playILBC", e);
						break;
					} 
				}
			} catch (Exception e) {
				SipLogger.error("playILBC", e);
			}
		} catch (Exception ex) {
			SipLogger.error("playILBC", ex);
		} finally {
			// stop() is called only on an initialized track, while release() is always called,
			// including after the early returns above.
			if(_track.getState() == AudioTrack.STATE_INITIALIZED)
				_track.stop();
			_track.release();
			 
		}
	}

	protected void playG723_1() {
		AudioFormat sourceFormat = null;
		
		try {

			SipLogger.debug("Play: Using G723_1 Audio Codec!");

			_sourceLine = null;

			// Prepare the PCM format
			sourceFormat = AudioUtil.getPCMFormat8000();
			AudioUtil.getPCMBufferSize30ms(sourceFormat);
			int minbufsize = AudioTrack.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
			try{
				
				_track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, minbufsize, AudioTrack.MODE_STREAM);
				if (_track.getState() == AudioTrack.STATE_UNINITIALIZED) {
					SipLogger.error("*** Error: AudioTrack is not initialized!");
					return;
				}		

			} catch(Exception e){
				SipLogger.error("playG723_1", e);
				return;
			}

			// One decoder instance is reused for the whole call, so any state it keeps carries
			// from frame to frame.
			Deccod decoder = new Deccod();

			// Decoded PCM output, sized to the track's minimum buffer
			byte[] myData = new byte[minbufsize];

			// This buffer holds the encoded input; only its first 24 bytes are filled per read.
			byte[] bodyData = new byte[AudioUtil.getPCMBufferSize(sourceFormat)];

			// Encoded G.723.1 frame size read per packet
			int bodyBytes = 24;
			SipLogger.debug("Bodybytes : " + bodyBytes);
			_track.play();
			
			try {
				while (_active) {
					try {
						int rs = _rtpStream.read(bodyData, 0, bodyBytes);
						if (rs == -1) {
							break;
						}
						
						try {
							// A decode failure is logged and the loop continues to the write,
							// which then plays whatever myData holds.
							decoder.decode(myData, bodyData, (short)0);
						} catch (Exception e) {
							SipLogger.error("playG723_1", e);
						}

						// Every packet writes one 30 ms frame of decoded PCM.
						int dataLength = AudioUtil.getPCMBufferSize30ms(sourceFormat);

						if (this.silence) {
							for (int i = 0; i < dataLength; i++) {
								myData[i] = 0;
							}
						}

						int offset = 0;
						int leftToWrite = dataLength;
						
						while (leftToWrite > 0) {
							int bytesWritten = _track.write(myData, offset, leftToWrite);
							if (bytesWritten < 0) {
								break;
							}
							offset += bytesWritten;
							leftToWrite -= bytesWritten;
						}

					} catch (IOException e) {
						SipLogger.error("playG723_1", e);
						break;
					} 
				}
			} catch (Exception e) {
				SipLogger.error("playG723_1", e);
			}
		} catch (Exception ex) {
			SipLogger.error("playG723_1", ex);
		} finally {
			// As in playILBC(), the track is stopped only when initialized and always released,
			// even after the early returns.
			if(_track.getState() == AudioTrack.STATE_INITIALIZED)
				_track.stop();
			_track.release();
			 
		}
	}

}
