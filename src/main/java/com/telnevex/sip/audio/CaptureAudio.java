/*
 * Captures microphone audio, resamples it to 8 kHz PCM, encodes it in the format picked by the RTP
 * session's payload type, and sends each encoded block through rtpSession.sendRTPPacket. run()
 * sends payload types 98, 97 and 4 to the iLBC, Speex and G.723.1 methods, and itself handles 0
 * (µ-law), 3 (GSM) and 8 (A-law). Each path opens a TargetDataLine from the configured microphone
 * mixer or the default one, chains it into a sample-rate converter, and registers the streams in
 * openStreams. It then loops while active is set: read a block, overwrite it when silence is set,
 * encode, send. stopProcessing, called from another thread, closes the registered streams and the
 * line and clears active so the loop ends; each path's finally block then stops, flushes and
 * closes the line.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.codec.g723_1.Coder;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.tritonus.sampled.convert.SampleRateConversionProvider;
import org.xiph.speex.SpeexEncoder;


/**
 * The fields rtpSession and silence are inherited, not declared here. silence is read on every
 * loop pass, so muting takes effect from the next block read.
 */
public class CaptureAudio extends Capture {


    /**
     * Holds the line opened by whichever capture method is running. Each method nulls it on entry
     * and again in its finally block; stopProcessing may close it from another thread.
     */
    protected   TargetDataLine      targetLine              = null;
    /**
     * Read by the capture loop and cleared by stopProcessing on a different thread; volatile makes
     * that write visible to the loop's next check. No method in this class sets it back to true.
     */
    protected   volatile boolean    active                  = true;
    /**
     * Multiplier on one PCM buffer to size the line's internal buffer in run, captureSpeex and
     * captureILBC; captureG723_1 uses a fixed factor of 4 instead.
     */
    protected   int                 bufferFactor            = 6;

    /**
     * Used only to build the device report logged when opening the line fails in the Speex and
     * iLBC paths.
     */
    protected   AudioControl        audioControl            = null;
    /**
     * Lets stopProcessing reach and close the streams a capture thread is blocked on. The list is
     * synchronized because the capture thread adds to it while another thread may be closing and
     * clearing it.
     */
    protected   List<AudioInputStream> openStreams          = Collections.synchronizedList(new LinkedList<AudioInputStream>());


    /**
     * The session's payload type later decides which capture path run() takes.
     */
    public CaptureAudio(RTPSession s) {
        rtpSession = s;
        audioControl = new AudioControl();
    }


    /**
     * Streams are closed before the line, and each line step has its own try, so one failure does
     * not skip the rest. The loop ends at its next active check, or earlier if a read returns -1
     * or throws.
     */
    @Override
    public void stopProcessing() {
        SipLogger.debug("Capture: StopProcessing()");
        closeStreams();
        if (targetLine != null) {
            SipLogger.debug("Capture: StopProcessing closing Target Data Line...");
            try{targetLine.stop();}catch (Exception e){}
            try{targetLine.flush();}catch (Exception e){}
            try{targetLine.close();targetLine=null;}catch (Exception e){}
        }
        active = false;
    }



    protected void closeStreams() {
        // Iterating a Collections.synchronizedList requires holding its lock by hand; otherwise a
        // concurrent add could raise ConcurrentModificationException. Clearing the list makes a
        // repeated call a no-op.
        synchronized (openStreams) {
        for (AudioInputStream as : openStreams) {
            SipLogger.debug("Close Stream : " + as.toString());
            try{as.close();}catch (Exception e){}
        }
        openStreams.clear();
        }

    }


