package com.belmevia.lib.android.friendcaller.audio.benchmark;

import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;

import java.util.EnumMap;
import java.util.Map;

/**
 * Measures how much of a call's time each codec needs on this device: the time to encode and
 * decode a number of packets, divided by the time those packets play. A codec is usable when that
 * share stays at or below the limit, e.g. 0.23 leaves three quarters of the time to the rest.
 */
public class CodecBenchmark {
	private final int 		_warmUpPackets;
	private final int 		_packets;
	private final double 	_limit;
	
	public CodecBenchmark(int warmUpPackets, int packets, double limit) {
		_warmUpPackets = warmUpPackets;
		_packets = packets;
		_limit = limit;
	}
	
	public boolean isUsable(Double value) {
		return value != null && value <= _limit;
	}
	
	/**
	 * Measures every codec that can be made; one that fails, such as a native codec without its
	 * library, has no result. The listener, if any, is told each result.
	 */
	public Map<CodecType, Double> getAllBenchmarks(IIntermediateBenchmarkResult listener) {
		Map<CodecType, Double> results = new EnumMap<CodecType, Double>(CodecType.class);
		for (CodecType cur : CodecType.values()) {
			if (cur == CodecType.None || cur == CodecType.TelephoneEvent)
				continue;
			try {
				double value = getBenchmark(cur.createCodecByDefaut());
				results.put(cur, value);
				if (listener != null)
					listener.onResult(cur, value, isUsable(value));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return results;
	}
	
	private double getBenchmark(ICodec codec) {
		short[] pcm = new short[codec.getPCMPacketSize()];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short)(8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
		byte[] encoded = new byte[codec.getEncodedPacketSize()];
		short[] decoded = new short[codec.getPCMPacketSize()];
		
		for (int i = 0; i < _warmUpPackets; i++)
			codec.decode(encoded, codec.encode(pcm, encoded), decoded);
		
		long start = System.nanoTime();
		for (int i = 0; i < _packets; i++)
			codec.decode(encoded, codec.encode(pcm, encoded), decoded);
		double duration = (System.nanoTime() - start) / 1e6;
		
		return duration / ((double)_packets * codec.getFrameLengthInMs());
	}
}
