package com.telnevex.lib.mixer;

import com.telnevex.logger.SipLogger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;

/**
 * Levels and listing of the audio devices, through the mixers of javax.sound.sampled. Where no
 * mixer is found, as on a device or a machine without sound, nothing is changed.
 */
public class AudioControl {

	/**
	 * Raises the volume of every microphone port to at least minLevel (0 to 1) of its range.
	 */
	public void setMinLevel(float minLevel) {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			try {
				Mixer mixer = AudioSystem.getMixer(info);
				if (!mixer.isLineSupported(Port.Info.MICROPHONE))
					continue;
				Port port = (Port)mixer.getLine(Port.Info.MICROPHONE);
				port.open();
				try {
					if (port.isControlSupported(FloatControl.Type.VOLUME)) {
						FloatControl volume = (FloatControl)port.getControl(FloatControl.Type.VOLUME);
						float min = volume.getMinimum() + (volume.getMaximum() - volume.getMinimum()) * minLevel;
						if (volume.getValue() < min)
							volume.setValue(min);
					}
				} finally {
					port.close();
				}
			} catch (Exception e) {
				SipLogger.error("setMinLevel", e);
			}
		}
	}

	/**
	 * One line for each mixer, then one for each of its source and target lines.
	 */
	public String reportAudioDevicesToString() {
		StringBuilder sb = new StringBuilder();
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			sb.append("Mixer: ").append(info.getName()).append(" / ").append(info.getDescription()).append("\n");
			Mixer mixer = AudioSystem.getMixer(info);
			for (Line.Info li : mixer.getSourceLineInfo())
				sb.append("  Source: ").append(li).append("\n");
			for (Line.Info li : mixer.getTargetLineInfo())
				sb.append("  Target: ").append(li).append("\n");
		}
		return sb.toString();
	}
}
