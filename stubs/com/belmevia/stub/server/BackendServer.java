package com.belmevia.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's backend server (the HTTP API and the SIP service), which can't be had.
 * It listens on 127.0.0.1 only: HTTP on the port of the setting friendcaller.server.httpPort
 * (default 8480), SIP over UDP on friendcaller.server.sipPort (default 5060); 0 takes a free port.
 *
 * The HTTP side is also the JVM's HTTP proxy: start() points http.proxyHost and http.proxyPort at
 * it, so the app's requests keep their URLs and arrive here in absolute form. They are routed by
 * host: the backend's host (setting friendcaller.server.host, default www.voip.example) and
 * 127.0.0.1 go to BackendApi, other hosts to the handler registered for them with registerHost.
 * HTTPS to a registered host comes as CONNECT (https.proxyHost and https.proxyPort point here
 * too): the tunnel ends here, in TLS with the certificate of the key store stand-ins.p12 (beside
 * this source, or the file of the setting friendcaller.server.keystore; password "friendcaller"),
 * which the app's JVM trusts through javax.net.ssl.trustStore.
 *
 * Started by the tests and the host driver in the same JVM with start()/stop(), or on its own with
 * main().
 */
public class BackendServer {

	/** Answers the HTTP requests for one host. */
	public interface HostHandler {
		Reply handle(Request request) throws Exception;
	}

