// Stub server standing in for the app's backend (BaseApi.DOMAIN): answers the app's API on 127.0.0.1.
package com.gartelor.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * One handler on "/" dispatching by exact path to the routes the area classes register. Paths
 * under /img/ are small solid PNGs made in code, paths under /page/ are the HTML pages in
 * stubdata/pages. Handlers run one at a time (they share the static state in Db). In every JSON
 * answer a string value starting with "/img/" or "/page/" is made absolute on this server.
 */
public final class StubServer {

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** Requests being answered, and answered so far (tests wait until the app's requests are done). */
	private final AtomicInteger busy = new AtomicInteger();
	private final AtomicInteger served = new AtomicInteger();

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		HomeRoutes.register(this);
		ShopRoutes.register(this);
		GrouponRoutes.register(this);
		CouponRoutes.register(this);
		AccountRoutes.register(this);
		CenterRoutes.register(this);
		WalletRoutes.register(this);
		TopupRoutes.register(this);
		FavRoutes.register(this);
		ReviewRoutes.register(this);
		MapRoutes.register(this);
		MerchantRoutes.register(this);
	}

	/** Starts on 127.0.0.1 (port 0: a free port) with a fresh data set (Db.reset()). */
	public static StubServer start(int port) {
		Db.reset();
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void on(String path, Handler h) {
		if (routes.containsKey(path)) {
			throw new IllegalStateException("route registered twice: " + path);
		}
		routes.put(path, h);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		System.out.println(s.url());
	}

	/** Requests answered so far, or -1 while one is being answered. */
	public int served() {
		return busy.get() > 0 ? -1 : served.get();
	}

	private void serve(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			Object result;
			if (path.startsWith("/img/")) {
				result = png(path.substring(5));
			} else if (path.startsWith("/page/")) {
				result = page(path.substring(6));
			} else {
				Handler h = routes.get(path);
				if (h == null) {
					send(ex, 404, "application/json; charset=utf-8", json(Reply.code(404, "no such api")));
					return;
				}
				Req r = new Req(ex);
				synchronized (Db.class) {
					result = h.handle(r);
				}
			}
			if (result == null) {
				send(ex, 404, "application/json; charset=utf-8", json(Reply.code(404, "not found")));
			} else if (result instanceof byte[]) {
				send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8"
						: path.startsWith("/img/") ? "image/png" : "application/octet-stream", (byte[]) result);
			} else if (result instanceof String && ((String) result).startsWith("<")) {
				send(ex, 200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
			} else if (result instanceof String) {
				send(ex, 200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", json(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(Reply.code(500, String.valueOf(e))));
		} finally {
			ex.close();
			served.incrementAndGet();
			busy.decrementAndGet();
		}
	}

	private byte[] json(Object o) {
		String s = JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
		s = s.replace("\"/img/", "\"" + url() + "/img/").replace("\"/page/", "\"" + url() + "/page/");
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** stubdata/pages/NAME.html as a String (null if absent). */
	private static String page(String name) throws IOException {
		if (name.endsWith(".html")) {
			name = name.substring(0, name.length() - 5);
		}
		if (name.isEmpty() || name.contains("/") || name.contains("..")) {
			return null;
		}
		InputStream in = StubServer.class.getResourceAsStream("/stubdata/pages/" + name + ".html");
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		in.close();
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A 120x90 PNG of one colour taken from the image's name, so that "a.png", "a.png.thumbnail.png"
	 * and "a.png.main.png" (the sizes ImageRender asks for) look alike.
	 */
	static byte[] png(String name) throws IOException {
		int cut = name.indexOf('.');
		int h = (cut > 0 ? name.substring(0, cut) : name).hashCode();
		int w = 120, ht = 90;
		byte r = (byte) (64 + ((h >> 16) & 0x7f)), g = (byte) (64 + ((h >> 8) & 0x7f)), b = (byte) (64 + (h & 0x7f));
		byte[] raw = new byte[ht * (1 + w * 3)];
		for (int y = 0, p = 0; y < ht; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = r;
				raw[p++] = g;
				raw[p++] = b;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) ht, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
