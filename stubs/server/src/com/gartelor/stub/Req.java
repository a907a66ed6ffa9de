// Stub server standing in for the app's backend: one parsed request (query, form and multipart, UTF-8).
package com.gartelor.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters from the query string and from an application/x-www-form-urlencoded or
 * multipart/form-data body; the first value of a name wins. File parts are kept as bytes with
 * their file name.
 */
public final class Req {

	private final String path;
	private final String method;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	Req(HttpExchange ex) throws IOException {
		path = ex.getRequestURI().getPath();
		method = ex.getRequestMethod();
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && type != null) {
			String lower = type.toLowerCase();
			if (lower.startsWith("multipart/form-data")) {
				parseMultipart(body, boundary(type));
			} else if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1));
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	public String path() {
		return path;
	}

	public String method() {
		return method;
	}

	/** The parameter, or null if absent. */
	public String p(String name) {
		return params.get(name);
	}

	public int i(String name, int def) {
		String v = params.get(name);
		if (v == null) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public double d(String name, double def) {
		String v = params.get(name);
		if (v == null) {
			return def;
		}
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The bytes of the file part of that name, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	/** The file name the client gave the file part of that name, or null. */
	public String fileName(String name) {
		return fileNames.get(name);
	}

	public Map<String, String> params() {
		return params;
	}

	/** The file parts by name. */
	public Map<String, byte[]> files() {
		return files;
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + fileNames);
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		// Bytes above 0x7f (not percent-encoded) come in as ISO-8859-1 chars: turn them back first.
		String utf = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		try {
			return URLDecoder.decode(utf, "UTF-8");
		} catch (Exception e) {
			return utf;
		}
	}

	private void put(String k, String v) {
		if (!params.containsKey(k)) {
			params.put(k, v);
		}
	}

	private static String boundary(String type) {
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipCrlf(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd >= 0 && headerEnd < end) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = new byte[end - headerEnd - 4];
				System.arraycopy(body, headerEnd + 4, content, 0, content.length);
				part(headers, content);
			}
			pos = next;
		}
	}

	private void part(String headers, byte[] content) {
		String name = null, filename = null;
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attr(line, "name");
				filename = attr(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		if (filename != null) {
			if (!files.containsKey(name)) {
				files.put(name, content);
				fileNames.put(name, filename);
			}
		} else {
			put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String line, String attr) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(attr + "=")) {
				String v = part.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipCrlf(byte[] b, int i) {
		if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
			return i + 2;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
