// Stub server standing in for the app's backend: the {"code","msg","data"} answers the app reads.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** code 100 is success, 10000 "not logged in" (AuthJsonHandler), anything else a failure whose msg is shown. */
public final class Reply {

	private Reply() {
	}

	public static JSONObject code(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("msg", msg);
		return o;
	}

	public static JSONObject ok(Object data) {
		JSONObject o = code(100, "成功");
		o.put("data", data);
		return o;
	}

	public static JSONObject ok() {
		return code(100, "成功");
	}

	public static JSONObject fail(String msg) {
		return code(101, msg);
	}

	public static JSONObject unauth() {
		return code(10000, "请先登录");
	}

	/**
	 * One page of all: page from "page" (1-based, default 1), size from "limit", "perpage" or
	 * "pagesize" (default 10). The size is given back under "perpage", "limit" and "pagesize",
	 * since callers read one or the other.
	 */
	public static JSONObject page(List<?> all, Req r) {
		int page = Math.max(1, r.i("page", 1));
		int size = r.i("limit", r.i("perpage", r.i("pagesize", 10)));
		if (size <= 0) {
			size = 10;
		}
		int from = Math.min(all.size(), (page - 1) * size);
		int to = Math.min(all.size(), from + size);
		JSONObject o = new JSONObject(true);
		o.put("list", new JSONArray(new java.util.ArrayList<Object>(all.subList(from, to))));
		o.put("page", page);
		o.put("perpage", size);
		o.put("limit", size);
		o.put("pagesize", size);
		o.put("total", all.size());
		return o;
	}
}
