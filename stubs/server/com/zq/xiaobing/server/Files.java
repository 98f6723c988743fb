/*
 * Names containing ".." get no body; a Range of bytes=N- with N below the length yields a Part
 * from N to the end.
 */
package com.zq.xiaobing.server;

import java.io.File;
import java.util.Arrays;

/**
 * Static files of the server stand-in: /files/NAME from stubs/server/files (art, APKs; a Range
 * request is answered from its offset) and /files/up/NAME for uploaded files.
 */
class Files {

	/** A 206 answer. */
	static class Part extends StubServer.Raw {
		final String range;

		Part(String type, byte[] body, String range) {
			super(type, body);
			this.range = range;
		}
	}

	static StubServer.Raw get(Req req, String name) throws Exception {
		byte[] b = null;
		if (name.startsWith("up/")) {
			b = StubServer.state().files.get(name.substring(3));
		} else if (!name.contains("..")) {
			File f = new File(System.getProperty("stubserver.data", "stubs/server/data"), "../files/" + name);
			b = f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : null;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		String range = req.header("Range");
		if (b != null && range != null && range.matches("bytes=\\d+-\\d*")) {
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from < b.length) {
				return new Part(type, Arrays.copyOfRange(b, from, b.length), "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			}
		}
		return new StubServer.Raw(type, b);
	}
}
