package com.telnevex.rtpv2;

import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.lib.video.VideoHandler;
import com.belmevia.lib.xml.VStat;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * RTP (RFC 3550) over UDP on a local port. Audio goes to the address and port of the first audio
 * medium in the remote SDP, with the payload type set here; received packets of that payload type
 * go to the RTPStreamV2s of the session. Video, when started, travels on the same port with its
 * own payload types and SSRC, through the VideoHandler that createVideoHandler makes.
 */
public class RTPSession {
	public static final int VIDEO_PAYLOAD_TYPE = 96;
	public static final int VIDEO_STATUS_PAYLOAD_TYPE = 99;
	public static final int TELEPHONE_EVENT_PAYLOAD_TYPE = 100;
	static final int MAX_VIDEO_PAYLOAD = 1380;

	private static final int RECEIVE_TIMEOUT = 1000;
	private static final int SESSION_TIMEOUT = 30000;
	private static final int VIDEO_STATUS_INTERVAL = 1000;

	private static final Random __random = new Random();

	private final RTPSocket _socket;
	private final List<RTPStreamV2> _streams = new CopyOnWriteArrayList<RTPStreamV2>();
	private final List<RTPSessionListener> _listeners = new CopyOnWriteArrayList<RTPSessionListener>();

	private int _payloadType = 0;
	private SessionDescription _sdp = null;
	private volatile InetSocketAddress _remote = null;

	private final long _ssrc = __random.nextInt() & 0xFFFFFFFFL;
	private final long _videoSsrc = __random.nextInt() & 0xFFFFFFFFL;
	private int _sequence = __random.nextInt(0x10000);
	private int _videoSequence = __random.nextInt(0x10000);
	private long _timeStamp = __random.nextInt() & 0xFFFFFFFFL;
	private final long _videoClockStart = System.currentTimeMillis();
	private final byte[] _sendBuffer = new byte[RTPPacket.HEADER_SIZE + 2048];

	private volatile boolean _isStarted = false;
	private volatile boolean _isActive = false;
	private volatile boolean _isPeerFound = false;
	private long _lastReceived = 0;

	private long _rateStart = System.currentTimeMillis();
	private long _rateBytes = 0;
	private float _dataRate = 0;

	private volatile VideoHandler _videoHandler = null;
	private Thread _videoSender = null;
	private int _pictureId = 0;
	private long _videoPacketsSent = 0;
	private long _videoRateStart = System.currentTimeMillis();
	private long _videoRateBytes = 0;
	private float _vdrSent = 0;

	/**
	 * Binds the local port; a BindException tells that it is taken.
	 */
	public RTPSession(String localAddress, int port) throws IOException {
		_socket = new RTPSocket(localAddress, port);
	}

	public int getPayloadType() {
		return _payloadType;
	}

	public void setPayloadType(int payloadType) {
		_payloadType = payloadType;
	}

	public SessionDescription getSdp() {
		return _sdp;
	}

	/**
	 * Takes the remote SDP: its first audio medium gives the address and port that audio is sent to,
	 * the medium's connection before the session's.
	 */
	public void setSdp(SessionDescription sdp) {
		_sdp = sdp;
		try {
			Vector<?> media = sdp.getMediaDescriptions(false);
			if (media == null)
				return;
			for (Object cur : media) {
				MediaDescription md = (MediaDescription) cur;
				if ("audio".equals(md.getMedia().getMediaType())) {
					Connection connection = md.getConnection() != null ? md.getConnection() : sdp.getConnection();
					if (connection != null)
						_remote = new InetSocketAddress(connection.getAddress(), md.getMedia().getMediaPort());
					break;
				}
			}
		} catch (SdpException e) {
			SipLogger.error("setSdp", e);
		}
	}

	public void addSessionListener(RTPSessionListener listener) {
		_listeners.add(listener);
	}

	void addRTPStream(RTPStreamV2 stream) {
		_streams.add(stream);
	}

	void removeRTPStream(RTPStreamV2 stream) {
		_streams.remove(stream);
	}

