package com.telnevex.sip.audio;

import com.telnevex.lib.codec.g723_1.Deccod;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.IOException;
import java.io.StreamCorruptedException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexDecoder;

/**
 * Playout the incoming rtp stream. Playout will be done using the configured
 * speaker mixer or the default sound device.
 */
public class PlayAudio extends Play {

    /** The sound line used for playout. */
    protected SourceDataLine sourceLine = null;

    /** Playout runs while this flag is set. */
    protected volatile boolean active = true;

    /** The encoded input stream. */
    protected AudioInputStream playbackInputStream = null;

    /** The PCM input stream. */
    protected AudioInputStream targetInputStream = null;

    /** The factor to multiply the playout buffer. */
    protected int bufferFactor = 8;

    /** The silence threshold */
    protected int silenceRange = 20;

    protected RTPStream rtpStream;

    /**
     * Creat a Play thread.
     * 
     * @param session the RTP session to play out
     */
    public PlayAudio(RTPSession session) {
	// Enable tracing of audio format conversion
	System.setProperty("TraceAudioConverter", "true");
	setRtpSession(session);
	try {
	    // On IOException rtpStream stays null. The constructor still returns normally.
	    rtpStream = new RTPStream(session);
	} catch (IOException e) {
	    SipLogger.error("PlayAudio", e);
	}
    }

