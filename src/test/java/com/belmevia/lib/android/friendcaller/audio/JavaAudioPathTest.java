/*
 * Runs one direction of a call on this machine. Robolectric's AudioRecord shadow feeds a fixed
 * tone to CaptureGeneric on the caller's RTP session, which sends to the callee's session. There a
 * PlayGeneric subclass puts each decoded frame on a queue instead of playing it. The first queued
 * frame must match the tone with a signal-to-noise ratio above 30 dB, and hangUp stops everything
 * whatever the outcome.
 */
package com.belmevia.lib.android.friendcaller.audio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmevia.lib.android.friendcaller.audio.capture.CaptureGeneric;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.play.PlayGeneric;
import com.belmevia.lib.android.friendcaller.c2callclient.rtp.RtpSession;

import java.net.DatagramSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A call's audio on the program's Java path: the microphone's samples, captured by
 * CaptureGeneric, go as G.711 over RTP on this machine to PlayGeneric, which decodes them for the
 * speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JavaAudioPathTest {
	/**
	 * 400 Hz: eight whole periods in a 20 ms frame, so every frame is the same.
	 */
	private static final short[] __tone = new short[160];
	static {
		for (int i = 0; i < __tone.length; i++)
			__tone[i] = (short)(10000 * Math.sin(2 * Math.PI * i / 20));
	}

	private RtpSession _caller, _callee;
	private CaptureGeneric _capture;
	private PlayGeneric _play;

	private static int freePort() throws Exception {
		DatagramSocket socket = new DatagramSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static SessionDescription sdp(int port) throws Exception {
		return SdpFactory.getInstance().createSessionDescription(
				"v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + port + " RTP/AVP 0\r\n");
	}

	@Test
	public void theMicrophoneIsHeardOnTheOtherSide() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					// Sleeping 20 ms on each read paces the fake microphone like real time, since
					// 160 samples at 8 kHz last 20 ms; an interrupted sleep returns no samples
					// instead of throwing.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				// Each read restarts the tone at index 0, so every block begins at the same phase;
				// consecutive reads join smoothly only while their size is a multiple of the
				// 20-sample period.
				for (int i = 0; i < sizeInShorts; i++)
					audioData[offsetInShorts + i] = __tone[i % __tone.length];
				return sizeInShorts;
			}
		});

		int callerPort = freePort(), calleePort = freePort();
		_caller = new RtpSession("127.0.0.1", callerPort);
		_callee = new RtpSession("127.0.0.1", calleePort);
		// Each session's SDP names the other side's port, so the caller sends to the callee's
		// port; payload type 0 in the SDP matches the ULaw type set below.
		_caller.setSdp(sdp(calleePort));
		_callee.setSdp(sdp(callerPort));
		_caller.setPayloadType(CodecType.ULaw.value());
		_callee.setPayloadType(CodecType.ULaw.value());

		final LinkedBlockingQueue<short[]> heard = new LinkedBlockingQueue<short[]>();
		// writeToTrack is overridden so decoded audio reaches the queue rather than an AudioTrack;
		// the clone keeps a queued frame intact if the player fills the same array again.
		_play = new PlayGeneric(_callee, CodecType.ULaw) {
			@Override
			public int writeToTrack(short[] decoded, int size) {
				heard.offer(decoded.clone());
				return size;
			}
		};
		_capture = new CaptureGeneric(_caller, CodecType.ULaw);
		// The callee's session starts first, and both sessions start before the threads, so the
		// receiving side is up before capture sends its first packet.
		_callee.startSession();
		_caller.startSession();
		new Thread(_play).start();
		new Thread(_capture).start();

		// Waits at most five seconds for the first decoded frame; null means nothing arrived.
		short[] frame = heard.poll(5, TimeUnit.SECONDS);
		assertNotNull(frame);
		// The frame is compared sample by sample with the tone from index 0, which works because
		// each block starts at phase zero, but the frame must not exceed 160 samples; above 30 dB
		// means the error energy is under a thousandth of the tone's.
		double signal = 0, noise = 0;
		for (int i = 0; i < frame.length; i++) {
			signal += (double)__tone[i] * __tone[i];
			noise += (double)(__tone[i] - frame[i]) * (__tone[i] - frame[i]);
		}
		assertTrue(10 * Math.log10(signal / noise) > 30);
	}

	@After
	public void hangUp() {
		// The null checks let teardown run when the test failed before everything existed, and
		// clearing the shadow's source keeps the tone from reaching other tests.
		if (_capture != null)
			_capture.stopProcessing();
		if (_play != null)
			_play.stopProcessing();
		if (_caller != null)
			_caller.terminateSession();
		if (_callee != null)
			_callee.terminateSession();
		ShadowAudioRecord.clearSource();
	}
}