	/**
	 * Starts receiving; a second call does nothing.
	 */
	public synchronized void startSession() {
		if (_isStarted)
			return;
		_isStarted = true;
		_isActive = true;
		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, "RTPReceiver");
		receiver.setDaemon(true);
		receiver.start();
	}

	/**
	 * Ends the session for good: video stops, the port is closed and every stream is closed, which
	 * ends its waiting read.
	 */
	public void terminateSession() {
		VideoHandler videoHandler;
		synchronized (this) {
			_isActive = false;
			_isStarted = true;
			videoHandler = _videoHandler;
			_videoHandler = null;
		}
		if (videoHandler != null) {
			videoHandler.stopVideoCapture();
			videoHandler.hideVideoFrame();
			videoHandler.dispose();
		}
		_socket.close();
		for (RTPStreamV2 cur : _streams)
			cur.close();
		_streams.clear();
	}

	public void sendRTPPacket(byte[] data) {
		sendRTPPacket(data, data.length);
	}

	/**
	 * Sends one audio packet of the session's payload type; the timestamp then moves on by one
	 * packet's samples at 8 kHz (30 ms for G.723.1, else 20 ms).
	 */
	public synchronized void sendRTPPacket(byte[] data, int length) {
		send(_payloadType, false, _sequence, _timeStamp, _ssrc, data, 0, length);
		_sequence = (_sequence + 1) & 0xFFFF;
		_timeStamp = (_timeStamp + (_payloadType == 4 ? 240 : 160)) & 0xFFFFFFFFL;
	}

	/**
	 * Sends a DTMF tone as telephone-event (RFC 4733): three packets while it lasts, then three
	 * that end it, 20 ms apart, all with the timestamp of the tone's start.
	 */
	public void sendDTMF(int tone) {
		byte[] event = new byte[4];
		long timeStamp;
		synchronized (this) {
			timeStamp = _timeStamp;
		}
		for (int i = 1; i <= 6; i++) {
			int duration = 160 * Math.min(i, 4);
			event[0] = (byte) tone;
			event[1] = (byte) ((i > 3 ? 0x80 : 0) | 10);
			event[2] = (byte) (duration >> 8);
			event[3] = (byte) duration;
			synchronized (this) {
				send(TELEPHONE_EVENT_PAYLOAD_TYPE, i == 1, _sequence, timeStamp, _ssrc, event, 0, event.length);
				_sequence = (_sequence + 1) & 0xFFFF;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void send(int payloadType, boolean marker, int sequence, long timeStamp, long ssrc,
			byte[] data, int offset, int length) {
		if (_remote == null || !_isActive && _isStarted)
			return;
		int headerSize = RTPPacket.writeHeader(_sendBuffer, payloadType, marker, sequence, timeStamp, ssrc);
		System.arraycopy(data, offset, _sendBuffer, headerSize, length);
		try {
			_socket.send(_sendBuffer, headerSize + length, _remote);
		} catch (IOException e) {
			SipLogger.error("sendRTPPacket", e);
		}
	}

	private void receive() {
		byte[] buf = new byte[2048];
		while (_isActive) {
			try {
				int length = _socket.receive(buf, RECEIVE_TIMEOUT);
				long now = System.currentTimeMillis();
				if (length < 0) {
					if (_lastReceived > 0 && now - _lastReceived > SESSION_TIMEOUT) {
						_lastReceived = 0;
						for (RTPSessionListener cur : _listeners)
							cur.rtpTimeout(this);
					}
					continue;
				}
				RTPPacket packet = RTPPacket.parse(buf, length);
				if (packet == null)
					continue;
				_lastReceived = now;
				if (!_isPeerFound && _socket.getLastSource().equals(_remote))
					_isPeerFound = true;
				countReceived(length, now);
				dispatch(packet);
			} catch (Exception e) {
				if (_isActive)
					SipLogger.error("RTP receive", e);
			}
		}
	}

	private void dispatch(RTPPacket packet) {
		int payloadType = packet.getPayloadType();
		if (payloadType == VIDEO_PAYLOAD_TYPE || payloadType == VIDEO_STATUS_PAYLOAD_TYPE) {
			VideoHandler videoHandler = _videoHandler;
			if (videoHandler != null) {
				if (payloadType == VIDEO_PAYLOAD_TYPE)
					videoHandler.handleRTPEvent(packet);
				else
					videoHandler.handleVideoStatusEvent(packet);
			}
		} else if (payloadType == _payloadType && !_streams.isEmpty()) {
			for (RTPStreamV2 cur : _streams)
				cur.handleRTPEvent(packet);
			return;
		}
		ByteArrayDepot.instance().deposit(packet.getData());
		RtpPacketDepot.instance().deposit(packet);
	}

	private synchronized void countReceived(int length, long now) {
		_rateBytes += length;
		long duration = now - _rateStart;
		if (duration >= 1000) {
			_dataRate = _rateBytes * 8f / duration;
			_rateBytes = 0;
			_rateStart = now;
		}
	}

	/**
	 * Received data rate in kbit/s over the last interval of at least one second.
	 */
	public synchronized float getDataRate() {
		return _dataRate;
	}

	/**
	 * True once a packet came from the address that the remote SDP names.
	 */
	public boolean isPeerFound() {
		return _isPeerFound;
	}

	/**
	 * The session makes no peer checks of its own: it sends straight to the remote SDP's address,
	 * so checking is over as soon as the session is started.
	 */
	public boolean isPeerCheckingFinished() {
		return _isStarted;
	}

	/**
	 * The session's video handler. This base has none, so it sends and receives no video.
	 */
	protected VideoHandler createVideoHandler() {
		return null;
	}

	public void startVideo() {
		startVideo(false);
	}

	public void startGroupVideo() {
		startVideo(true);
	}

	private synchronized void startVideo(boolean isGroup) {
		if (_videoHandler == null)
			_videoHandler = createVideoHandler();
		if (_videoHandler == null)
			return;
		_videoHandler.startVideoCapture();
		if (isGroup)
			_videoHandler.showGroupVideoFrame();
		else
			_videoHandler.showVideoFrame();
		if (_videoSender == null) {
			_videoSender = new Thread(new Runnable() {
				@Override
				public void run() {
					sendVideo();
				}
			}, "RTPVideoSender");
			_videoSender.setDaemon(true);
			_videoSender.start();
		}
	}

	/**
	 * Sends the handler's encoded frames as they come, and the handler's video status every second.
	 */
	private void sendVideo() {
		long nextStatus = System.currentTimeMillis() + VIDEO_STATUS_INTERVAL;
		try {
			while (_isActive) {
				VideoHandler videoHandler = _videoHandler;
				if (videoHandler == null)
					break;
				if (videoHandler.isCaptureFrameAvailable()) {
					VideoFrame frame = videoHandler.getCaptureVideoFrame();
					if (frame != null) {
						sendVideoFrame(frame);
						frame.release();
					}
				} else {
					Thread.sleep(5);
				}
				if (System.currentTimeMillis() >= nextStatus) {
					nextStatus += VIDEO_STATUS_INTERVAL;
					VStat status = videoHandler.getVideoStatus();
					if (status != null)
						sendVideoStatus(status);
				}
			}
		} catch (Exception e) {
			SipLogger.error("RTP video", e);
		}
	}

	private void sendVideoFrame(VideoFrame frame) {
		int frameLength = frame.getFrameLength();
		byte[] frameData = new byte[frameLength];
		frame.copyFrame(frameData);
		boolean isKeyFrame = false;
		int rotation = 0;
		int resolutionIndex = 0;
		if (frame instanceof VP8Frame) {
			VP8Frame vp8 = (VP8Frame) frame;
			isKeyFrame = vp8.isKeyFrame();
			rotation = vp8.getRotate();
			resolutionIndex = vp8.getResolutionIndicator();
		}
		long timeStamp = ((System.currentTimeMillis() - _videoClockStart) * 90) & 0xFFFFFFFFL;
		int pictureId = _pictureId++ & 0xFFFF;
		int chunkSize = MAX_VIDEO_PAYLOAD - RTPVideoStreamVP8.DESCRIPTOR_SIZE;
		byte[] payload = new byte[MAX_VIDEO_PAYLOAD];
		for (int offset = 0; offset < frameLength || offset == 0; offset += chunkSize) {
			int length = Math.min(chunkSize, frameLength - offset);
			boolean isLast = offset + length >= frameLength;
			int flags = (offset == 0 ? RTPVideoStreamVP8.FLAG_START : 0)
					| (isLast ? RTPVideoStreamVP8.FLAG_END : 0)
					| (isKeyFrame ? RTPVideoStreamVP8.FLAG_KEY : 0);
			RTPVideoStreamVP8.writeDescriptor(payload, 0, flags, resolutionIndex, rotation, pictureId);
			System.arraycopy(frameData, offset, payload, RTPVideoStreamVP8.DESCRIPTOR_SIZE, length);
			sendVideoPacket(VIDEO_PAYLOAD_TYPE, isLast, timeStamp, payload, RTPVideoStreamVP8.DESCRIPTOR_SIZE + length);
			if (isLast)
				break;
		}
	}

	private void sendVideoStatus(VStat status) throws Exception {
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(status.getXmlobj()), new StreamResult(xml));
		byte[] data = xml.toString().getBytes("UTF-8");
		long timeStamp = ((System.currentTimeMillis() - _videoClockStart) * 90) & 0xFFFFFFFFL;
		sendVideoPacket(VIDEO_STATUS_PAYLOAD_TYPE, true, timeStamp, data, data.length);
	}

	private synchronized void sendVideoPacket(int payloadType, boolean marker, long timeStamp, byte[] data, int length) {
		send(payloadType, marker, _videoSequence, timeStamp, _videoSsrc, data, 0, length);
		_videoSequence = (_videoSequence + 1) & 0xFFFF;
		_videoPacketsSent++;
		_videoRateBytes += length;
		long now = System.currentTimeMillis();
		long duration = now - _videoRateStart;
		if (duration >= 1000) {
			_vdrSent = _videoRateBytes * 8f / duration;
			_videoRateBytes = 0;
			_videoRateStart = now;
		}
	}

	/**
	 * Sent video data rate in kbit/s over the last interval of at least one second.
	 */
	public synchronized float getVDRSent() {
		return _vdrSent;
	}

	public synchronized long getVideoPacketsSent() {
		return _videoPacketsSent;
	}
}
