package com.belmevia.lib.android.friendcaller.remotecontrol;

import com.belmevia.lib.android.friendcaller.common.Resolution;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Settings that the server keeps per device model, from its reply to CMD_CHECKANDROIDDEVICE.
 * The reply holds one "key=value" a line (java.util.Properties):
 *
 *   videoSupport=Unsupported|Untested|FullSupported
 *   videoInitialResolution=640x480
 *
 * A key that is missing, or a value that does not parse, leaves its default: Untested, and no
 * resolution.
 */
public class RemoteControl {

	public static class Data {
		public VideoSupport videoSupport = VideoSupport.Untested;
		public Resolution videoInitialResolution = null;
	}

	private static final RemoteControl __instance = new RemoteControl();

	public static RemoteControl instance() {
		return __instance;
	}

	private volatile Data _data = new Data();

	private RemoteControl() {
	}

	public Data getData() {
		return _data;
	}

	/**
	 * Takes the server's reply; a null reply changes nothing.
	 */
	public void update(String reply) throws IOException {
		if (reply == null)
			return;
		Properties properties = new Properties();
		properties.load(new StringReader(reply));
		Data data = new Data();
		String videoSupport = properties.getProperty("videoSupport");
		if (videoSupport != null) {
			try {
				data.videoSupport = VideoSupport.valueOf(videoSupport.trim());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		data.videoInitialResolution = Resolution.create(properties.getProperty("videoInitialResolution"));
		_data = data;
	}
}
