package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.androidlog.Ln;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Prepares a UDP socket and a 16-byte packet addressed to the handler's SIP proxy and port. run()
 * clears the active flag and closes the socket.
 */
public class PingToLiveThread extends Thread {
	// --- members
	private boolean _active = false;
	private byte[] _buffer;
	private int _intervalInSecs;
	private DatagramSocket _socket; // Socket used for the network transfer
	private DatagramPacket _packet;

	// --- constructors
	public PingToLiveThread(SipHandler sipHandler, int intervalInSecs) {
		Ln.d("fc_ping", "PingToLive:<init>");
		_buffer = new byte[16];
		if (sipHandler == null) {
			throw new IllegalArgumentException();
		}
		_intervalInSecs = intervalInSecs;
		// A failed address lookup or socket creation is only printed, and _socket and _packet then
		// stay null.
		try {
			InetAddress address = InetAddress.getByName(sipHandler.getSipProxy());
			int port = sipHandler.getSipPort();
			Ln.d("fc_ping", "PingToLive - address: %s:%d", address.toString(), port);
			_socket = new DatagramSocket();
			_packet = new DatagramPacket(_buffer, _buffer.length, address, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --- methods
	@Override
	synchronized public void run() {
		_active  = false;
		if (_socket != null) {
			_socket.close();
		}
	}

	/**
	 * The flag is updated first, then every thread waiting on this instance's monitor is woken.
	 */
	public void setActive(boolean active) {
		Ln.d("fc_ping", "PingToLive.setActive(%b)", active);
		_active = active;
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isActive() {
		return _active;
	}
}
