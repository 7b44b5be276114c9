// Stand-in for the Rabit TA async HTTP library (com.rabit.util.http.AsyncHttpClient): a real
// multipart/form-data POST over HttpURLConnection on a worker thread, with the added headers;
// callbacks go to the main thread. The SSL factory is used for https addresses only.
package com.rabit.util.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * post() copies the added headers under the lock, then streams a multipart body of file parts
 * only, on a new thread. Before sending, it sums each part's header, file length and trailing CRLF
 * plus the closing boundary, so the request can use fixed-length streaming and report progress
 * against that total. Each file chunk posts onProgress with the bytes sent and the average bytes
 * per second so far. A 2xx code goes to onSuccess, and any other code or exception goes to
 * onFailure. onFinish is posted from the finally block, and every callback runs through the main
 * looper.
 */
public class AsyncHttpClient {
	private static final String BOUNDARY = "----TAFormBoundary5b7e1c";
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private SSLSocketFactory sslSocketFactory;

	public void setSSLSocketFactory(SSLSocketFactory factory) {
		sslSocketFactory = factory;
	}

	public synchronized void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler h) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Map<String, String> hs;
		synchronized (this) {
			hs = new LinkedHashMap<String, String>(headers);
		}
		main.post(h::onStart);
		new Thread(() -> {
			try {
				final String body;
				final int code;
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (c instanceof HttpsURLConnection && sslSocketFactory != null) {
					((HttpsURLConnection) c).setSSLSocketFactory(wrap(sslSocketFactory));
				}
				// 先算出整个表单的长度，才能报告进度
				byte[] tail = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
				List<byte[]> heads = new ArrayList<byte[]>();
				long total = tail.length;
				for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
					byte[] head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
					heads.add(head);
					total += head.length + e.getValue().length() + 2;
				}
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setConnectTimeout(30000);
				c.setReadTimeout(30000);
				c.setFixedLengthStreamingMode(total);
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				for (Map.Entry<String, String> e : hs.entrySet()) {
					c.setRequestProperty(e.getKey(), e.getValue());
				}
				long start = System.currentTimeMillis();
				long sent = 0;
				byte[] buf = new byte[8192];
				OutputStream out = c.getOutputStream();
				int i = 0;
				for (File f : params.fileParams.values()) {
					byte[] head = heads.get(i++);
					out.write(head);
					sent += head.length;
					try (InputStream in = new FileInputStream(f)) {
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							sent += n;
							final long tot = total, cur = sent;
							final long speed = cur * 1000 / Math.max(1, System.currentTimeMillis() - start);
							main.post(() -> h.onProgress(tot, cur, speed));
						}
					}
					out.write("\r\n".getBytes(StandardCharsets.UTF_8));
					sent += 2;
				}
				out.write(tail);
				out.close();
				final long all = total, speed = total * 1000 / Math.max(1, System.currentTimeMillis() - start);
				main.post(() -> h.onProgress(all, all, speed));
				code = c.getResponseCode();
				body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
				c.disconnect();
				if (code >= 200 && code < 300) {
					main.post(() -> h.onSuccess(body));
				} else {
					main.post(() -> h.onFailure(new IOException("HTTP " + code), body));
				}
			} catch (Exception e) {
				main.post(() -> h.onFailure(e, null));
			} finally {
				main.post(h::onFinish);
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}

	// HttpsURLConnection 需要 javax 的工厂：把握手交给 apache 的 SSLSocketFactory
	private static javax.net.ssl.SSLSocketFactory wrap(final SSLSocketFactory f) {
		return new javax.net.ssl.SSLSocketFactory() {
			public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
				return f.createSocket(s, host, port, autoClose);
			}

			public Socket createSocket(String host, int port) throws IOException {
				return createSocket(new Socket(host, port), host, port, true);
			}

			public Socket createSocket(String host, int port, InetAddress la, int lp) throws IOException {
				return createSocket(new Socket(host, port, la, lp), host, port, true);
			}

			public Socket createSocket(InetAddress a, int port) throws IOException {
				return createSocket(new Socket(a, port), a.getHostName(), port, true);
			}

			public Socket createSocket(InetAddress a, int port, InetAddress la, int lp) throws IOException {
				return createSocket(new Socket(a, port, la, lp), a.getHostName(), port, true);
			}

			public String[] getDefaultCipherSuites() {
				return new String[0];
			}

			public String[] getSupportedCipherSuites() {
				return new String[0];
			}
		};
	}
}
