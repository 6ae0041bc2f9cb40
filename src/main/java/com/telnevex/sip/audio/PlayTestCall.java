/*
 * Reads packets from an RTPStreamV2 opened on the session and hands each payload to the paired
 * CaptureTestCall's echo queue until stopProcessing() ends the loop. setCaptureTestCall() is meant
 * to be called before run() starts.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPStreamV2;

/**
 * Audio sink of a test call: hands every received packet to its CaptureTestCall, which sends it
 * back.
 */
public class PlayTestCall extends Play {
	private CaptureTestCall 		_captureTestCall;
	private RTPStreamV2 			_stream;
	private volatile boolean 		_isActive 		= true;

	public void setCaptureTestCall(CaptureTestCall captureTestCall) {
		_captureTestCall = captureTestCall;
	}

	@Override
	public void run() {
		try {
			// Shares this lock with stopProcessing(): a stop that comes first is seen here, and no
			// stream is opened; a later stop finds the stream and closes it, and the loop can then
			// end through StreamClosedException.
			synchronized (this) {
				if (!_isActive)
					return;
				_stream = new RTPStreamV2(rtpSession);
			}
			while (_isActive) {
				final RTPPacket packet = _stream.read();
				// A null packet is skipped, and without a paired capture every packet is dropped.
				if (packet != null && _captureTestCall != null)
					_captureTestCall.echo(packet.getData(), packet.getDataLength());
			}
		} catch (RTPStreamV2.StreamClosedException e) {
			SipLogger.debug("PlayTestCall: stream closed.");
		} catch (Exception e) {
			SipLogger.error("PlayTestCall", e);
		}
	}

	@Override
	public void stopProcessing() {
		synchronized (this) {
			_isActive = false;
			if (_stream != null)
				_stream.close();
		}
	}
}