    /**
     * Dispatches on payload type; the three dedicated codecs each return here, and the code below
     * covers only the G.711 and GSM types.
     */
    @Override
    public void run() {

        SipLogger.debug("CaptureAudio()");

        if(rtpSession.getPayloadType() == 98){
        	captureILBC();
        	return;
        }
        
        if(rtpSession.getPayloadType() == 97){
         	captureSpeex();
        	return;
        }
        if(rtpSession.getPayloadType() == 4){
           	captureG723_1();
        	return;
        }
        
        // Reset so the null check below only sees a line obtained in this call.
        targetLine = null;

        try {
            // Capture runs at 44.1 kHz and is converted down to 8 kHz later, after the line is
            // opened.
            AudioFormat format = AudioUtil.getPCMFormat44100();
            int bufferSizeHigh  = AudioUtil.getPCMBufferSize(format);

            try {

                // A configured microphone mixer is preferred; if getting a line from it throws,
                // the error is logged and the default mixer is used.
                if (getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null) {
                    try {
                        targetLine  = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), format);
                    } catch (Exception  e) {
                        targetLine = null;
                        SipLogger.error("captureSpeex", e);
                    }
                }

                if (targetLine == null)  {
                    SipLogger.debug("Capture: Using Default Mixer!");
                    targetLine = AudioSystem.getTargetDataLine(format);
                }

                try {
                    // If the first open fails, the line is closed and opened once more; a second
                    // failure falls to the catch blocks below, which log and return.
                    targetLine.open(format, bufferFactor*bufferSizeHigh);
                } catch (Exception e) {
                    SipLogger.error("capture:TargetDataLine couldn't be opened!", e);
                    try {targetLine.close();} catch (Exception  e1) {}
                    targetLine.open(format, bufferFactor*bufferSizeHigh);
                }

                SipLogger.debug("Capture: Using Line Format " + targetLine.getFormat()+ " / Buffer : "  + (targetLine.getBufferSize()));
                SipLogger.debug("Capture: Using Mixer " + targetLine.getClass().getSimpleName());

                // These loops only log mixers and line controls and do not change the capture.
                Mixer.Info[] mixerlist      = AudioSystem.getMixerInfo();
                SipLogger.debug("Capture: Found Mixer : " + mixerlist.length);
                for (int i=0;i<mixerlist.length; i++) {
                    SipLogger.debug("Capture: Mixer : " + mixerlist[i].getName().toString() + " / " + mixerlist[i].getDescription());
                    SipLogger.debug("Capture: Info : " + AudioSystem.getMixer(mixerlist[i]).getLineInfo().toString());
                }

                Control[] clist = targetLine.getControls();
                SipLogger.debug("Capture: Found Controls : " + clist.length);
                for (int i=0;i<clist.length; i++) {
                    SipLogger.debug("Capture: Control : " + clist[i].getType().toString());
                }

                if (targetLine.isControlSupported(FloatControl.Type.VOLUME)) {
                    FloatControl volumeControl = (FloatControl) targetLine.getControl(FloatControl.Type.VOLUME);
                    // min + (max - min) / 100 * 100 works out to the maximum, truncated to int:
                    // with min 0 and max 1 the result is 1.
                    int newVolume = (int)((int)volumeControl.getMinimum() +  (volumeControl.getMaximum() - volumeControl.getMinimum()) / (float)100 * 100);
                    volumeControl.setValue(newVolume);
                }

            } catch (LineUnavailableException ex) {
                SipLogger.error("run", ex);
                return;
            } catch (SecurityException ex) {
                SipLogger.error("run", ex);
                return;
            } catch (Exception ex) {
                // Each catch returns from inside the outer try, so the finally block below still
                // stops and closes the line.
                SipLogger.error("run", ex);
                return;
            }
          
            setMinVolume(targetLine);
          
            // Chain: raw line stream, then conversion to 8 kHz PCM. Both are registered so
            // stopProcessing can close them.
            AudioInputStream lineStream              = new AudioInputStream(targetLine);
            openStreams.add(lineStream);
            AudioFormat formatLowRate               = AudioUtil.getPCMFormat8000();
            SampleRateConversionProvider    srcp    = new SampleRateConversionProvider();
            AudioInputStream lowRateStream           = srcp.getAudioInputStream(formatLowRate, lineStream);

