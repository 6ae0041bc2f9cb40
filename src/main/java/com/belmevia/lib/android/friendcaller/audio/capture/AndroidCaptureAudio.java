package com.belmevia.lib.android.friendcaller.audio.capture;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telnevex.lib.codec.g723_1.Coder;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.AudioUtil;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.codecs.G711;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.TargetDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.xiph.speex.SpeexEncoder;

/**
 * Reads 8000 Hz microphone audio through AudioRecord and sends it on the RTP session. run() picks
 * the encoder by payload type and stays in that capture loop until _active is false.
 */
public class AndroidCaptureAudio extends Capture
{
	protected TargetDataLine 		_targetLine = null;

	/**
	 * Every capture loop checks this flag before each read. stopProcessing() clears it, and
	 * nothing in this class sets it back to true.
	 */
	protected volatile boolean 				_active = true;
	protected int					_bufferFactor = 6;
	
	protected AudioRecord			_record;
	
	protected AudioControl 			_audioControl = null;
	/**
	 * Creates the capture for the given RTP session.
	 */
	public AndroidCaptureAudio(RTPSession rtpSession)
	{
		this.rtpSession = rtpSession;
		_audioControl = new AudioControl();
	}

	/**
	 * Finalize the capturing process by stoping the audio capture.
	 */
	protected void finalize() throws Throwable
	{
		try 
		{
			// _record is null if no capture method ran. That exception, and any from stopping, is
			// swallowed so finalization still reaches super.
			_record.stop();
		}
		catch(Exception e) { }
		
		super.finalize();
	}

	/**
	 * Close the open streams and the target line and stop the capturing.
	 */
	public void stopProcessing()
	{
		SipLogger.debug("Capture: StopProcessing()");
		// Streams are closed before the line. Each line step below has its own try, so a failing
		// stop or flush does not skip close.
		closeStreams();
		if(_targetLine != null )
		{
			SipLogger.debug("Capture: StopProcessing closing Target Data Line...");
			
			try
			{
				_targetLine.stop();	
			}
			catch(Exception e) { }
			try
			{
				_targetLine.flush();
			}
			catch(Exception e) { }
			
			try
			{
				_targetLine.close();
				// The field is cleared only when close() returns normally.
				_targetLine = null;
			}
			catch(Exception e) { }
		}
		
		_active = false;
	}

	/**
	 *	Close all open input streams.
	 */
	protected void closeStreams()
	{
		for(AudioInputStream iStream : _openStreams)
		{
			SipLogger.debug("Close Stream : " + iStream.toString());
			try
			{
				iStream.close();
			}
			catch(Exception e) 
			{ 
			}
		}
		// Clearing the list means a second call closes nothing twice.
		_openStreams.clear();
	}

	protected LinkedList<AudioInputStream>	_openStreams = new LinkedList<AudioInputStream>();

