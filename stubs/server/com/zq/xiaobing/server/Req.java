package com.zq.xiaobing.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the server stand-in: its path and the merged parameters of the query, a
 * form-urlencoded body (the client's "&k=v&k=v", values possibly raw UTF-8) and a multipart body.
 */
public class Req {

	public final String path;
	public final Map<String, String> params = new HashMap<>();
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files = new HashMap<>();
	final HttpExchange ex;

	Req(HttpExchange ex) throws Exception {
		this.ex = ex;
		path = ex.getRequestURI().getRawPath();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = StubServer.read(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A parameter, "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** A parameter that must be given. */
	public String must(String name) throws StubServer.Fail {
		String v = get(name);
		if (v.isEmpty()) {
			throw new StubServer.Fail("参数错误: 缺少" + name);
		}
		return v;
	}

	/** An int parameter, or the default. */
	public int num(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	private void form(String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) {
				continue;
			}
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Decodes %XX and '+'; a stray '%' stays as it is (the client does not always encode). */
	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			int hex = i + 2 < b.length ? hex(b[i + 1], b[i + 2]) : -1;
			if (b[i] == '%' && hex >= 0) {
				out.write(hex);
				i += 2;
			} else {
				out.write(b[i] == '+' ? ' ' : b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte a, byte b) {
		int x = Character.digit(a, 16), y = Character.digit(b, 16);
		return x < 0 || y < 0 ? -1 : x * 16 + y;
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attr(headers, "name");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null) {
				continue;
			}
			if (attr(headers, "filename") != null) {
				files.put(name, bytes);
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
