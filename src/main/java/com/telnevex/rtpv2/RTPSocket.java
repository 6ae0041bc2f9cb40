package com.telnevex.rtpv2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * The UDP socket of an RTP session, bound to a local address and port. It runs on a
 * DatagramChannel or on a plain DatagramSocket, as setUseDatagramChannel chose before it was made.
 */
public class RTPSocket {

	private static boolean __useDatagramChannel = false;

	public static void setUseDatagramChannel(boolean useDatagramChannel) {
		__useDatagramChannel = useDatagramChannel;
	}

	private DatagramSocket _socket;
	private DatagramChannel _channel;
	private Selector _selector;
	private SocketAddress _lastSource;

	/**
	 * Throws BindException when the port is taken.
	 */
	public RTPSocket(String localAddress, int port) throws IOException {
		InetSocketAddress local = new InetSocketAddress(InetAddress.getByName(localAddress), port);
		if (__useDatagramChannel) {
			_channel = DatagramChannel.open();
			try {
				_channel.bind(local);
				_channel.configureBlocking(false);
				_selector = Selector.open();
				_channel.register(_selector, SelectionKey.OP_READ);
			} catch (IOException e) {
				_channel.close();
				throw e;
			}
		} else {
			_socket = new DatagramSocket(local);
		}
	}

	public void send(byte[] buf, int length, SocketAddress to) throws IOException {
		if (_channel != null)
			_channel.send(ByteBuffer.wrap(buf, 0, length), to);
		else
			_socket.send(new DatagramPacket(buf, length, to));
	}

	/**
	 * Waits up to timeout ms for a datagram and copies it into buf. Returns its length, or -1 when
	 * none came in time.
	 */
	public int receive(byte[] buf, int timeout) throws IOException {
		if (_channel != null) {
			if (_selector.select(timeout) == 0)
				return -1;
			_selector.selectedKeys().clear();
			ByteBuffer bb = ByteBuffer.wrap(buf);
			_lastSource = _channel.receive(bb);
			return _lastSource == null ? -1 : bb.position();
		}
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		_socket.setSoTimeout(timeout);
		try {
			_socket.receive(packet);
		} catch (SocketTimeoutException e) {
			return -1;
		}
		_lastSource = packet.getSocketAddress();
		return packet.getLength();
	}

	/**
	 * The sender of the datagram that receive returned last.
	 */
	public SocketAddress getLastSource() {
		return _lastSource;
	}

	public void close() {
		try {
			if (_channel != null) {
				_selector.close();
				_channel.close();
			} else {
				_socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
