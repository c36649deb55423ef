package com.mivador.kz.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests. With the system property kz.server (e.g. http://127.0.0.1:8080) every request goes
 * to that scheme and host, keeping the path and query.
 */
public class HttpUtil {

	/** GET on its own thread; the listener is called on that thread. */
	public static void sendHttpRequest(final String address, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = request(address, null, null);
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(e);
					}
					return;
				}
				if (listener != null) {
					listener.onFinish(response);
				}
			}
		}).start();
	}

	/** The URL to call: host replaced by kz.server, characters that are illegal in a URL percent-encoded. */
	public static String serverUrl(String url) throws IOException {
		String server = System.getProperty("kz.server");
		if (server != null && !server.isEmpty()) {
			url = url.replaceFirst("^[a-zA-Z]+://[^/?]*", server.replaceAll("/+$", ""));
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"#<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}

	/** A GET (body null) or a POST of body as contentType; returns the response text, throws on failure. */
	public static String request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				text.write(buf, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