            openStreams.add(lowRateStream);

            AudioInputStream targetAudioInputStream  = null;
            AudioFormat targetFormat                 = null;

            // Byte written over every read byte while silence is set. It stays 0 for GSM, which
            // mutes differently.
            int silenceByte = 0;

            if (rtpSession.getPayloadType() == 0) {
                targetFormat= AudioUtil.getULAWFormat();
                targetAudioInputStream  = AudioSystem.getAudioInputStream(targetFormat, lowRateStream);
                // 255 is the µ-law code for a zero sample.
                silenceByte = 255;
            }

            if (rtpSession.getPayloadType() == 3) {
                targetFormat= AudioUtil.getGSM610Format();
                GSMFormatConversionProvider gsm = new GSMFormatConversionProvider();
                // GSM is muted on the PCM before encoding, since zeroed GSM bytes are no valid frame.
                targetAudioInputStream  = gsm.getAudioInputStream(targetFormat, new AudioInputStream(lowRateStream, formatLowRate, lowRateStream.getFrameLength()) {
                    // Zeroes whatever PCM the encoder pulls while silence is set, checked on each
                    // read call.
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        if (silence) for (int i=off;i<off+n;i++) b[i] = 0;
                        return n;
                    }
                });
            }

            if (rtpSession.getPayloadType() == 8) {
                targetFormat= AudioUtil.getALAWFormat();
                targetAudioInputStream  = AudioSystem.getAudioInputStream(targetFormat, lowRateStream);
                // 213 is the A-law byte for a zero sample.
                silenceByte = 213;
            }

            // This is null only when the payload type is not 0, 3 or 8; targetFormat is then also
            // null. The return still runs the finally block.
            if (targetAudioInputStream == null) {
                SipLogger.debug("Capture: Target Conversion not possible : " + targetFormat);
                return;
            }

            openStreams.add(targetAudioInputStream);

            SipLogger.debug("Capture: Using TargetFormat : " + targetFormat);
            SipLogger.debug("Capture: Frame Size : " + targetFormat.getFrameSize());

            int numBytesRead                = 0;
            // Each read asks for one buffer of the encoded format, and each read becomes one RTP
            // packet.
            int bufferLengthInBytes         = AudioUtil.getPCMBufferSize(targetFormat);
            byte[] data                     = new byte[bufferLengthInBytes];

            // The line is started only after the whole conversion chain exists, so no captured
            // data waits unread during setup.
            targetLine.start();

            ByteArrayOutputStream payload = new ByteArrayOutputStream(bufferLengthInBytes);

            SipLogger.debug("Capture: Starting Audio Capture!");
            SipLogger.debug("Capture: Packet size : " + bufferLengthInBytes);

            while (active) {
                try {
                    numBytesRead = targetAudioInputStream.read(data, 0, bufferLengthInBytes);

                    if (numBytesRead == -1) break;

                    // GSM is excluded because its bytes are encoded frames that are muted upstream
                    // instead.
                    if (silence && rtpSession.getPayloadType() != 3) {
                        for (int i=0;i<numBytesRead;i++) data[i] = (byte)silenceByte;
                    }

                } catch (Exception e) {
                    // A read failure, for example after stopProcessing closed the stream, ends
                    // capture quietly.
                    break;
                }
                // Copying through payload yields an array exactly numBytesRead long; reset empties
                // it for reuse on the next pass.
                payload.write(data, 0, numBytesRead);
                rtpSession.sendRTPPacket(payload.toByteArray());
                payload.reset();
            }

            SipLogger.debug("Capture: Closing Target Data Line...");
            // Streams are closed from the outermost converter inward; the line itself is closed in
            // finally.
            try{targetAudioInputStream.close();}catch (IOException e){}
            try{lowRateStream.close();}catch (IOException e){}
            try{lineStream.close();}catch (IOException e){}

        } catch (Exception e) {
            SipLogger.error("run", e);
        } finally {
            if (targetLine != null) {
                // Stop only if running and close only if open, each in its own try, because
                // stopProcessing may already have done either. Nulling the field makes a later
                // stopProcessing skip the line.
                try{if(targetLine.isRunning()){targetLine.stop();}else{SipLogger.debug("targetLine already stopped!");}}catch (Exception e){}
                try{targetLine.flush();}catch (Exception e){}
                try{if(targetLine.isOpen()){targetLine.close();}else{SipLogger.debug("targetLine already closed!");}targetLine=null;}catch (Exception e){}
                targetLine=null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }


    /**
     * Speex path: same line setup as run(), then 8 kHz PCM is fed one encoder frame at a time, and
     * the quality is adapted every few seconds from the session's data rate.
     */
    protected void captureSpeex() {
        SipLogger.debug("Capture: Capture Speex Codec!");

        targetLine = null;

        try {
            AudioFormat format  = AudioUtil.getPCMFormat44100();
            int bufferSize      = AudioUtil.getPCMBufferSize(format);

            try {

                if (getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null) {
                      try {
                          targetLine  = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), format);
                      } catch (Exception  e) {
                          targetLine = null;
                          SipLogger.error("captureSpeex", e);
                      }
                }

                if (targetLine == null) {
                    SipLogger.debug("Capture: Using Default Mixer!");
                    targetLine = AudioSystem.getTargetDataLine(format);
                }

              SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());

              try {
                  targetLine.open(format, bufferFactor*bufferSize);
              } catch (Exception e) {
                SipLogger.error("captureSpeex:TargetDataLine couldn't be opened!", e);
                try {targetLine.close();} catch (Exception  e1) {}
                targetLine.open(format, bufferFactor*bufferSize);
              }

            } catch (Exception ex) {
                // The device report from audioControl is added to the log to show which devices
                // were available when opening failed.
                SipLogger.error("captureSpeex\n" + audioControl.reportAudioDevicesToString()+"\n", ex);
                return;
            }
            
            setMinVolume(targetLine);
           

            AudioFormat formatLowRate               = AudioUtil.getPCMFormat8000();
            int bufferSizeLowRate                   = AudioUtil.getPCMBufferSize(formatLowRate);
            AudioInputStream highRateStream         = new AudioInputStream(targetLine);

            SampleRateConversionProvider    srcp    = new SampleRateConversionProvider();
            AudioInputStream lowRateStream          = srcp.getAudioInputStream(formatLowRate, highRateStream);

            openStreams.add(highRateStream);
            openStreams.add(lowRateStream);

            float sampleRate    = formatLowRate.getSampleRate();
            int channels        = formatLowRate.getChannels();
            int mode;

            // At the 8 kHz low-rate format this selects mode 0, since 8000 < 12000.
            if (sampleRate < 12000)
                mode        = 0;
            else if (sampleRate < 24000)
                mode        = 1;
            else
                mode        = 2;

            int quality         = 8;

            SpeexEncoder speexEncoder = new SpeexEncoder();
            SipLogger.debug("Capture: Using mode: " + mode + ", sampleRate: " + sampleRate + ", channels: " + channels + ", quality: " + quality);
            speexEncoder.init(mode, quality, (int)sampleRate, channels);
            speexEncoder.getEncoder().setComplexity(7);
            // With VAD and DTX off, every frame is fully encoded, so one packet goes out per
            // frame.
            speexEncoder.getEncoder().setVad(false);
            speexEncoder.getEncoder().setDtx(false);

            // The 2 is bytes per sample. A mono frame of 160 samples gives 2 × 1 × 160 = 320 bytes
            // per read.
            int pcmPacketSize = 2 * channels * speexEncoder.getFrameSize();
            SipLogger.debug("Capture: Speex Framesize : " + pcmPacketSize + " / " + speexEncoder.getFrameSize());

            // Only the first pcmPacketSize bytes of this buffer are used.
            byte[] data             = new byte[50000];
            int numBytesRead        = 0;

            targetLine.start();

            // First quality check after 6 seconds, then every 5 seconds (see qTimer below).
            long qTimer = System.currentTimeMillis()+6000;
            int q = 8;

            while (active) {
                try {

                    numBytesRead = lowRateStream.read(data, 0, pcmPacketSize);

                    if (numBytesRead == -1) break;

                    if (silence) {
                        for (int i=0;i<numBytesRead;i++) data[i] = (byte)0;
                    }

                } catch (Exception e) {
                    break;
                }

                try {

                    // If the measured level equals the current quality and is below 8, quality is
                    // raised to probe upward: +3 from 5 or less, otherwise +1. Otherwise the
                    // measured level is taken. Example: quality 4 and data rate 16 give q = 4, so
                    // quality becomes 7; the next check with rate 16 returns q = 4 again and sets
                    // it back to 4.
                    if (System.currentTimeMillis() > qTimer)  {
                        q = getQualityByBandwith();
                        if (q == quality && q < 8) {
                            /* lower rate, faster increase */
                            if (q <= 5)
                                quality += 3;
                            /* higher rate slower increase */
                            else
                                quality += 1;
                        } else
                            quality = q;

                        // The encoder is reinitialised so the new quality applies from the next
                        // frame.
                        speexEncoder.init(mode, quality, (int)sampleRate, channels);

                        SipLogger.debug("Quality : " + quality);
                        qTimer = System.currentTimeMillis()+5000;
                    }


                    speexEncoder.processData(data, 0, numBytesRead);
                    // The output array is sized to the encoded byte count, so each packet carries
                    // exactly one encoded frame.
                    byte[] buf = new byte[speexEncoder.getProcessedDataByteSize()];
                    speexEncoder.getProcessedData(buf, 0);
                    rtpSession.sendRTPPacket(buf);



                } catch (Exception e) {
                    SipLogger.error("captureSpeex", e);
                    // Any encode or send failure ends capture; the finally block still releases
                    // the line.
                    return;
                }
            }

            try{lowRateStream.close();}catch (Exception e){}
            try{highRateStream.close();}catch (Exception e){}

        } catch (Exception e) {
            SipLogger.error("captureSpeex", e);
        } finally {
            if (targetLine != null) {
                SipLogger.debug("Capture: Closing Target Data Line...");
                try{if(targetLine.isRunning()){targetLine.stop();}else{SipLogger.debug("targetLine already stopped!");}}catch (Exception e){}
                try{targetLine.flush();}catch (Exception e){}
                try{if(targetLine.isOpen()){targetLine.close();}else{SipLogger.debug("targetLine already closed!");}targetLine=null;}catch (Exception e){}
                targetLine=null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }
    
    
    
    /**
     * iLBC path: same line setup, then each 8 kHz PCM buffer is passed to the encoder, and its
     * fixed-size output buffer is sent as one packet.
     */
    protected void captureILBC() {
        SipLogger.debug("Capture: Capture iLBC Codec!");

        targetLine = null;

        try {
            AudioFormat format  =AudioUtil.getPCMFormat44100();
            int bufferSize      = AudioUtil.getPCMBufferSize(format);

            try {

                if(getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null) {
                      try {
                          targetLine  = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), format);
                      } catch (Exception  e) {
                          targetLine = null;
                          SipLogger.error("captureILBC", e);
                      }
                }

                if(targetLine == null)  {
                    SipLogger.debug("captureILBC: Using Default Mixer!");
                    targetLine = AudioSystem.getTargetDataLine(format);
                }

              SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());

              try {
                  targetLine.open(format, bufferFactor*bufferSize);
              } catch (Exception e) {
                SipLogger.error("captureILBC:TargetDataLine couldn't be opened!", e);
                try {targetLine.close();} catch (Exception  e1) {}
                targetLine.open(format, bufferFactor*bufferSize);
              }

            } catch (Exception ex) {
                SipLogger.error("captureILBC\n" + audioControl.reportAudioDevicesToString()+"\n", ex);
                return;
            }
            
            setMinVolume(targetLine);
          
            //Format to which the line is converted - ILBC needs 8 kHz
            AudioFormat formatLowRate                   = AudioUtil.getPCMFormat8000();
            AudioInputStream highRateStream         = new AudioInputStream(targetLine);

            SampleRateConversionProvider    srcp    = new SampleRateConversionProvider();
            AudioInputStream lowRateStream          = srcp.getAudioInputStream(formatLowRate, highRateStream);

            openStreams.add(highRateStream);
            openStreams.add(lowRateStream);

            // Initialize encoder:

            ILBCEncoder encoder = new ILBCEncoder();
            // The encoder is opened before its packet size is queried for the output buffer.
            encoder.open();

            int pcmPacketSize = AudioUtil.getPCMBufferSize(formatLowRate);
            SipLogger.debug("Capture: iLBC Framesize : " + pcmPacketSize + " / " + encoder.getEncodedPacketSize());

            byte[] data             = new byte[pcmPacketSize];
            // Sized once from the encoder; the same array is filled and sent on every pass.
            byte[] outputBuffer     = new byte[encoder.getEncodedPacketSize()];
            int numBytesRead        = 0;

            targetLine.start();

            while (active) {


                try {

                    numBytesRead = lowRateStream.read(data, 0, pcmPacketSize);

                    if (numBytesRead == -1) break;

                    if (silence) {
                        for (int i=0;i<numBytesRead;i++) data[i] = (byte)0;
                    }

                } catch (Exception e) {
                    break;
                }

		try{               			    
                // The real byte count is passed, so a short read hands the encoder fewer bytes
                // than a full buffer.
                encoder.process(data,numBytesRead,outputBuffer,outputBuffer.length);
		rtpSession.sendRTPPacket(outputBuffer);	
		} catch (Exception e) {
                    SipLogger.error("captureILBC", e);
                    return;
                }             	
            }

            try{lowRateStream.close();}catch (Exception e){}
            try{highRateStream.close();}catch (Exception e){}

        } catch (Exception e) {
            SipLogger.error("captureILBC", e);
        } finally {
            if (targetLine != null) {
                SipLogger.debug("Capture: Closing Target Data Line...");
                try{if(targetLine.isRunning()){targetLine.stop();}else{SipLogger.debug("targetLine already stopped!");}}catch (Exception e){}
                try{targetLine.flush();}catch (Exception e){}
                try{if(targetLine.isOpen()){targetLine.close();}else{SipLogger.debug("targetLine already closed!");}targetLine=null;}catch (Exception e){}
                targetLine=null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }
    

    /**
     * G.723.1 path: line buffers and read blocks are sized to 30 ms, the codec's frame length, and
     * each block is encoded into at most one 24-byte packet.
     */
    protected void captureG723_1() {
        //Capture for G.723.1@6.3 kBit/s.
        SipLogger.debug("Capture: Capture G.723.1 Codec!");

        targetLine = null;

        try {
            AudioFormat format  =AudioUtil.getPCMFormat44100();
            int bufferSize      = AudioUtil.getPCMBufferSize30ms(format);

            try {

                if(getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null) {
                      try {
                          targetLine  = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), format);
                      } catch (Exception  e) {
                          targetLine = null;
                          SipLogger.error("captureG723_1", e);
                      }
                }

                if(targetLine == null)  {
                    SipLogger.debug("Capture: Using Default Mixer!");
                    targetLine = AudioSystem.getTargetDataLine(format);
                }

              SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());

              try {
                  // The line buffer is four 30 ms blocks at 44.1 kHz, not bufferFactor times a
                  // normal buffer.
                  targetLine.open(format, bufferSize*4);
              } catch (Exception e) {
                SipLogger.error("captureG723_1:TargetDataLine couldn't be opened!", e);
                try {targetLine.close();} catch (Exception  e1) {}
                targetLine.open(format, bufferSize*4);
              }

            } catch (Exception ex) {
                SipLogger.error("captureG723_1", ex);
                return;
            }
            
            setMinVolume(targetLine);
          
            //Format to which the line is converted - G723.1 needs 8 kHz
            AudioFormat formatLowRate                   = AudioUtil.getPCMFormat8000();
            int bufferSizeLow                   		= AudioUtil.getPCMBufferSize30ms(formatLowRate);
            AudioInputStream highRateStream         	= new AudioInputStream(targetLine);

            SampleRateConversionProvider    srcp    	= new SampleRateConversionProvider();
            AudioInputStream lowRateStream          	= srcp.getAudioInputStream(formatLowRate, highRateStream);

            openStreams.add(highRateStream);
            openStreams.add(lowRateStream);

            // Initialize encoder:
            Coder coder									= new Coder();
            // Selects the 6.3 kbit/s rate, whose 30 ms frame is 6300 × 0.03 = 189 bits, which
            // rounds up to the 24 bytes of bufG723.
            coder.getGlobals().setWrkRate63();
            
            SipLogger.debug("Capture: G723 Framesize : "  + bufferSizeLow + " / "+ 24);

            byte[] data             = new byte[bufferSizeLow];
            byte[] bufG723  = new byte[24];
            int numBytesRead        = 0;

            targetLine.start();

            long qTimer = System.currentTimeMillis()+6000;
           

            while (active) {


                try {

                    // Each read asks for one 30 ms block at 8 kHz, the input for one encoded
                    // frame.
                    numBytesRead = lowRateStream.read(data, 0, bufferSizeLow);

                    if (numBytesRead == -1) break;

                    if (silence) {
                        for (int i=0;i<numBytesRead;i++) data[i] = (byte)0;
                    }

                } catch (Exception e) {
                    break;
                }

		try{              	
	   		// The whole data array is passed and numBytesRead is not, so after a short read the
	   		// tail is zeroed first. A null result sends nothing.
	   		for (int i=numBytesRead;i<bufferSizeLow;i++) data[i] = 0;
	   		byte[] buf=coder.encodePacket(data,bufG723);
	   		if(buf!=null){
                		rtpSession.sendRTPPacket(buf);	
                	}
				
		} catch (Exception e) {
                    SipLogger.error("captureG723_1", e);
                    return;
                }             	
            }

            try{lowRateStream.close();}catch (Exception e){}
            try{highRateStream.close();}catch (Exception e){}

        } catch (Exception e) {
            SipLogger.error("captureG723_1", e);
        } finally {
            if (targetLine != null) {
                SipLogger.debug("Capture: Closing Target Data Line...");
                try{if(targetLine.isRunning()){targetLine.stop();}else{SipLogger.debug("targetLine already stopped!");}}catch (Exception e){}
                try{targetLine.flush();}catch (Exception e){}
                try{if(targetLine.isOpen()){targetLine.close();}else{SipLogger.debug("targetLine already closed!");}targetLine=null;}catch (Exception e){}
                targetLine=null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }
    
    
    
    
    
    
    
    /**
     * Maps the session's data rate to a Speex quality level: 22 or more gives 8, above 18 gives 6,
     * above 15 gives 4, above 13 gives 2, else 1. Example: 20 gives 6, and exactly 18 gives 4.
     * Only these five levels are ever returned.
     */
    protected int getQualityByBandwith() {
        if (rtpSession.getDataRate() >= 22)
            return 8;
        else
            if (rtpSession.getDataRate() > 18) return 6;
            else if (rtpSession.getDataRate() > 15) return 4;
            else if (rtpSession.getDataRate() > 13) return 2;
            else
                return 1;
    }



    public static void main(String[] args) {
    }



}