    /**
     * The run method. Plays out the stream until stopped.
     * 
     */
    @Override
    public void run() {
	SipLogger.debug("PlayAudio()");

	int payloadType = rtpSession.getPayloadType();
	
	// Payload types 98, 97 and 4 are decoded in their own loops and return here. Only 0, 3 and 8
	// reach the stream conversion path below.
	if (payloadType == 98) {
	    playILBC();
	    return;
	} else if (payloadType == 97) {
	    playSpeex();
	    return;
	} else if (rtpSession.getPayloadType() ==4) {
	    playG723_1();
	    return;
	}

	try {
	    // PCM Stream from RTPInputStream (8bit)
	    sourceLine = null;
	    AudioFormat lineFormat = null;
	    int silenceByte = 0;

	    // Test ULAW Format
	    if (payloadType == 0) {
		lineFormat = AudioUtil.getULAWFormat();
		// Silence value of the codec. Muted decoded PCM is written as 0. GSM keeps 0.
		silenceByte = 0x00ff;
	    }

	    // Test GSM Format
	    if (payloadType == 3) {
		lineFormat = AudioUtil.getGSM610Format();
	    }

	    // Test ALAW Format
	    if (payloadType == 8) {
		lineFormat = AudioUtil.getALAWFormat();
		silenceByte = 0x00d5;
	    }

	    // Test for supported Format
	    if (lineFormat == null) {
		SipLogger.debug("Play: Payload Type not supported : "
			+ payloadType);
		return;
	    }
	    AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
	    int bufferSize = AudioUtil.getPCMBufferSize(targetFormat);

	    // Debug
	    SipLogger.debug("Play: TargetFormat : " + targetFormat);

	    // Obtain Target Data Line
	    try {
		// Obtain Default Sound Mixer from Properties
		if (getAudioProperties() != null
			&& getAudioProperties().getSpeakerMixer() != null) {
		    try {
			sourceLine = AudioControl.getSourceDataLine(
				getAudioProperties().getSpeakerMixer(),
				targetFormat);
		    } catch (Exception err) {
			// A failure on the configured mixer falls through to the default mixer below.
			sourceLine = null;
			SipLogger.error("getSourceDataLine", err);
		    }
		}

		// Obtain Default Sound Mixer
		if (sourceLine == null) {
		    SipLogger.debug("Play: Using Default Mixer!");
		    // Used when no speaker mixer is configured or it failed. A LineUnavailableException
		    // here ends run at 154.
		    sourceLine = AudioSystem.getSourceDataLine(targetFormat);
		}

		// Open the Sound Line
		sourceLine.open(targetFormat, bufferFactor * bufferSize);

		// Debug
		SipLogger.debug("Play: Using Format " + sourceLine.getFormat()
			+ " / Buffer : " + sourceLine.getBufferSize());
		SipLogger.debug("Play: Using Mixer "
			+ sourceLine.getClass().getSimpleName());
	    } catch (LineUnavailableException ex) {
		SipLogger.debug("Play: Unable to open the line: " + ex);
		return;
	    }

	    // Set Lowest Volume
	    setMinVolume(sourceLine);

	    // Convert Source Format
	    targetInputStream = null;

	    // Test ULAW Format
	    if (payloadType == 0) {
		// Length -1L marks the stream as of unknown length, so reads go on until the source
		// reports EOF.
		playbackInputStream = new AudioInputStream(rtpStream,
			lineFormat, -1L);
		targetInputStream = AudioSystem.getAudioInputStream(
			targetFormat, playbackInputStream);
	    }

	    // Test GSM Format (using TRITONUS Conversion Provider)
	    if (payloadType == 3) {
		// GSM goes through the Tritonus provider directly instead of an AudioSystem lookup.
		GSMFormatConversionProvider provider = new GSMFormatConversionProvider();

		playbackInputStream = new AudioInputStream(rtpStream,
			lineFormat, -1L);
		targetInputStream = provider.getAudioInputStream(targetFormat,
			playbackInputStream);
	    }

	    // Test ALAW Format
	    if (payloadType == 8) {
		playbackInputStream = new AudioInputStream(rtpStream,
			lineFormat, -1L);
		targetInputStream = AudioSystem.getAudioInputStream(
			targetFormat, playbackInputStream);
	    }

	    // Test for supported Format
	    if (targetInputStream == null) {
		// Returning here still runs the finally block, which drains and closes the line opened
		// above.
		SipLogger.debug("Play: Unable to convert stream of format "
			+ lineFormat + " to format " + targetFormat);
		return;
	    }

	    // Create Audio Buffer
	    int bufferLengthInBytes = AudioUtil.getPCMBufferSize(lineFormat);
	    byte data[] = new byte[bufferLengthInBytes];

	    // start Audio
	    SipLogger.debug("Play: Starting Source Data Line : " + data.length
		    + " / " + bufferLengthInBytes);
	    sourceLine.start();

	    // Create Error Counter
	    int errorCount = 0;

	    // Start Playout Loop
	    while (active) {
		// Get Encoded Stream
		try {
		    // A read may return fewer bytes than requested. Only numBytesRead bytes are used
		    // below.
		    int numBytesRead = targetInputStream.read(data, 0,
			    bufferLengthInBytes);
		    if (numBytesRead == -1) {
			SipLogger.debug("Play: Audio Data Read : EOF");
			break;
		    }

		    // Check for Silence
		    if (silence) {
			// Create Silence Packet
			for (int i = 0; i < numBytesRead; i++) {
			    data[i] = 0;
			}
		    }

		    // Check for Silence for Silence Suppression
		    else if (numBytesRead > sourceLine.available()
			    && AudioUtil.checkSilence(data, silenceRange)) {
			// A silent buffer is dropped only when it is larger than the space the line can take
			// without blocking. So silence is trimmed while the line buffer is full, and still
			// played while it is running low.
			continue;
		    }

		    // Reset errorConter
		    errorCount = 0;

		    // Buffer Position
		    int position = 0;

		    // Write to Soundcard Buffer
		    for (int i = numBytesRead; i > 0;) {
			// write may accept fewer bytes than asked, so loop until all numBytesRead bytes are
			// queued, advancing position each time.
			int written = sourceLine.write(data, position, i);
			position += written;
			i -= written;
		    }
		} catch (Exception err) {

		    // Write only every 10 errors
		    if (errorCount % 10 == 0) {
			// Logs errors 0, 10, 20 and so on. errorCount goes back to 0 after any buffer that
			// reaches the write step, so only the 1001st error in a row ends the loop at 260.
			SipLogger.debug("Play: Audio Error : "
				+ err.getMessage());
			SipLogger.error("run", err);
		    }

		    // Inc Error Counter
		    errorCount++;

		    // Check Error Count
		    if (errorCount > 1000) {
			break;
		    }
		}
	    }
	} catch (Exception err) {
	    SipLogger.error("run", err);
	} finally {
	    // Cleanup Sound
	    if (sourceLine != null) {
		// flush and close the audio stream
		SipLogger.debug("Play: Closing Source Data Line...");
		// drain blocks until queued audio has played. It must come before stop and flush, which
		// would discard it.
		sourceLine.drain(); // ensures all the bytes sent are heard
		sourceLine.stop();
		sourceLine.flush();
		sourceLine.close();
		sourceLine = null;

		// close InputStreams
		try {
		    // Either stream field is still null if run returned before conversion. The catch
		    // absorbs the resulting exception.
		    playbackInputStream.close();
		} catch (Exception err) {
		    // ignore
		}
		playbackInputStream = null;

		try {
		    targetInputStream.close();
		} catch (Exception err) {
		    // ignore
		}
		targetInputStream = null;

		SipLogger.debug("Play: ...done!");
	    }
	}
    }

