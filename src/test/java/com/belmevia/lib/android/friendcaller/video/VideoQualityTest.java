/*
 * Checks that VideoQuality, built over two camera sizes, moves its resolution index one step up or
 * down and then takes the bitrate that BitrateExtra gives for the size it lands on.
 */
package com.belmevia.lib.android.friendcaller.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.extra.BitrateExtra;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The video quality steps between the camera's resolutions, each with its own default bitrate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoQualityTest {

	private static List<Camera.Size> sizes() {
		Camera camera = Shadow.newInstanceOf(Camera.class);
		// Camera.Size is an inner class and needs a Camera instance; Shadow.newInstanceOf makes
		// one under Robolectric without opening a camera.
		return Arrays.asList(camera.new Size(320, 240), camera.new Size(640, 480));
	}

	@Test
	public void aLargerResolutionTakesItsOwnBitrate() {
		List<Camera.Size> sizes = sizes();
		// The second argument is the starting index into sizes: 0 is 320x240 here, so one step up
		// reaches index 1, 640x480.
		VideoQuality quality = new VideoQuality(sizes, 0, 5, 15, 15, 0f, 1f, 0.5f);

		quality.increaseResolution(false);

		assertEquals(1, quality.getResolution());
		assertEquals(BitrateExtra.getBitrate(sizes.get(1)), quality.getBitrate());
	}

	@Test
	public void aSmallerResolutionTakesItsOwnBitrate() {
		List<Camera.Size> sizes = sizes();
		VideoQuality quality = new VideoQuality(sizes, 1, 5, 15, 15, 0f, 1f, 0.5f);

		quality.decreaseResolution(false);

		assertEquals(0, quality.getResolution());
		assertEquals(BitrateExtra.getBitrate(sizes.get(0)), quality.getBitrate());
	}
}
