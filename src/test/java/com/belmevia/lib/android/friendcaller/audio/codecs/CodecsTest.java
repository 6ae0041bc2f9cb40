/*
 * Encodes and decodes tone frames with the μ-law, A-law, GSM and Speex codecs and checks both the
 * sizes and the quality. G.711 must keep better than 30 dB on one frame, GSM better than 3 dB
 * after its filters settle, and Speex a correlation above 0.9 at the best delay. Other tests pin
 * the G.711 codes for silence and full-scale peaks, the refusal of wrongly sized buffers, GSM's
 * silence on bad packets, and the codec that each payload type selects.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The codecs a call negotiates (CodecType's payload types and the packet sizes the capture and
 * play loops use), and that what one side encodes the other decodes to the same speech.
 */
public class CodecsTest {

	/**
	 * 20 ms of a 440 Hz tone at 8 kHz.
	 */
	private static short[] tone(int offset, int amplitude) {
		// offset is the index of the first sample in the whole signal, so consecutive frames join
		// without a jump (frame 3 passes 480); at 440 Hz one period is about 18.2 samples, so
		// frames do not repeat.
		short[] pcm = new short[160];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short)(amplitude * Math.sin(2 * Math.PI * 440 * (offset + i) / 8000.0));
		return pcm;
	}

	private static double signalToNoise(short[] sent, short[] received) {
		double signal = 0, noise = 0;
		for (int i = 0; i < sent.length; i++) {
			signal += (double)sent[i] * sent[i];
			noise += (double)(sent[i] - received[i]) * (sent[i] - received[i]);
		}
		// Ten times the log of signal energy over error energy: 30 dB means the error energy is
		// below a thousandth of the signal's, and an exact copy divides by zero, giving infinity,
		// which passes.
		return 10 * Math.log10(signal / noise);
	}

	@Test
	public void g711RoundTripKeepsTheSpeech() {
		for (ICodec codec : new ICodec[] { new ULaw(), new ALaw() }) {
			short[] sent = tone(0, 12000);
			byte[] encoded = new byte[codec.getEncodedPacketSize()];
			// G.711 codes one byte per sample, so a 160-sample frame becomes 160 bytes and decodes
			// back to 160 samples.
			assertEquals(160, codec.encode(sent, encoded));
			short[] received = new short[codec.getPCMPacketSize()];
			assertEquals(160, codec.decode(encoded, encoded.length, received));
			// G.711 keeps about 38 dB over the whole range
			assertTrue(codec + ": " + signalToNoise(sent, received), signalToNoise(sent, received) > 30);
		}
	}

	@Test
	public void g711CodesSilenceAndPeaksAsTheStandardSays() {
		short[] pcm = new short[160];
		pcm[1] = Short.MAX_VALUE;
		pcm[2] = Short.MIN_VALUE;
		byte[] u = new byte[160];
		new ULaw().encode(pcm, u);
		assertEquals((byte)0xFF, u[0]);
		assertEquals((byte)0x80, u[1]);
		assertEquals((byte)0x00, u[2]);
		byte[] a = new byte[160];
		new ALaw().encode(pcm, a);
		assertEquals((byte)0xD5, a[0]);
		assertEquals((byte)0xAA, a[1]);
		assertEquals((byte)0x2A, a[2]);

		// back is reused for both decodes; each decode fills all 160 samples, so the A-law checks
		// never see μ-law values.
		short[] back = new short[160];
		new ULaw().decode(u, 160, back);
		assertEquals(0, back[0]);
		// Peaks do not come back exactly: 32767 returns as 32124 and -32768 as -32124, which is
		// 643 and 644 off.
		assertEquals(32124, back[1]);
		assertEquals(-32124, back[2]);
		new ALaw().decode(a, 160, back);
		// A-law silence decodes to 8, not 0, and its peaks come back as plus or minus 32256.
		assertEquals(8, back[0]);
		assertEquals(32256, back[1]);
		assertEquals(-32256, back[2]);
	}

	@Test
	public void g711RefusesPacketsOfAnotherSize() {
		try {
			new ULaw().decode(new byte[80], 80, new short[160]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// 33 bytes is the GSM frame size, so this checks that a G.711 codec refuses a buffer
			// sized for GSM.
			new ALaw().encode(new short[160], new byte[33]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void gsmFramesCarryTheSpeech() {
		GSM gsm = new GSM();
		short[] received = new short[gsm.getPCMPacketSize()];
		short[] sent = null;
		// the coder's filters settle within a few frames
		for (int frame = 0; frame < 10; frame++) {
			// Each pass encodes 160 samples into 33 bytes on the same GSM object, and only the
			// last frame is measured, after nine have gone before it.
			sent = tone(frame * 160, 8000);
			byte[] encoded = new byte[gsm.getEncodedPacketSize()];
			assertEquals(33, gsm.encode(sent, encoded));
			assertEquals(160, gsm.decode(encoded, encoded.length, received));
		}
		assertTrue("SNR " + signalToNoise(sent, received), signalToNoise(sent, received) > 3);

		// a damaged packet is heard as silence, and the player goes on
		assertEquals(0, gsm.decode(new byte[12], 12, received));
		// received still held the last decoded tone, so a 0 at its middle sample shows that the
		// failed decode wrote silence rather than leaving the old frame.
		assertEquals(0, received[80]);
		byte[] notGsm = new byte[33];
		// Thirty-three zero bytes have the right length, yet they still decode to no samples.
		assertEquals(0, gsm.decode(notGsm, 33, received));
	}

	@Test
	public void speexFramesCarryTheSpeech() {
		ICodec speex = CodecType.Speex.createCodecByDefaut();
		// 25 frames of 160 samples, 4000 samples in all.
		int frames = 25;
		short[] sent = new short[frames * 160];
		short[] received = new short[frames * 160];
		short[] pcm = new short[speex.getPCMPacketSize()];
		for (int frame = 0; frame < frames; frame++) {
			short[] in = tone(frame * 160, 8000);
			System.arraycopy(in, 0, sent, frame * 160, 160);
			byte[] encoded = new byte[speex.getEncodedPacketSize()];
			int length = speex.encode(in, encoded);
			// quality 8 is 15 kbit/s: 38 bytes a frame
			assertEquals(38, length);
			assertEquals(160, speex.decode(encoded, length, pcm));
			System.arraycopy(pcm, 0, received, frame * 160, 160);
		}
		// the coder delays the speech by its look-ahead: compare the last frames at the best lag
		double best = 0;
		for (int lag = 0; lag < 160; lag++) {
			double xy = 0, xx = 0, yy = 0;
			// The sums skip the first ten frames while the coder settles and stop one frame early,
			// so i + lag stays below 4000 for every lag under 160.
			for (int i = 10 * 160; i < sent.length - 160; i++) {
				xy += (double)sent[i] * received[i + lag];
				xx += (double)sent[i] * sent[i];
				yy += (double)received[i + lag] * received[i + lag];
			}
			// This is normalised correlation, which is 1 for the same shape at any scale; taking
			// the best of lags 0 to 159 allows a delay of just under 20 ms.
			best = Math.max(best, xy / Math.sqrt(xx * yy));
		}
		assertTrue("correlation " + best, best > 0.9);
	}

	@Test
	public void payloadTypesPickTheirCodecs() {
		// Payload types 0, 8, 3 and 97 select μ-law, A-law, GSM and Speex; 0 is also the type
		// JavaAudioPathTest writes into its SDP.
		assertEquals(CodecType.ULaw, CodecType.create(0));
		assertEquals(CodecType.ALaw, CodecType.create(8));
		assertEquals(CodecType.GSM610, CodecType.create(3));
		assertEquals(CodecType.Speex, CodecType.create(97));
		assertTrue(CodecType.create(0).createCodecForSession() instanceof ULaw);
		assertTrue(CodecType.create(3).createCodecForSession() instanceof GSM);
	}
}