    /**
     * Stop the processing. The run method will be terminated.
     * 
     */
    @Override
    public void stopProcessing() {
	SipLogger.debug("Play: StopProcessing()");
	// The loops test this flag only between reads. A read already blocked runs until it returns.
	active = false;

	// Only the conversion path in run sets these fields. The codec loops leave them null, so for
	// those only the flag stops playout.
	if (targetInputStream != null) {
	    try {
		SipLogger.debug("Play: stopping targetInputStream...");
		targetInputStream.close();
		SipLogger.debug("Play: ...done!");
	    } catch (IOException ex) {
		// Ignore
	    }
	}

	if (playbackInputStream != null) {
	    try {
		SipLogger.debug("Play: stopping playbackInputStream...");
		playbackInputStream.close();
		SipLogger.debug("Play: ...done!");
	    } catch (Exception ex) {
		// Ignore
	    }
	}
    }

    /**
     * Decode and playout Speex packages.
     */
    protected void playSpeex() {
	try {
	    SipLogger.debug("Play: Using Speex Audio Codec!");

	    // PCM Stream from RTPInputStream (8bit)
	    sourceLine = null;

	    AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
	    int bufferSize = AudioUtil.getPCMBufferSize(targetFormat);
	    try {
		// Obtain the Sound Line
		// Obtain Default Sound Mixer from Properties
		if (getAudioProperties() != null
			&& getAudioProperties().getSpeakerMixer() != null) {
		    try {
			sourceLine = AudioControl.getSourceDataLine(
				getAudioProperties().getSpeakerMixer(),
				targetFormat);
		    } catch (Exception err) {
			sourceLine = null;
			SipLogger.error("getSourceDataLine", err);
		    }
		}

		// Obtain Default Sound Mixer
		if (sourceLine == null) {
		    SipLogger.debug("Play: Using Default Mixer!");
		    sourceLine = AudioSystem.getSourceDataLine(targetFormat);
		}

		// Log
		SipLogger.debug("Play: SourceDataLine : "
			+ sourceLine.getLineInfo());

		// Open the sound card
		sourceLine.open(targetFormat, bufferFactor * bufferSize);

		// Set Lowest Volume
		setMinVolume(sourceLine);
	    } catch (LineUnavailableException ex) {
		SipLogger.error("playSpeex", ex);
		return;
	    } catch (SecurityException ex) {
		SipLogger.error("playSpeex", ex);
		return;
	    } catch (Exception err) {
		SipLogger.error("playSpeex", err);
		return;
	    }

	    // Quality feeds only the frame size lookup and the log below. The decoder is not given it.
	    int quality = 8;
	    int mode = -1;
	    // The sample rate picks narrowband (0, below 12000 Hz), wideband (1, below 24000 Hz) or
	    // ultra-wideband (2).
	    if (targetFormat.getSampleRate() < 12000) {
		mode = 0;
	    } else if (targetFormat.getSampleRate() < 24000) {
		mode = 1;
	    } else {
		mode = 2;
	    }

	    // Encoded packet buffer. Each read takes at most 500 bytes.
	    byte[] in = new byte[500];

	    // Init Decoder
	    SpeexDecoder decoder = new SpeexDecoder();

	    SipLogger.debug("Play: Using mode: " + mode + ", sampleRate: "
		    + targetFormat.getSampleRate() + ", channels: "
		    + targetFormat.getChannels() + ", quality: " + quality);
	    // The last argument turns on the Speex decoder's perceptual enhancement.
	    decoder.init(mode, (int) targetFormat.getSampleRate(),
		    targetFormat.getChannels(), true);

	    int bodyBytes = 0;
	    int packetOverhead = 0;

	    switch (mode) {
	    case 0:
		// The frame size tables are in bits. They are rounded up to bytes at 433.
		bodyBytes = NbEncoder.NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[quality]];
		if (targetFormat.getChannels() > 1) {
		    packetOverhead = 1;
		}

		break;
	    case 1:
		bodyBytes = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[quality]];
		bodyBytes += SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[quality]];

