package com.belmevia.app.android.friendcaller.app;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.outside.AarkiHandler;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A fresh install's first start (FriendCallerApp.handleFirstStart) reports the install to the
 * Aarki offer network once, with the device id.
 */
public class FirstStartTest extends AppFixture {

	@Test
	public void firstStartReportsTheInstallOnceWithTheDeviceId() throws Exception {
		final Phone phone = start();
		String deviceId = DeviceExtra.getDeviceId(RuntimeEnvironment.getApplication());

		assertTrue(phone.runUntil(() -> !AarkiHandler.installs().isEmpty(), TIMEOUT_MS));
		assertEquals(Collections.singletonList(deviceId), AarkiHandler.installs());
	}
}