	/**
	 * Start RTP capturing for the configured payload type.
	 */
	public void run()
	{
		SipLogger.debug("CaptureAudio()");
		// GSM610, ALaw and any unmatched type all fall through to captureOther().
		CodecType ct = CodecType.create(rtpSession.getPayloadType());
		
		switch(ct)
		{
		case G723_1:
			captureG723_1();
			break;
		case ILBC:
			captureILBC();	
			break;
		case ULaw:
			captureULaw();
			break;
		case Speex:
			captureSpeex();
			break;
		case GSM610:
		case ALaw:
		default:
			captureOther();
			break;
		}
	}
	/**
	 * Start the capturing process the ULaw codec.
	 * Just converting from linear to ULaw.
	 */
	protected void captureULaw()
	{
		SipLogger.debug("Capture: Capture ULaw Codec!");

		_targetLine = null;
		
	    int bufferSize = -1; 
		try
		{
			try
			{
				bufferSize = AudioRecord.getMinBufferSize(
	    				8000, 
						android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO,
	    				android.media.AudioFormat.ENCODING_PCM_16BIT);

				// The channel configuration and format must match those passed to getMinBufferSize,
				// or the size computed above does not fit this configuration.
				_record = new AudioRecord(
		        		MediaRecorder.AudioSource.MIC, // source
		        		8000, // sample rate, hz
		        		android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, // channel configuration
		        		android.media.AudioFormat.ENCODING_PCM_16BIT, // format
		        		bufferSize); // buffer size
			}
			catch(Exception _ex)
			{
				SipLogger.error("capture:TargetDataLine couldn't be opened!");
			}
			
			int byteData = 0xFF;
			// The size is in bytes and each 16-bit sample takes two. For example, 640 bytes gives
			// 320 samples.
			short[] shortData = new short[bufferSize / 2];
		    
    	    _record.startRecording();

    	    SipLogger.debug("Capture: Starting Audio Capture!");
            SipLogger.debug("Capture: Packet size : " + shortData.length);

			while(_active)
			{
				int numBytesRead;
				try
				{
					// The short[] overload returns a count of samples, not bytes. Only -1 ends the
					// loop here.
					numBytesRead = _record.read(shortData, 0, shortData.length);
				
					if(numBytesRead == -1)
					{
						SipLogger.debug("Capture - EOF");
						break;	
					}
					
					if(silence)
					{
						for(int idx = 0; idx < numBytesRead; idx ++)
						{
							// (byte)0xFF sign-extends to a linear sample of -1, which is near zero
							// before μ-law encoding.
							shortData[idx] = (byte)byteData;
						}
					}
				}
				catch(Exception ex)
				{
					break;
				}
				// μ-law yields one byte per sample, so the packet is numBytesRead bytes long.
				byte[] encodedData = G711.linear2ulaw(shortData, numBytesRead);
				
				rtpSession.sendRTPPacket(encodedData);				
			}
		}
		catch(Exception e)
		{
			SipLogger.error("run", e);
		}
		finally
		{
			if (_record.getState() == AudioRecord.STATE_INITIALIZED) 
			{
				 _record.stop();
	         }
			 _record.release();
			 SipLogger.debug("Capture: ...done!");
		}
	}

	/**
	 * Start the capturing process for plain audio stream codecs, i.e. 
	 * ULaw, GSM 6.10 and ALaw.
	 */
	protected void captureOther()
	{
		SipLogger.debug("Capture: Capture Other Codec!");

		_targetLine = null;
		
		try
		{
			AudioFormat audioFormat = AudioUtil.getPCMFormat44100();
			int bufferSize = AudioUtil.getPCMBufferSize(audioFormat);
			try
			{				
				// bufferSize comes from the 44.1 kHz format, while recording runs at 8000 Hz.
				_record = new AudioRecord(
		        		MediaRecorder.AudioSource.MIC, // source
		        		8000, // sample rate, hz
		        		android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, // channel configuration
		        		android.media.AudioFormat.ENCODING_PCM_16BIT, // format
		        		bufferSize); // buffer size
			}
			catch(Exception ex)
			{
				SipLogger.error("capture:TargetDataLine couldn't be opened!");
			}

			// Set the targetFormat by the payload type
			AudioFormat targetFormat = null; 
			int silenceByte = 0;
			// These are static RTP payload types: 0 is μ-law, 3 is GSM and 8 is A-law. 0xFF and
			// 0xD5 are the μ-law and A-law encodings of silence, and GSM keeps 0; written as samples
			// before encoding they sign-extend to -1 and -43, near zero. Any other type
			// leaves targetFormat null, so the frame-size log throws and the outer catch ends
			// capture.
			if(rtpSession.getPayloadType() == 0)
			{
				targetFormat = AudioUtil.getULAWFormat();
				silenceByte = 0xFF;
			}
		
			if(rtpSession.getPayloadType() == 3)
			{
				targetFormat = AudioUtil.getGSM610Format();
				
				new GSMFormatConversionProvider();
			}
			if(rtpSession.getPayloadType() == 8)
			{
				targetFormat = AudioUtil.getALAWFormat();
				silenceByte = 0xD5;
			}

			SipLogger.debug("Capture: Using TargetFormat : " + targetFormat);
			SipLogger.debug("Capture: Frame Size : " + targetFormat.getFrameSize());

			int bufferLengthInBytes = AudioUtil.getPCMBufferSize(targetFormat);
			
			// One 20 ms frame of 16-bit samples is read and encoded by the payload type's codec.
			ICodec codec = CodecType.create(rtpSession.getPayloadType()).createCodecByDefaut();
			short data[] = new short[codec.getPCMPacketSize()];
			byte encoded[] = new byte[codec.getEncodedPacketSize()];

			_record.startRecording();

			// Create the buffer for the packet.
			ByteArrayOutputStream payload = new ByteArrayOutputStream(bufferLengthInBytes);

			SipLogger.debug("Capture: Starting Audio Capture!");
            SipLogger.debug("Capture: Packet size : " + bufferLengthInBytes);
			
			while(_active)
			{
				int numBytesRead;
				try
				{
					numBytesRead = _record.read(data, 0, data.length);
					if(numBytesRead < 0)
					{
						break;	
					}

					else if(silence)
					{
						for(int idx = 0; idx < numBytesRead; idx ++)
						{
							data[idx] = (byte)silenceByte;
						}
					}				
				}
				catch(Exception ex)
				{
					break;
				}
				// Write the audio in the output buffer.
				payload.write(encoded, 0, codec.encode(data, encoded));
				
				// toByteArray() hands each packet its own array. reset() then empties the stream
				// so the next packet holds only the next read.
				rtpSession.sendRTPPacket(payload.toByteArray());
				payload.reset();
			}
			SipLogger.debug("Capture: Closing Target Data Line...");
		}
		catch(Exception e)
		{
			SipLogger.error("run", e);
		}
		finally
		{
			if (_record.getState() == AudioRecord.STATE_INITIALIZED) 
			{
				 _record.stop();
	         }
			 _record.release();
			 SipLogger.debug("Capture: ...done!");
		}
	}
	
