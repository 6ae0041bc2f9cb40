package com.belmevia.app.android.friendcaller.globalcallpane;

import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.SipListener;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The other party of a call: a plain SIP user agent of a user of the server stand-in that records
 * what happens to its calls ("ring caller", "ring caller video", "ringing", "connected",
 * "hungUp", "failed 480", "message text"). A call it answers has no audio of its own: it records
 * the first RTP packet ("rtp") and sends each packet back, as the caller's call would end
 * without RTP.
 */
public class Peer extends SipHandler implements SipListener {

	private final BlockingQueue<String> _events = new LinkedBlockingQueue<String>();
	private volatile DatagramSocket _rtp;

	private Peer(LinkedList<String> proxies, String userId, String sessionId) {
		super(BackendServer.LOCAL_ADDRESS, proxies, userId, sessionId);
		setSipListener(this);
		incrementReferenceCount();
		waitForInit(120);
	}

	/** The user, with a session of the stand-in, registered. */
	public static Peer register(BackendStore.User user) throws Exception {
		LinkedList<String> proxies = new LinkedList<String>();
		proxies.add(BackendServer.LOCAL_ADDRESS + ":" + BackendServer.start()[1]);
		BackendStore.Session session = new BackendStore.Session();
		session.id = BackendStore.randomHex(32);
		session.userId = user.id;
		synchronized (BackendServer.store()) {
			BackendServer.store().sessions.put(session.id, session);
		}
		Peer ret = new Peer(proxies, user.id, session.id);
		ret.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
		return ret;
	}

	/** The next event that starts with the prefix, within 20 s, or null. */
	public String next(String prefix) throws InterruptedException {
		return next(prefix, 20000);
	}

	/** The next event that starts with the prefix, within the time, or null. */
	public String next(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			String event = _events.poll(left, TimeUnit.MILLISECONDS);
			if (event != null && event.startsWith(prefix))
				return event;
		}
		return null;
	}

	/** Receives the answered call's RTP until the socket closes. */
	private void echo(DatagramSocket socket) {
		byte[] buffer = new byte[2048];
		boolean first = true;
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (first)
					_events.add("rtp");
				first = false;
				socket.send(new DatagramPacket(buffer, packet.getLength(), packet.getSocketAddress()));
			}
		} catch (Exception e) {
			// closed
		}
	}

	@Override
	public void hangUp() {
		super.hangUp();
		closeAudio();
	}

	private void closeAudio() {
		if (_rtp != null)
			_rtp.close();
	}

	@Override
	protected int[] getCodecs() {
		return new int[] { 3, 0, 8 };
	}

	@Override
	protected int getXVersion() {
		return 1;
	}

	@Override
	protected Line createLine(SipHandler sipHandler, int lineNum) {
		return new Line(sipHandler, lineNum) {
			protected void createAudioForSessionProgress(Request request) {
			}

			protected void createAudio(Request request) {
				try {
					final DatagramSocket socket = new DatagramSocket(rtpPort, InetAddress.getByName(BackendServer.LOCAL_ADDRESS));
					_rtp = socket;
					new Thread(() -> echo(socket), "Peer-rtp").start();
				} catch (Exception e) {
					_events.add("rtp failed " + e);
				}
			}

			protected void createAudio(Request request, InputStream startMessage, InputStream endMessage) {
			}

			protected void createPreInviteAudio() {
			}

			protected void createEarlyMediaAudio(Response response) {
			}

			protected void createAudio(Response response) {
			}
		};
	}

	public void ring(SipHandler sipHandler, Line line, String callerId) {
		_events.add("ring " + callerId + (line.isIncomingVideoCall() ? " video" : ""));
	}

	public void ringing(SipHandler sipHandler) {
		_events.add("ringing");
	}

	public void connected(SipHandler sipHandler, Line line, boolean isGroupCallFull) {
		_events.add("connected");
	}

	public void hungUp(SipHandler sipHandler, Line line) {
		closeAudio();
		_events.add("hungUp");
	}

	public void connectionFailed(SipHandler sipHandler, Line line, int responseCode) {
		_events.add("failed " + responseCode);
	}

	public void message(SipHandler sipHandler, String from, String msg, String callId, String imageId) {
		_events.add("message " + msg);
	}

	public void statusMessage(SipHandler sipHandler, String msg) {
	}

	public void presence(LinkedList<String> presenceList) {
	}

	public void notifyStatusChange(int changeType, Properties details) {
	}

	public void readreport(String callId, int code) {
	}

	public void messageResponse(SipHandler sipHandler, String callId, int code) {
	}

	public void groupCall(String callerId, LinkedList<String> members, boolean isVideo) {
	}

	public void onEvent(int level, String msg) {
	}
}
