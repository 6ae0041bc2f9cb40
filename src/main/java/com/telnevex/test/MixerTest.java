/*
 * Dumps every mixer's lines and controls to the log. The constructor opens each mixer and prints
 * the controls of each source and target line through printPortControls. It then lists the
 * mixer-level controls and closes the mixer. printControl recurses into compound controls. As a
 * side effect it keeps the last seen mute, master gain, pan and volume controls in fields. Those
 * fields point at lines that are already closed once printing ends. main first prints an
 * AudioControl device report, then runs the scan.
 */
package com.telnevex.test;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.CompoundControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.EnumControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;

public class MixerTest {

	protected FloatControl masterGain = null;
	protected FloatControl pan = null;
	protected FloatControl volume = null;
	protected BooleanControl mute = null;
	
	/**
	 * A LineUnavailableException from opening a mixer or getting a line aborts the whole scan,
	 * because those calls sit outside printPortControls' catch.
	 */
	public MixerTest() throws LineUnavailableException {
		SipLogger.debug("MixerTest()");		
		Mixer.Info [] mixerInfos = AudioSystem.getMixerInfo();
		SipLogger.debug("MixerInfos : " + mixerInfos.length);		
		for (Mixer.Info mixerInfo : mixerInfos) {
			SipLogger.debug("MixerInfo : " + mixerInfo.getName());
			Mixer m = AudioSystem.getMixer(mixerInfo);
			m.open();			
			Line.Info [] lineInfos = m.getSourceLineInfo();
			SipLogger.debug("LineInfos : " + lineInfos.length);		
			for (Line.Info li : lineInfos) {
				SipLogger.debug("LineInfo : " + li.toString());	
				
				// Both branches do the same getLine call, and the Port.Info cast changes nothing.
				if(li instanceof Port.Info) {
					Port.Info pi = (Port.Info)li;
					Line portLine = m.getLine(pi);
					printPortControls(portLine);
				}
				else {
					Line portLine = m.getLine(li);
					printPortControls(portLine);
				}
			}

			lineInfos = m.getTargetLineInfo();
			SipLogger.debug("Target LineInfos : " + lineInfos.length);		
			for (Line.Info li : lineInfos) {				
				SipLogger.debug("LineInfo : " + li.toString());	
				if (li instanceof Port.Info) {
					if (li instanceof Port.Info) {
						Port.Info pi = (Port.Info)li;
						Line portLine = m.getLine(pi);
						printPortControls(portLine);	
					}
				}
				else {
					Line portLine = m.getLine(li);
					printPortControls(portLine);
				}
			}
			
			Control [] clist = m.getControls();
			SipLogger.debug("Controls : " + clist.length);		
			for (Control c : clist) {
				SipLogger.debug("Control : " + c.toString());
			}
			m.close();
		}
	}
	
	private void printPortControls(Line portLine) throws LineUnavailableException {
		// Any failure while opening a line or reading its controls is swallowed, so that line is
		// just left out of the dump.
		try {
			portLine.open();
			Control [] pCtrls = portLine.getControls();
			SipLogger.debug("Controls : " + pCtrls.length);		
			
			for (Control memberControl: pCtrls) {
				printControl(memberControl);
			}
			portLine.close();
		}
		catch (Exception x) { }
	}
	
	
	public void printControl(Control memberControl) {
		if (memberControl instanceof BooleanControl) {
			BooleanControl bc = (BooleanControl)memberControl;
			// Control types are shared constants, so identity comparison picks them out. A later
			// matching control overwrites an earlier one.
			if(bc.getType() == BooleanControl.Type.MUTE) mute = bc; 
			SipLogger.debug("BC :" + bc + ": " + bc.getValue());
		}
		else if (memberControl instanceof FloatControl) {
			FloatControl fc = (FloatControl)memberControl;
			if(fc.getType() == FloatControl.Type.MASTER_GAIN) masterGain = fc; 
			if(fc.getType() == FloatControl.Type.PAN) pan = fc; 
			if(fc.getType() == FloatControl.Type.VOLUME) volume = fc;
			SipLogger.debug("FC :" + fc + ": " + fc.getValue());
		}
		else if (memberControl instanceof EnumControl) {
			EnumControl ec = (EnumControl)memberControl;
			SipLogger.debug("EC :" + ec + ": " + ec.getValue());
		}
		else if (memberControl instanceof CompoundControl) {
			CompoundControl cc = (CompoundControl)memberControl;
			SipLogger.debug("" + cc);
			// Member controls can be compound too, so the recursion walks the whole nested tree.
			for (Control compControl : cc.getMemberControls()) {
				printControl(compControl);
			}
		}			
		
	}
	
	public static void main(String[] args) {
		try {
			AudioControl c = new AudioControl ();
			System.out.println(c.reportAudioDevicesToString());
			new MixerTest ();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