		if (targetFormat.getChannels() > 1) {
		    packetOverhead = 2;
		}

		break;
	    case 2:
		bodyBytes = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[quality]];
		bodyBytes += SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[quality]];
		bodyBytes += SbEncoder.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[quality]];

		if (targetFormat.getChannels() > 1) {
		    packetOverhead = 3;
		}

		break;
	    }

	    // Rounds bits up to whole bytes, e.g. 300 bits gives (300 + 7) >> 3 = 38 bytes.
	    bodyBytes = (bodyBytes + 7) >> 3;

	    // packetOverhead is nonzero only for more than one channel. It adds 1, 2 or 3 bytes for
	    // modes 0, 1 and 2.
	    if (targetFormat.getChannels() > 1) {
		bodyBytes += packetOverhead;
	    }

	    // bodyBytes is only logged. Reads below take whatever rtpStream returns, up to the buffer
	    // size.
	    SipLogger.debug("Bodybytes : " + bodyBytes + " / " + mode);

	    // start Audio
	    sourceLine.start();

	    // Create Audio Buffer
	    int bufferLengthInBytes = AudioUtil.getPCMBufferSize(targetFormat);
	    byte data[] = new byte[bufferLengthInBytes];

	    // Start Playout Loop
	    while (active) {
		// Read the next encoded packet
		int bytes = -1;
		try {
		    // EOF ends playout, and the finally block still drains the line.
		    bytes = rtpStream.read(in, 0, in.length);
		    if (bytes == -1) {
			break;
		    }
		} catch (IOException ex) {
		    SipLogger.error("playSpeex", ex);
		    break;
		}

		try {
		    // Gernate the decoded data
		    decoder.processData(in, 0, bytes);
		} catch (StreamCorruptedException ex) {
		    // A corrupt packet is logged and the loop goes on with whatever the decoder then
		    // yields.
		    SipLogger.error("playSpeex", ex);
		}

		// Get the Buffered Data
		int processedData = decoder.getProcessedData(data, 0);

		// Noise Reduction
		if (silence) {
		    // Create Silence Packet
		    for (int i = 0; i < processedData; i++) {
			// The packet was still consumed and decoded, so the decoder stays in step while output
			// is muted.
			data[i] = 0;
		    }
		}

		// Check for Silence for Silence Suppression
		else if (processedData > sourceLine.available()
			&& AudioUtil.checkSilence(data, silenceRange)) {
		    continue;
		}

		// Buffer Position
		int position = 0;

		// Write to Soundcard Buffer
		for (int i = processedData; i > 0;) {
		    int written = sourceLine.write(data, position, i);
		    position += written;
		    i -= written;
		}
	    }
	} catch (Exception ex) {
	    SipLogger.error("playSpeex", ex);
	} finally {
	    // Cleanup Sound
	    if (sourceLine != null) {
		// flush and close the audio stream
		SipLogger.debug("Play: Closing Source Data Line...");
		sourceLine.drain(); // ensures all the bytes sent are heard
		sourceLine.stop();
		sourceLine.flush();
		sourceLine.close();
		sourceLine = null;
		// The codec loops never set these fields. They are cleared only to match the state after
		// run.
		playbackInputStream = null;
		targetInputStream = null;
		SipLogger.debug("Play: ...done!");
	    }
	}

    }

    /**
     * Decode and playout ILBC packages.
     */
    protected void playILBC() {
	try {
	    SipLogger.debug("Play: Using iLBC Audio Codec!");

	    // PCM Stream from RTPInputStream (8bit)
	    sourceLine = null;

	    AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
	    int bufferSize = AudioUtil.getPCMBufferSize(targetFormat);

	    try {
		// Obtain the Sound Line
		// Obtain Default Sound Mixer from Properties
		if (getAudioProperties() != null
			&& getAudioProperties().getSpeakerMixer() != null) {
		    try {
			sourceLine = AudioControl.getSourceDataLine(
				getAudioProperties().getSpeakerMixer(),
				targetFormat);
		    } catch (Exception err) {
			sourceLine = null;
			SipLogger.error("getSourceDataLine", err);
		    }
		}

		// Obtain Default Sound Mixer
		if (sourceLine == null) {
		    SipLogger.debug("Play: Using Default Mixer!");
		    sourceLine = AudioSystem.getSourceDataLine(targetFormat);
		}

		// Log
		SipLogger.debug("Play: SourceDataLine : "
			+ sourceLine.getLineInfo());

		// Open the sound card
		sourceLine.open(targetFormat, bufferFactor * bufferSize);

		// Set Lowest Volume
		setMinVolume(sourceLine);
	    } catch (LineUnavailableException ex) {
		SipLogger.error("playILBC", ex);
		return;
	    } catch (SecurityException ex) {
		SipLogger.error("playILBC", ex);
		return;
	    } catch (Exception err) {
		SipLogger.error("playILBC", err);
		return;
	    }

	    byte[] in;
	    byte[] data;

	    ILBCDecoder decoder = new ILBCDecoder();

	    // start Audio
	    sourceLine.start();

	    // Create Audio Buffer
	    int bufferLengthInBytes = AudioUtil.getPCMBufferSize(targetFormat);
	    data = new byte[bufferLengthInBytes];

	    in = new byte[decoder.getMAXPacketSize()];

	    // Start Playout Loop
	    while (active) {
		// Read the next encoded packet
		int bytes = -1;
		try {
		    bytes = rtpStream.read(in, 0, in.length);
		    if (bytes == -1) {
			break;
		    }
		} catch (IOException ex) {
		    SipLogger.error("playILBC", ex);
		    break;
		}

		// Gernate the decoded data
		try {
		    // The returned value is the decoded length and becomes the count written to the line.
		    bytes = decoder.process(in, bytes, data, data.length);
		} catch (Exception ex) {
		    SipLogger.error("playILBC", ex);
		    continue;
		}

		// Length of the decoded data
		int processedData = bytes;

		// Noise Reduction
		if (silence) {
		    // Create Silence Packet
		    for (int i = 0; i < processedData; i++) {
			data[i] = 0;
		    }
		}

		// Check for Silence for Silence Suppression
		else if (processedData > sourceLine.available()
			&& AudioUtil.checkSilence(data, silenceRange)) {
		    continue;
		}

		// Buffer Position
		int position = 0;

		// Write to Soundcard Buffer
		for (int i = processedData; i > 0;) {
		    int written = sourceLine.write(data, position, i);
		    position += written;
		    i -= written;
		}
	    }
	} catch (Exception ex) {
	    SipLogger.error("playILBC", ex);
	} finally {
	    // Cleanup Sound
	    if (sourceLine != null) {
		// flush and close the audio stream
		SipLogger.debug("Play: Closing Source Data Line...");
		sourceLine.drain(); // ensures all the bytes sent are heard
		sourceLine.stop();
		sourceLine.flush();
		sourceLine.close();
		sourceLine = null;
		playbackInputStream = null;
		targetInputStream = null;
		SipLogger.debug("Play: ...done!");
	    }
	}
    }

    /**
     * Decode and playout G.723.1 packages.
     */
    protected void playG723_1() {
	try {
	    SipLogger.debug("Play: Using G723_1 Audio Codec!");

	    // PCM Stream from RTPInputStream (8bit)
	    sourceLine = null;

	    AudioFormat targetFormat = AudioUtil.getPCMFormat8000();
	    // G.723.1 frames last 30 ms, so one decoded frame fills this buffer. The line is opened
	    // for 8 frames.
	    int bufferSize = AudioUtil.getPCMBufferSize30ms(targetFormat);

	    try {
		// Obtain the Sound Line
		// Obtain Default Sound Mixer from Properties
		if (getAudioProperties() != null
			&& getAudioProperties().getSpeakerMixer() != null) {
		    try {
			sourceLine = AudioControl.getSourceDataLine(
				getAudioProperties().getSpeakerMixer(),
				targetFormat);
		    } catch (Exception err) {
			sourceLine = null;
			SipLogger.error("getSourceDataLine", err);
		    }
		}

		// Obtain Default Sound Mixer
		if (sourceLine == null) {
		    SipLogger.debug("Play: Using Default Mixer!");
		    sourceLine = AudioSystem.getSourceDataLine(targetFormat);
		}

		// Log
		SipLogger.debug("Play: SourceDataLine : "
			+ sourceLine.getLineInfo());

		// Open the sound card
		sourceLine.open(targetFormat, bufferSize * 8);

		// Set Lowest Volume
		setMinVolume(sourceLine);
	    } catch (LineUnavailableException ex) {
		SipLogger.error("playG723_1", ex);
		return;
	    } catch (SecurityException ex) {
		SipLogger.error("playG723_1", ex);
		return;
	    } catch (Exception err) {
		SipLogger.error("playG723_1", err);
		return;
	    }

	      Deccod decoder = new Deccod();
	      
	      // One 6.3 kbit/s G.723.1 frame: 6300 bit/s × 0.03 s = 189 bits, rounded up to 24 bytes.
	      int bodyBytes   = 24;
	      SipLogger.debug("Bodybytes : " + bodyBytes);
  
	    // start Audio
	    sourceLine.start();

	    // Create Audio Buffer
	    int bufferLengthInBytes = AudioUtil.getPCMBufferSize(targetFormat);
	    byte data[] = new byte[bufferLengthInBytes];
	    byte pcm[] = new byte[bufferSize];

	    // Start Playout Loop
	    while (active) {
		// Read the next encoded frame
		int bytes = -1;
		try {
		    // data is reused here as the encoded frame buffer. At most one 24-byte frame is read.
		    bytes = rtpStream.read(data,0,bodyBytes);
		    if (bytes == -1) {
			break;
		    }
		} catch (IOException ex) {
		    SipLogger.error("playG723_1", ex);
		    break;
		}

		// Gernate the decoded data
		try {
		  decoder.decode(pcm, data, (short)0);
		} catch (Exception ex) {
		    SipLogger.error("playG723_1", ex);
		}

		// Length of one decoded frame
		int processedData = bufferSize;

		// Noise Reduction
		if (silence) {
		    // Create Silence Packet
		    for (int i = 0; i < processedData; i++) {
			pcm[i] = 0;
		    }
		}

		// Check for Silence for Silence Suppression
		else if (processedData > sourceLine.available()
			&& AudioUtil.checkSilence(pcm, silenceRange)) {
		    continue;
		}

		// Buffer Position
		int position = 0;

		// Write to Soundcard Buffer
		for (int i = processedData; i > 0;) {
		    int written = sourceLine.write(pcm, position, i);
		    position += written;
		    i -= written;
		}
	    }
	} catch (Exception ex) {
	    SipLogger.error("playG723_1", ex);
	} finally {
	    // Cleanup Sound
	    if (sourceLine != null) {
		// flush and close the audio stream
		SipLogger.debug("Play: Closing Source Data Line...");
		sourceLine.drain(); // ensures all the bytes sent are heard
		sourceLine.stop();
		sourceLine.flush();
		sourceLine.close();
		sourceLine = null;
		playbackInputStream = null;
		targetInputStream = null;
		SipLogger.debug("Play: ...done!");
	    }
	}
    }
}