	/** One HTTP request, its header names in lower case. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public String query;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = new byte[0];

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		/** The form fields of the query and of a url-encoded body. */
		public Map<String, String> form() {
			Map<String, String> ret = new LinkedHashMap<String, String>();
			parseForm(query, ret);
			String type = header("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, java.nio.charset.StandardCharsets.UTF_8), ret);
			return ret;
		}

		private static void parseForm(String text, Map<String, String> out) {
			if (text == null || text.isEmpty())
				return;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (Exception e) {
					out.put(key, value);
				}
			}
		}
	}

	/** The answer to a request; it goes out in one piece with its length. */
	public static class Reply {
		public int status = 200;
		public String contentType = "text/xml; charset=utf-8";
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = new byte[0];

		public Reply() {
		}

		public Reply(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	public static final String LOCAL_ADDRESS = "127.0.0.1";

	private static final Map<String, HostHandler> __hosts = new ConcurrentHashMap<String, HostHandler>();
	private static BackendStore __store;
	private static BackendApi __api;
	private static BackendSip __sip;
	private static ServerSocket __httpSocket;
	private static ExecutorService __workers;
	private static SSLContext __tls;

	/**
	 * Starts the HTTP and SIP sides once and points the JVM's HTTP proxy at them. Returns the HTTP
	 * and the SIP port.
	 */
	public static synchronized int[] start() throws Exception {
		if (__httpSocket == null) {
			__store = new BackendStore();
			__api = new BackendApi(__store, System.getProperty("friendcaller.server.host", "www.voip.example"));
			__sip = new BackendSip(__store, Integer.getInteger("friendcaller.server.sipPort", 5060));
			__api.setSip(__sip);
			__httpSocket = new ServerSocket(Integer.getInteger("friendcaller.server.httpPort", 8480), 50,
					InetAddress.getByName(LOCAL_ADDRESS));
			__workers = Executors.newCachedThreadPool(runnable -> {
				Thread t = new Thread(runnable, "BackendServer-http");
				t.setDaemon(true);
				return t;
			});
			final ServerSocket socket = __httpSocket;
			__workers.execute(() -> accept(socket));
			System.setProperty("http.proxyHost", LOCAL_ADDRESS);
			System.setProperty("http.proxyPort", Integer.toString(socket.getLocalPort()));
			System.setProperty("https.proxyHost", LOCAL_ADDRESS);
			System.setProperty("https.proxyPort", Integer.toString(socket.getLocalPort()));
		}
		return new int[] { __httpSocket.getLocalPort(), __sip.getPort() };
	}

	public static synchronized void stop() {
		if (__httpSocket != null) {
			try {
				__httpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			__workers.shutdownNow();
			__sip.stop();
			__httpSocket = null;
			__sip = null;
			__api = null;
			__store = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** The store of the running server, or null while it is stopped. */
	public static synchronized BackendStore store() {
		return __store;
	}

	/** The SIP side of the running server, or null while it is stopped. */
	public static synchronized BackendSip sip() {
		return __sip;
	}

	/** Routes the HTTP requests for the host (name without port) to the handler. */
	public static void registerHost(String host, HostHandler handler) {
		__hosts.put(host.toLowerCase(Locale.ROOT), handler);
	}

	public static void main(String[] args) throws Exception {
		int[] ports = start();
		System.out.println("FriendCaller backend stand-in: HTTP on " + LOCAL_ADDRESS + ":" + ports[0]
				+ ", SIP (UDP) on " + LOCAL_ADDRESS + ":" + ports[1]);
		System.out.println("Point the app's JVM at it with -Dhttp.proxyHost=" + LOCAL_ADDRESS
				+ " -Dhttp.proxyPort=" + ports[0] + " -Dhttps.proxyHost=" + LOCAL_ADDRESS + " -Dhttps.proxyPort=" + ports[0]
				+ " -Djavax.net.ssl.trustStore=stubs/com/belmevia/stub/server/stand-ins.p12 -Djavax.net.ssl.trustStorePassword=friendcaller");
		Thread.currentThread().join();
	}

	private static void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				__workers.execute(() -> serve(client));
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	private static void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Request request = readRequest(in, out);
			if (request != null && "CONNECT".equals(request.method) && __hosts.containsKey(request.host)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(s, request.host, s.getPort(), true);
				tls.setUseClientMode(false);
				in = tls.getInputStream();
				out = tls.getOutputStream();
				request = readRequest(in, out);
			}
			if (request == null)
				return;
			Reply reply;
			try {
				reply = route(request);
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain", String.valueOf(e));
			}
			writeReply(out, request, reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static synchronized SSLContext tls() throws Exception {
		if (__tls == null) {
			char[] password = "friendcaller".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("friendcaller.server.keystore",
					"stubs/com/belmevia/stub/server/stand-ins.p12"))) {
				keys.load(in, password);
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			__tls = SSLContext.getInstance("TLS");
			__tls.init(factory.getKeyManagers(), null, null);
		}
		return __tls;
	}

	private static Reply route(Request request) throws Exception {
		if ("CONNECT".equals(request.method))
			return new Reply(501, "text/plain", "CONNECT is not supported");
		String host = request.host == null ? "" : request.host;
		HostHandler handler = __hosts.get(host);
		if (handler == null && (host.equals(__api.getHost()) || host.equals(LOCAL_ADDRESS) || host.equals("localhost")))
			handler = __api;
		if (handler == null)
			return new Reply(502, "text/plain", "no handler for host " + host);
		return handler.handle(request);
	}

	/** Reads the request line, the headers and the body (by length or chunked). */
	private static Request readRequest(InputStream in, OutputStream out) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty())
			return null;
		String[] parts = line.split(" ");
		if (parts.length < 2)
			return null;
		Request ret = new Request();
		ret.method = parts[0];
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0)
				ret.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		String target = parts[1];
		String authority = ret.header("Host");
		int scheme = target.indexOf("://");
		if (scheme > 0) {
			int slash = target.indexOf('/', scheme + 3);
			authority = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		} else if ("CONNECT".equals(ret.method)) {
			authority = target;
		}
		if (authority != null) {
			int colon = authority.lastIndexOf(':');
			ret.host = (colon > 0 && !authority.endsWith("]") ? authority.substring(0, colon) : authority).toLowerCase(Locale.ROOT);
		}
		int question = target.indexOf('?');
		ret.path = question < 0 ? target : target.substring(0, question);
		ret.query = question < 0 ? null : target.substring(question + 1);

		if ("100-continue".equalsIgnoreCase(ret.header("Expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
			out.flush();
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(ret.header("Transfer-Encoding"))) {
			int size;
			while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				copy(in, body, size);
				readLine(in);
			}
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				// trailer fields are dropped
			}
		} else if (ret.header("Content-Length") != null) {
			copy(in, body, Integer.parseInt(ret.header("Content-Length")));
		}
		ret.body = body.toByteArray();
		return ret;
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
		byte[] buffer = new byte[8192];
		while (count > 0) {
			int read = in.read(buffer, 0, Math.min(buffer.length, count));
			if (read < 0)
				throw new IOException("body ends early");
			out.write(buffer, 0, read);
			count -= read;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r')
				line.write(b);
		}
		return (b < 0 && line.size() == 0) ? null : line.toString("ISO-8859-1");
	}

	/**
	 * Headers and body go out in a single write, so the client finds the body available as soon
	 * as it reads the headers. The connection closes after each reply.
	 */
	private static void writeReply(OutputStream out, Request request, Reply reply) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
		if (reply.contentType != null)
			head.append("Content-Type: ").append(reply.contentType).append("\r\n");
		head.append("Content-Length: ").append(reply.body.length).append("\r\n");
		head.append("Connection: close\r\n");
		for (Map.Entry<String, String> cur : reply.headers.entrySet())
			head.append(cur.getKey()).append(": ").append(cur.getValue()).append("\r\n");
		head.append("\r\n");
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(head.toString().getBytes("UTF-8"));
		if (!"HEAD".equals(request.method))
			all.write(reply.body);
		out.write(all.toByteArray());
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 204: return "No Content";
		case 302: return "Found";
		case 400: return "Bad Request";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 500: return "Internal Server Error";
		case 501: return "Not Implemented";
		case 502: return "Bad Gateway";
		default: return "Status";
		}
	}
}
