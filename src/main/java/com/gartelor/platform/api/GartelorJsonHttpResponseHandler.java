package com.gartelor.platform.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.net.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class GartelorJsonHttpResponseHandler extends JsonHttpResponseHandler {
	@Override
	protected String formartResponse(HttpEntity entity) throws ParseException,
			IOException {
		String content = super.formartResponse(entity);
		return unescapeUnicode(content);
	}


	private static String unescapeUnicode(String str) {
		// Matches a backslash, a "u" and exactly four hex digits, capturing the digits.
		String regex = "\\\\u([0-9a-fA-F]{4})";
		String ret = str;
		Matcher m = Pattern.compile(regex).matcher(str);
		while (m.find()) {
			String unicode = m.group(1);
			int ch = (char) Integer.parseInt(unicode, 16);
			// An escaped quote, backslash or control character stays escaped, since writing it out
			// as is would break the JSON string syntax.
			if (ch == '"' || ch == '\\' || ch < 0x20) {
				continue;
			}
			// Replaces every copy of this escape at once; later matches of the same escape find
			// nothing left to replace.
			ret = ret.replace("\\u" + unicode, String.valueOf((char) ch));
		}

		return ret;
	}
	public static class GartelorPage implements Serializable {
		private static final long serialVersionUID = 1L;

		private int total_item;
		private int page_size;
		private int page_index;
		private JSONArray list;

		public GartelorPage(JSONArray data, int pageIndex, int pageSize,
				int totalItem) {
			this.page_size = pageSize;
			this.page_index = pageIndex;
			this.list = data;
			this.total_item = totalItem;
		}

		public GartelorPage(JSONObject json) {
			// Default keys: "perpage", "page", "list" and "total".
			this(json, "perpage", "page", "list", "total");

		}

		public GartelorPage(JSONObject json, String pageSize, String pageIndex,
				String list, String total) {
			// With null json the ints stay 0 and the list stays null.
			if (json != null) {
				this.page_size = json.getIntValue(pageSize);
				this.page_index = json.getIntValue(pageIndex);
				this.list = json.getJSONArray(list);
				this.total_item = json.getIntValue(total);
			}
		}

		public int getPageSize() {
			return page_size;
		}

		public int getPageIndex() {
			return page_index;
		}

		public JSONArray getList() {
			return list;
		}

		public int getTotalItem() {
			return total_item;
		}
	}

}
