package com.belmevia.lib.android.friendcaller.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Where the native libraries are absent, a call takes the program's Java path: Java RTP instead of
 * the native engine, AudioRecord and AudioTrack instead of the native audio, and no video; the
 * native contexts report their error instead of throwing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeFallbackTest {

	@Test
	public void withoutNativeLibrariesACallTakesTheJavaPath() {
		assertFalse(NativeRtpManager.isNativeRtpAvailable());
		assertFalse(AudioJNI.isLoaded());
		assertNull(AudioJNI.instance());
		assertFalse(VideoManager.isVideoAvailable());
		assertFalse(VideoManager.isVideoPossible());

		assertEquals(NativeVideoContext.State.Error, new NativeVideoContext(640, 480, 15, 30L, 1, 1).getState());
		NativeRtpContext rtp = new NativeRtpContext();
		assertEquals(NativeRtpContext.State.Error, rtp.getState());
		assertEquals(-1000, rtp.startSession(false, false));
	}

	@Test
	public void rotatingTheCameraImageWithoutAnOpenCameraKeepsTheTurn() {
		GlobalPrefs.init(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		GlobalCam.instance().rotateClockwise(activity);

		assertEquals(1, GlobalPrefs.instance().getInt("key_viewvideo_call_cam_rotation", 0));
	}
}
