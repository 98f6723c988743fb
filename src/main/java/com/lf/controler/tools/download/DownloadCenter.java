/*
 * Runs DownloadTasks on a pool of daemon worker threads. start queues a task; the worker calls
 * onDownloadStart, performs the request through request(), and reports through onDownloadOver with
 * the fully buffered body. request chooses between GET, form POST and multipart POST, sends
 * cookies from the task's cookie file, and merges the cookies the server sets back into that file.
 * escape is shared with MultiFunDownload.
 */
package com.lf.controler.tools.download;

import android.content.Context;
import android.util.Log;

import com.lf.controler.tools.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs DownloadTasks on worker threads. The whole body is read first, then the listener gets
 * onDownloadOver(-3, task, body) on the worker thread; a failed request gives flag -1 and no
 * stream.
 */
public class DownloadCenter {

	/**
	 * This is the flag value DownloadListener treats as finished.
	 */
	private static final int FLAG_OK = -3;
	private static final int FLAG_FAIL = -1;

	private static DownloadCenter mInstance;
	private ExecutorService mExecutor;

	public static synchronized DownloadCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadCenter();
		}
		return mInstance;
	}

	private DownloadCenter() {
		// The cached pool reuses idle threads and creates more as needed. Daemon threads do not
		// keep the VM alive.
		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "DownloadCenter");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void start(final DownloadTask task, final DownloadListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The listener may be null, in which case the request still runs and its result is
				// dropped.
				if (listener != null) {
					listener.onDownloadStart(task);
				}
				byte[] body = null;
				try {
					body = request(task);
				} catch (IOException e) {
					// Only I/O errors are caught here. They end with the failure flag, just like a
					// non-2xx status.
					Log.w("DownloadCenter", task.mUrl + ": " + e);
				}
				if (listener != null) {
					if (body != null) {
						// The body is already complete in memory, so the listener reads it without
						// touching the network.
						listener.onDownloadOver(FLAG_OK, task, new ByteArrayInputStream(body));
					} else {
						listener.onDownloadOver(FLAG_FAIL, task, null);
					}
				}
			}
		});
	}

	/** The body of a 2xx answer, null for any other status. */
	private byte[] request(DownloadTask task) throws IOException {
		// The raw URL is escaped first, because URL and HttpURLConnection take the characters as
		// given.
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(task.mUrl)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		Map<String, String> cookies = null;
		// Cookie flow: the file is read and sent now, and after the response, cookies set by the
		// server are merged in and the file is rewritten.
		if (task.cookiePath != null) {
			cookies = readCookies(new File(task.cookiePath));
			// An empty or missing file sends no Cookie header, but cookies stays non-null so the
			// server's cookies are still saved.
			if (!cookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> c : cookies.entrySet()) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(c.getKey()).append('=').append(c.getValue());
				}
				conn.setRequestProperty("Cookie", sb.toString());
			}
		}
		try {
			// requestParams takes precedence over isPost. With neither set, the request stays a
			// GET.
			if (task.requestParams != null) {
				writeMultipart(conn, task.requestParams);
			} else if (task.isPost) {
				byte[] form = (task.queryString == null ? "" : task.queryString).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// With a fixed length, the body is streamed with an exact Content-Length instead
				// of being buffered by the connection.
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			int code = conn.getResponseCode();
			// Cookies are saved before the status check, so those set on a failing response are
			// kept as well.
			if (cookies != null) {
				saveCookies(new File(task.cookiePath), cookies, conn.getHeaderFields().get("Set-Cookie"));
			}
			// For example, 304 or 404 returns null, which start reports as FLAG_FAIL.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		// The boundary comes from the current time, for example "----lf" followed by the
		// milliseconds.
		String boundary = "----lf" + System.currentTimeMillis();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] text : params.mTexts) {
			// Each text part is a boundary line, a Content-Disposition header, a blank line, the
			// value and CRLF. A null value is sent as an empty string.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + text[0]
					+ "\"\r\n\r\n" + (text[1] == null ? "" : text[1]) + "\r\n").getBytes("UTF-8"));
		}
		// All text fields are written before any file, whatever order they were added in.
		for (Object[] part : params.mFiles) {
			File file = (File) part[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The file is streamed in 8192-byte chunks rather than loaded whole.
			InputStream in = new FileInputStream(file);
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends in "--", which marks the end of the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** One "name=value" per line. */
	private Map<String, String> readCookies(File file) throws IOException {
		// A LinkedHashMap keeps the file's line order. A repeated name keeps its first position
		// but takes the last value.
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		if (file.exists()) {
			String text = StringUtil.from(new FileInputStream(file));
			for (String line : text.split("\n")) {
				int eq = line.indexOf('=');
				// eq > 0 skips lines without '=' and lines with an empty name.
				if (eq > 0) {
					cookies.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		return cookies;
	}

	private void saveCookies(File file, Map<String, String> cookies, List<String> setCookies)
			throws IOException {
		// When the response sets no cookie, the file is left untouched.
		if (setCookies == null || setCookies.isEmpty()) {
			return;
		}
		for (String header : setCookies) {
			// Only the name=value pair before the first ';' is kept, so "sid=abc; Path=/" stores
			// sid=abc and drops its attributes.
			String pair = header.split(";", 2)[0].trim();
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// A cookie the server sets again replaces the stored value of the same name.
				cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			sb.append(c.getKey()).append('=').append(c.getValue()).append('\n');
		}
		file.getParentFile().mkdirs();
		// The whole file is rewritten with the merged set.
		OutputStream out = new FileOutputStream(file);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Callers build URLs by hand with raw values; spaces, quotes and non-ASCII characters are
	 * escaped the way the platform's HTTP client does, the rest is kept.
	 */
	static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		// It steps by code point, so a surrogate pair is encoded as one four-byte UTF-8 sequence.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			// Control characters, space, DEL, non-ASCII characters and the listed characters are
			// escaped. '%', '?', '&', '#' and '/' are kept, so existing escapes and the URL
			// structure are left intact. For example, "a b" becomes "a%20b" and "é" becomes
			// "%C3%A9".
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
