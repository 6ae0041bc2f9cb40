package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Amazon S3 (s3.amazonaws.com, path style, and <bucket>.s3.amazonaws.com): keeps the
 * objects put to it in memory and gives them back. PUT stores an object, GET and HEAD return it with
 * its MD5 as ETag, a missing one gets S3's NoSuchKey error.
 */
public class S3Handler implements BackendServer.HostHandler {
	public static final String HOST = "s3.amazonaws.com";

	private static class StoredObject {
		byte[] data;
		String contentType;
		String etag;
	}

	private final Map<String, StoredObject> _objects = new ConcurrentHashMap<String, StoredObject>();

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		String path = URLDecoder.decode(request.path.replace("+", "%2B"), "UTF-8").substring(1);
		// "bucket/key": the bucket stands in the host or, path style, first in the path
		String name = request.host.equals(HOST) ? path
				: request.host.substring(0, request.host.length() - HOST.length() - 1) + "/" + path;
		if ("PUT".equals(request.method)) {
			StoredObject object = new StoredObject();
			object.data = isChunked(request) ? decodeChunks(request.body) : request.body;
			object.contentType = request.header("Content-Type");
			object.etag = "\"" + md5(object.data) + "\"";
			_objects.put(name, object);
			BackendServer.Reply reply = new BackendServer.Reply();
			reply.contentType = null;
			reply.headers.put("ETag", object.etag);
			return reply;
		}
		if ("GET".equals(request.method) || "HEAD".equals(request.method)) {
			StoredObject object = _objects.get(name);
			if (object == null) {
				return new BackendServer.Reply(404, "application/xml",
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
						+ "<Message>The specified key does not exist.</Message><Key>" + Offer.xml(name) + "</Key></Error>");
			}
			BackendServer.Reply reply = new BackendServer.Reply();
			reply.contentType = object.contentType != null ? object.contentType : "binary/octet-stream";
			reply.headers.put("ETag", object.etag);
			reply.body = object.data;
			return reply;
		}
		return new BackendServer.Reply(405, "text/plain", "method not allowed");
	}

	/** The SDK signs each chunk of an upload over plain HTTP (aws-chunked). */
	private static boolean isChunked(BackendServer.Request request) {
		String sha = request.header("x-amz-content-sha256");
		return sha != null && sha.startsWith("STREAMING-");
	}

	/** Each chunk is "<hex size>;chunk-signature=<signature>\r\n<data>\r\n", the last of size 0. */
	private static byte[] decodeChunks(byte[] body) {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		int pos = 0;
		while (true) {
			int lineEnd = indexOf(body, pos);
			String header = new String(body, pos, lineEnd - pos, StandardCharsets.ISO_8859_1);
			int size = Integer.parseInt(header.split(";")[0].trim(), 16);
			if (size == 0)
				return ret.toByteArray();
			ret.write(body, lineEnd + 2, size);
			pos = lineEnd + 2 + size + 2;
		}
	}

	private static int indexOf(byte[] data, int from) {
		for (int i = from; i < data.length - 1; i++) {
			if (data[i] == '\r' && data[i + 1] == '\n')
				return i;
		}
		return data.length;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