	/**
	 * Start the capturing process the Speex codec.
	 */
	protected void captureSpeex()
	{
		try
		{
			// Stops any earlier recorder before it is replaced. The exception is ignored when none
			// exists yet.
			_record.stop();
		}
		catch(Exception ex)	{ }
		SipLogger.debug("Capture: Capture Speex Codec!");

		_targetLine = null;

		try
		{
			AudioFormat audioFormat = AudioUtil.getPCMFormat44100();
			int bufferSize = AudioUtil.getPCMBufferSize(audioFormat);			
			try
			{

				_record = new AudioRecord(
		        		MediaRecorder.AudioSource.MIC, // source
		        		8000, // sample rate, hz
		        		android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, // channel configuration
		        		android.media.AudioFormat.ENCODING_PCM_16BIT, // format
		        		bufferSize); // buffer size		

				// An unusable configuration is reported through getState() rather than an
				// exception, so the state must be checked before recording.
				int state = _record.getState();
				if(state == AudioRecord.STATE_UNINITIALIZED)
				{
					state = _record.getState();
					SipLogger.error("*** Error: Initializing of capture failed!");
					return;
				}
			}
			catch(Exception ex)
			{
				SipLogger.error("captureSpeex\n" + _audioControl.reportAudioDevicesToString() + "\n", ex);
				return;
			}

			AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
			AudioUtil.getPCMBufferSize(targetFormat);
			
			float sampleRate = targetFormat.getSampleRate();
			int channels = targetFormat.getChannels();
			int mode;
			
			// Speex modes are 0 for narrowband below 12 kHz, 1 for wideband and 2 for
			// ultra-wideband. At 8000 Hz this is always 0.
			if(sampleRate < 12000)
			{
				mode = 0;
			}
			else if(sampleRate < 24000)
			{
				mode = 1;
			}
			else
			{	
				mode = 2;
			}

			int quality = 8;
			
			SpeexEncoder encoder = new SpeexEncoder();

			SipLogger.debug("Capture: Using mode: " + mode + 
					", sampleRate: " + sampleRate + 
					", channels: " + channels + 
					", quality: " + quality);

			encoder.init(mode, quality, (int)sampleRate, channels);

			// Set the encoder complexity
			encoder.getEncoder().setComplexity(7);
			// Disable Voice Activation Detection (send all frames - even silence)
			encoder.getEncoder().setVad(false);
			// Disable Discontinuous Transmission
			encoder.getEncoder().setDtx(false);
			
			// Bytes per frame = channels × 2 bytes per sample × samples per frame. A narrowband
			// mono frame of 160 samples gives 320 bytes.
			int packetSize = channels * 2 * encoder.getFrameSize();
			
			SipLogger.debug("Capture: Speex Framesize : " + packetSize + " / " + encoder.getFrameSize());
			// Only the first packetSize bytes of this buffer are used.
			byte[] pcmMixedBuffer = new byte[50000];

    		_record.startRecording();

			long count = 0;
			
			// The first quality check comes 6 s after start, and later checks every 5 s.
			long qTimer = System.currentTimeMillis() + 6000;
			
			while(_active)
			{
				int numBytesRead = 0;
				try
				{
					numBytesRead = _record.read(pcmMixedBuffer, 0, packetSize);

					if(numBytesRead == -1)
					{
						break;	
					}
					
					else if(silence)
					{
						for(int idx = 0; idx < numBytesRead; idx ++)
						{
							pcmMixedBuffer[idx] = 0;
						}
					}
				}
				catch(Exception e)
				{
					break;
				}			
				
				if(System.currentTimeMillis() > qTimer)
				{
					//get speex quality in correlation with used bandwith!
					int q = getQualityByBandwith();
					// When the bandwidth-based value repeats the current quality and is below 8,
					// quality steps up. 1→4, 2→5, 4→7 and 6→7, so it never exceeds 8.
					if(q == quality && q < 8)
					{
						if(q <= 5)
						{
							q += 3;
						}
						else
						{
							q++;
						}
					}
					quality = q;
					
					encoder.init(mode, quality, (int)sampleRate, channels);
					SipLogger.debug("Quality : " + quality);
					
					qTimer = System.currentTimeMillis() + 5000;
				}

				long debugTimeStart = System.currentTimeMillis();
				encoder.processData(pcmMixedBuffer, 0 , numBytesRead);

				long diffTime = System.currentTimeMillis() - debugTimeStart;
				if(count % 50 == 0)
				{
					SipLogger.debug("Encoding time: " + diffTime + " / " + numBytesRead);
				}
				count++;

				// The encoded size varies with quality, so a new array is made for each packet.
				byte[] buf = new byte[encoder.getProcessedDataByteSize()];
				encoder.getProcessedData(buf, 0);

				rtpSession.sendRTPPacket(buf);
			}

		}
		catch(Exception e)
		{
			SipLogger.error("captureSpeex", e);
		}
		finally
		{
			if (_record != null)
			{
				if (_record.getState() == AudioRecord.STATE_INITIALIZED)
				{
					_record.stop();
				}
				_record.release();
			}
			SipLogger.debug("Capture: ...done!");
		}
	}

