// Stub server standing in for the app's backend: the state it keeps and the data set it serves.
package com.gartelor.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static shared state, all of it rebuilt by reset(): users (from stubdata/users.json), sessions,
 * SMS codes, orders, tickets, vouchers, the issued key, and the data set files of stubdata.
 */
public final class Db {

	/** Users by user id as a string: userid, mobile, passwd (as the app sends it), nickname, balance, paypasswd, level... */
	public static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** user_token to userid. */
	public static final Map<String, String> sessions = new HashMap<String, String>();
	/** mobile to the last code sent to it. */
	public static final Map<String, String> smsCodes = new HashMap<String, String>();
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();
	public static final List<JSONObject> tickets = new ArrayList<JSONObject>();
	public static final List<JSONObject> vouchers = new ArrayList<JSONObject>();

	public static final AtomicInteger userSeq = new AtomicInteger();
	public static final AtomicInteger orderSeq = new AtomicInteger();
	public static final AtomicInteger ticketSeq = new AtomicInteger();
	public static final AtomicInteger voucherSeq = new AtomicInteger();

	/** The key /key/getkey issued last (null before). */
	public static String key;

	private static final Map<String, JSONArray> cache = new HashMap<String, JSONArray>();
	private static final Random random = new Random();

	static {
		reset();
	}

	private Db() {
	}

	/**
	 * Back to the shipped data set. users.json holds the plain password; the app sends
	 * MD5(MD5(password)) (LoginActivity), so that is what is kept as passwd.
	 */
	public static synchronized void reset() {
		cache.clear();
		users.clear();
		sessions.clear();
		smsCodes.clear();
		orders.clear();
		tickets.clear();
		vouchers.clear();
		key = null;
		int maxUser = 0;
		for (Object o : data("users")) {
			JSONObject u = (JSONObject) JSON.toJSON(o);
			u.put("passwd", md5(md5(u.getString("passwd"))));
			users.put(u.getString("userid"), u);
			maxUser = Math.max(maxUser, u.getIntValue("userid"));
		}
		userSeq.set(maxUser);
		orderSeq.set(10000);
		ticketSeq.set(20000);
		voucherSeq.set(30000);
		CouponRoutes.seed();
	}

	/** stubdata/NAME.json parsed; the same (mutable) array until the next reset. */
	public static synchronized JSONArray data(String name) {
		JSONArray a = cache.get(name);
		if (a == null) {
			InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name + ".json");
			if (in == null) {
				throw new IllegalArgumentException("no stubdata/" + name + ".json");
			}
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bo.write(buf, 0, n);
				}
				in.close();
				a = (JSONArray) JSON.parse(new String(bo.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			cache.put(name, a);
		}
		return a;
	}

	/** The item of data(name) whose field equals value (compared as strings), or null. */
	public static JSONObject find(String name, String field, Object value) {
		if (value == null) {
			return null;
		}
		for (Object o : data(name)) {
			JSONObject j = (JSONObject) o;
			if (String.valueOf(value).equals(j.getString(field))) {
				return j;
			}
		}
		return null;
	}

	/** The logged-in user named by params userid and user_token, or null. */
	public static JSONObject user(Req r) {
		String uid = r.p("userid");
		String token = r.p("user_token");
		if (uid == null || token == null || !uid.equals(sessions.get(token))) {
			return null;
		}
		return users.get(uid);
	}

	/** A new session for the user; returns its token. */
	public static String login(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user.getString("userid"));
		return token;
	}

	/** Makes, keeps and returns a random 6-digit code for the mobile. */
	public static String sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		return code;
	}

	public static String lastSmsCode(String mobile) {
		synchronized (Db.class) {
			return smsCodes.get(mobile);
		}
	}

	/** Issues a new signing key for /key/getkey. */
	public static String newKey() {
		key = UUID.randomUUID().toString().replace("-", "");
		return key;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
