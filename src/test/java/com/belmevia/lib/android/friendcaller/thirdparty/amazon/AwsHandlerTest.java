/*
 * Starts BackendServer and registers OutsideServices before each test, then builds the S3 client
 * of AwsHandler with session credentials. One test uploads a temporary file and reads it back by
 * the key that submitFile returns. The others ask twice for keys that were never stored:
 * AwsHandler must throw once and then return null, and DownloadManager must report an error both
 * times. Both classes are reached through instance(), so the two missing keys differ, and state
 * kept in one test cannot decide the other.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.stub.outside.OutsideServices;
import com.belmevia.stub.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rich media go to S3 and come back through AwsHandler, against the S3 stand-in behind the backend
 * stand-in's proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AwsHandlerTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty("friendcaller.server.httpPort", "0");
		System.setProperty("friendcaller.server.sipPort", "0");
		BackendServer.start();
		OutsideServices.register();
		// the client as the login makes it: HTTPS to S3, through the https.proxyHost setting
		AwsHandler.instance().initS3client(new BasicSessionCredentials("access", "secret", "session"));
	}

	@Test
	public void aPictureIsPutToStorageAndFetchedBackByItsKey() throws Throwable {
		byte[] picture = "not really a JPEG, but bytes all the same".getBytes("UTF-8");
		File file = File.createTempFile("picture", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(picture);
		out.close();

		// submitFile uploads the file to the Image bucket and returns the key it was stored under.
		String key = AwsHandler.instance().submitFile(file.getPath(), AwsBucket.Image, false, null);

		assertTrue(key, key.startsWith("image://"));
		S3Object object = AwsHandler.instance().getS3Object(key);
		assertArrayEquals(picture, read(object.getObjectContent()));
	}

	@Test
	public void aKeyThatFailedOnceIsNotAskedForAgain() throws Throwable {
		// This key is used by no other test, so the handler has not seen it fail before this call.
		String key = "image://neverstored.jpg";
		try {
			AwsHandler.instance().getS3Object(key);
			fail("a missing object must fail");
		} catch (AmazonS3Exception e) {
			// S3's NoSuchKey
		}
		// The repeated request returns null instead of throwing, which shows the handler
		// remembered the failed key.
		assertNull(AwsHandler.instance().getS3Object(key));
	}

	@Test
	public void aDownloadOfAKeyThatFailedOnceReportsAnErrorAgain() throws Throwable {
		final List<DownloadManager.State> states = new ArrayList<DownloadManager.State>();
		DownloadManager.IDownloadListener listener = new DownloadManager.IDownloadListener() {
			public void onDownloadStatus(String key, String path, DownloadManager.State state, DownloadType type, Object... args) {
				states.add(state);
			}
			public void onDownloadProgress(String key, int progressInPercent, DownloadType downloadType) {
			}
		};
		String key = "image://neverstoredeither.jpg";
		String path = File.createTempFile("download", ".jpg").getPath();

		// Both downloads use the same key and path, and the second starts after the first has
		// failed.
		DownloadManager.instance().startDownload(key, path, DownloadType.Image, listener, false, null);
		DownloadManager.instance().startDownload(key, path, DownloadType.Image, listener, false, null);

		// The list is checked with no wait, so both reports must arrive before startDownload
		// returns; the second Error shows that a remembered failure is still reported to the
		// listener.
		assertEquals(Arrays.asList(DownloadManager.State.Error, DownloadManager.State.Error), states);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop, and the stream is closed
		// once it is drained.
		while ((n = in.read(buffer)) > 0)
			ret.write(buffer, 0, n);
		in.close();
		return ret.toByteArray();
	}
}