	/**
	 * Start the capturing process the iLBC codec.
	 */
	protected void captureILBC()
	{
		SipLogger.debug("Capture: Capture iLBC Codec!");

		_targetLine = null;
		
		try
		{
			AudioFormat audioFormat = AudioUtil.getPCMFormat44100();
			AudioUtil.getPCMBufferSize(audioFormat);
			try
			{
				
			    int recordMinBufferSize = AudioRecord.getMinBufferSize(
			    			8000, 
			    			android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, 
			    			android.media.AudioFormat.ENCODING_PCM_16BIT);
			    
				// The buffer is ten times the device minimum for 8000 Hz mono 16-bit.
				_record = new AudioRecord(
		        		MediaRecorder.AudioSource.MIC, // source
		        		8000, // sample rate, hz
		        		android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, // channel configuration
		        		android.media.AudioFormat.ENCODING_PCM_16BIT, // format
		        		recordMinBufferSize * 10); // buffer size		
				
				int state = _record.getState();
				if(state == AudioRecord.STATE_UNINITIALIZED)
				{
					SipLogger.error("*** Error: Initializing of capture failed!");
					return;
				}
			}
			catch(Exception ex)
			{
				SipLogger.error("captureILBC\n" + _audioControl.reportAudioDevicesToString() + "\n", ex);
				return;
			}
			
			// Set the default targetFormat 
			AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
			
			ILBCEncoder encoder = new ILBCEncoder();
			encoder.open();
			
			int packetSize = AudioUtil.getPCMBufferSize(targetFormat);

			
			SipLogger.debug("Capture: iLBC Framesize : " + packetSize + " / " + encoder.getEncodedPacketSize());
			byte[] pcmMixedBuffer = new byte[packetSize];
			
			byte[] encodedData = new byte[encoder.getEncodedPacketSize()];
			
    	    _record.startRecording();

			while(_active)
			{
				int numBytesRead = 0;
				try
				{

					numBytesRead = _record.read(pcmMixedBuffer, 0, packetSize);

					// A zero-length read or a negative error code ends the loop.
					if(numBytesRead <= 0)
					{
						break;	
					}
					
					else if(silence)
					{
						for(int idx = 0; idx < numBytesRead; idx ++)
						{
							pcmMixedBuffer[idx] = 0;
						}
					}				
				}
				catch(Exception e)
				{
					break;
				}			
				try
				{
					encoder.process(pcmMixedBuffer, numBytesRead, encodedData, encodedData.length);	
					rtpSession.sendRTPPacket(encodedData);
				}
				catch(Exception e)
				{
					SipLogger.error("captureILBC", e);
					break;
				}
			}

		}
		catch(Exception e)
		{
			SipLogger.error("captureILBC", e);
		}
		finally
		{
			if (_record.getState() == AudioRecord.STATE_INITIALIZED)
			{
				_record.stop();
			}
			_record.release();
		}
		// Not reached on the early returns above
		SipLogger.debug("Capture: ...done!");
	}

