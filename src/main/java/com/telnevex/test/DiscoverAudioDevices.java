/*
 * Probes the Java Sound system for capture and playback lines and reports only through the log.
 * findMicrophoneDevice gets every data target line of each mixer and passes it to testLine.
 * testLine records 8 kHz PCM for about half a second to see whether the line delivers sound.
 * discoverDefaultMixer, which main runs, takes the default 44.1 kHz target and source lines as
 * references. It then scans every mixer for lines whose info matches them. test only requests the
 * microphone port line.
 */
package com.telnevex.test;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.audio.AudioUtil;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class DiscoverAudioDevices {


	public void test() {
		Port.Info pi = Port.Info.MICROPHONE;
		try {
			AudioSystem.getLine(pi);
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}
	
	public void findMicrophoneDevice() {
		Mixer.Info [] mixers = AudioSystem.getMixerInfo();
		for (Mixer.Info minfo : mixers) {
			Mixer m = AudioSystem.getMixer(minfo);
			Line.Info[] lines = m.getTargetLineInfo();
			for (Line.Info l : lines) {
				if (l instanceof DataLine.Info) {
					TargetDataLine tdl = null;
					try {
						// Any DataLine.Info target line is cast to TargetDataLine, and a line that
						// cannot be obtained is skipped.
						tdl = (TargetDataLine)m.getLine(l);	
					}
					catch (LineUnavailableException e) {
						SipLogger.error("findMicrophoneDevice", e);
						continue;
					}
					if (testLine(tdl)) {
						SipLogger.debug("#######\nFound Microphone Device : " + tdl.getLineInfo());
						SipLogger.debug("Mixer : " + minfo + "\n#######");
					}
				}
			}
			m.close();
		}
	
	}
	
	
	
	
	/**
	 * Returns true if at least one packet in the window was non-silent. Returns false if every
	 * packet was silent, nothing was read, or an exception occurred. The finally block stops,
	 * flushes and closes the line on every path.
	 */
	protected boolean testLine(TargetDataLine tdl) {
		
		final int pcmPacketSize = AudioUtil.getPCMBufferSize(AudioUtil.getPCMFormat8000());
		
		try {
			// The line buffer holds eight packets, so reads in the loop have data queued behind
			// them.
			tdl.open(AudioUtil.getPCMFormat8000(), pcmPacketSize * 8);
			final byte[] data = new byte[pcmPacketSize];
			// The deadline is wall-clock time, so the packet count depends on how fast the line
			// delivers data.
			final long tme = System.currentTimeMillis() + 500;
			tdl.start();
			int silenceCount = 0;
			int audioCount = 0;
			int packetCount = 0;
			tdl.start();
			
			while(System.currentTimeMillis() < tme) {
				if (tdl.read(data, 0, pcmPacketSize) > 0) {
					++packetCount;
					boolean isSilence = AudioUtil.checkSilence(data, 10);
					if (isSilence) {
						++silenceCount;
					}
					else ++audioCount;
				}
			}
				
			// This branch also covers the case where no packet was read at all, since audioCount
			// then stays zero.
			if (audioCount == 0) {
				SipLogger.debug("No Audio detected for : " + tdl.getLineInfo());
				return false;
			}
			else if (silenceCount == 0) {
				SipLogger.debug("No Silence detected for : " + tdl.getLineInfo());
				return true;
			}
	
			// Percentage of non-silent packets; for example 30 audio packets out of 40 gives 75.
			// It is only logged and does not change the result.
			long audioRate = (long)(((double)audioCount/(double)packetCount) * 100);
			SipLogger.debug("Audio rate : " + audioRate + " : " + tdl.getLineInfo());
			return true;
		}
		catch (Exception x) {
			SipLogger.error("testLine", x);
		}
		finally {
			try { tdl.stop(); } catch (Exception x) {}
			try { tdl.flush(); } catch (Exception x) {}
			try { tdl.close(); } catch (Exception x) {}
		}
		return false;
	}
	
	public void discoverDefaultMixer () {
		try {		
			// These default lines are never opened, and only their Line.Info values are used as
			// references for matching.
			TargetDataLine targetLine = AudioSystem.getTargetDataLine(AudioUtil.getPCMFormat44100());
			final SourceDataLine sourceLine = AudioSystem.getSourceDataLine(AudioUtil.getPCMFormat44100());
		
			Mixer sourceDLMixer = null;
			Mixer targetDLMixer = null;
			Mixer.Info [] mixers = AudioSystem.getMixerInfo();
			for (Mixer.Info minfo : mixers) {
				SipLogger.debug("Mixer : " + minfo);
				Mixer m = AudioSystem.getMixer(minfo);
				
				// show target lines
				Line.Info[] lines = m.getTargetLineInfo();
				for (Line.Info l : lines) {					
					if (l instanceof DataLine.Info && l.getLineClass().equals(TargetDataLine.class)) {
						SipLogger.debug("Target Line : " + l);
						TargetDataLine tdl;
						try {
							tdl = (TargetDataLine)m.getLine(l);
							
							// Matching uses Line.Info equality, so several mixers can match and
							// the last one scanned wins.
							if (tdl.getLineInfo().equals(targetLine.getLineInfo())) {
								SipLogger.debug("FOUND TDLMixer : " + minfo);
								targetDLMixer = m;
							}
							
						}
						catch (LineUnavailableException e) {
							SipLogger.error("findMicrophoneDevice", e);
							continue;
						}
					}
				}
				
				// show source lines
				lines = m.getSourceLineInfo();
				for (Line.Info l : lines) {
					if (l instanceof DataLine.Info && l.getLineClass().equals(SourceDataLine.class)) {
						SipLogger.debug("Source Line : " + l);
						SourceDataLine sdl;
						try {
							sdl = (SourceDataLine)m.getLine(l);
							
							if (sdl.getLineInfo().equals(sourceLine.getLineInfo())) {
								SipLogger.debug("FOUND SDLMixer : " + minfo);
								sourceDLMixer = m;
							}
							
						}
						catch (LineUnavailableException e) {
							SipLogger.error("findMicrophoneDevice", e);
							continue;
						}
					}
				}
				m.close();
			}
			
			SipLogger.debug("-----------------------------------------------------");
			// Either mixer stays null when no mixer offered a matching line, hence the checks.
			if (targetDLMixer != null) SipLogger.debug("TDL Mixer : " + targetDLMixer.getMixerInfo()); 
			if (sourceDLMixer != null) SipLogger.debug("SDL Mixer : " + sourceDLMixer.getMixerInfo()); 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		DiscoverAudioDevices audioDevices = new DiscoverAudioDevices(); 
		audioDevices.discoverDefaultMixer();
	}
}