	/**
	 * Start the capturing process the G.723.1 codec.
	 * Just converting from the PCM stream to G.723.1 data. 
	 */
	protected void captureG723_1()
	{
		SipLogger.debug("Capture: Capture G.723.1 Codec!");

		_targetLine = null;
		
		try
		{
			AudioFormat audioFormat = AudioUtil.getPCMFormat44100();
			int bufferSize = AudioUtil.getPCMBufferSize30ms(audioFormat);

			try
			{
				_record = new AudioRecord(
		        		MediaRecorder.AudioSource.MIC, // source
		        		8000, // sample rate, hz
		        		android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, // channel configuration
		        		android.media.AudioFormat.ENCODING_PCM_16BIT, // format
		        		bufferSize); // buffer size		
				
				int state = _record.getState();
				if(state == AudioRecord.STATE_UNINITIALIZED)
				{
					state = _record.getState();
					SipLogger.error("*** Error: Initializing of capture failed!");
					return;
				}
			}
			catch(Exception ex)
			{
				SipLogger.error("captureG723_1", ex);
				return;
			}
			
			// Set the default targetFormat 
			AudioFormat audioFormatLowRate = AudioUtil.getPCMFormat8000();
			
			int packetSize = AudioUtil.getPCMBufferSize30ms(audioFormatLowRate);
			
			Coder coder = new Coder();
		    // G.723.1 codes 30 ms frames. At 6.3 kbit/s a frame is about 189 bits, which fits in
		    // the 24-byte array below.
		    coder.getGlobals().setWrkRate63();
			SipLogger.debug("Capture: G723 Framesize : " + packetSize + " / 24");
			
			byte[] data = new byte[packetSize];
			byte[] encoded = new byte[24];
			
    	    _record.startRecording();
    	    
			long qTimer = System.currentTimeMillis() + 6000;
			
    	    
			while(_active)
			{
				int numBytesRead = 0;
				try
				{

					numBytesRead = _record.read(data, 0, packetSize);

					if(numBytesRead <= 0)
					{
						break;	
					}
					
					else if(silence)
					{
						for(int idx = 0; idx < numBytesRead; idx ++)
						{
							data[idx] = 0;
						}
					}				
				}
				catch(Exception e)
				{
					break;
				}			
				try
				{
					long sTime = System.currentTimeMillis();
					byte[] buf = coder.encodePacket(data, encoded);
					SipLogger.debug("Encoding duration: " + (System.currentTimeMillis() - sTime) + " / " + data.length);
					// A null result sends nothing for this read.
					if(buf != null)
					{
						
						rtpSession.sendRTPPacket(buf);
					}
				}
				catch(Exception e)
				{
					SipLogger.error("captureG723_1", e);
					break;
				}
			}

		}
		catch(Exception e)
		{
			SipLogger.error("captureG723_1", e);
		}
		finally
		{
			if (_record.getState() == AudioRecord.STATE_INITIALIZED)
			{
				_record.stop();
			}
			_record.release();
		}
		// Not reached on the early returns above
		SipLogger.debug("Capture: ...done!");
	}
	
	/**
	 * Helper method to calculate best speex quality by the current bandwith  
	 * 
	 * @return	quality value
	 */
	protected int getQualityByBandwith()
	{
		// Maps the session data rate to a Speex quality. For example, 22 or more gives 8, 20 gives
		// 6, and 13 or less gives 1.
		int result = 8;
		
		if(rtpSession.getDataRate() >= 22)
		{
			result = 8;
		}
		else if(rtpSession.getDataRate() > 18)
		{
			result = 6;
		}
		else if(rtpSession.getDataRate() > 15)
		{
			result = 4;
		}
		else if(rtpSession.getDataRate() > 13)
		{
			result = 2;
		}
		else
		{
			result = 1;
		}
		
		return result;
	}
}
