// Stub server standing in for the app's backend: routes of the Review area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reviews as state: the seed reviews of stubdata/reviews.json, then those users write. Each review:
 * id, userid, nickname, account, bighead, level, type (1 a shop review, 2 an order review), shopid,
 * mid, pid (the group buy), couponid (the coupon or event), orderid, subject (the shop), title (the group buy), score, content,
 * isanonymity, addtime, piclist [{picurl}], reply, orderinfo {detail}. Uploaded photos are kept
 * and served at /comment/pic?id=N.
 */
public final class ReviewRoutes {

	/** Every review (read it through reviews(), which starts over after Db.reset()). */
	public static final List<JSONObject> reviews = new ArrayList<JSONObject>();
	/** Uploaded photos by id. */
	public static final Map<Integer, byte[]> photos = new HashMap<Integer, byte[]>();
	private static JSONArray seed;
	private static int seq;

	private ReviewRoutes() {
	}

	/** The reviews, back to the seed after each Db.reset() (which makes a new stubdata array). */
	public static synchronized List<JSONObject> reviews() {
		JSONArray s = Db.data("reviews");
		if (s != seed) {
			seed = s;
			reviews.clear();
			photos.clear();
			seq = 0;
			for (Object o : s) {
				JSONObject r = (JSONObject) JSON.parse(JSON.toJSONString(o));
				reviews.add(r);
				seq = Math.max(seq, r.getIntValue("id"));
			}
		}
		return reviews;
	}

	/** The reviews of a shop (type 1 and 2), newest first. */
	public static List<JSONObject> ofShop(int shopid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : reviews()) {
			if (r.getIntValue("shopid") == shopid) {
				out.add(0, r);
			}
		}
		return out;
	}

	static void register(final StubServer s) {
		// Area: reviews (write with photos, list, groupon and shop reviews).
		s.on("/comment/commentlist", r -> {
			JSONObject u = Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (r.i("type", 1) == 1) {
				for (JSONObject o : Db.orders) {
					if (u.getString("userid").equals(o.getString("userid")) && toReview(o)) {
						list.add(0, todo(o));
					}
				}
			} else {
				for (JSONObject rv : reviews()) {
					if (u.getString("userid").equals(rv.getString("userid"))) {
						list.add(0, rv);
					}
				}
			}
			return Reply.ok(Reply.page(list, r));
		});
		s.on("/comment/delnocomment", r -> {
			JSONObject o = ownOrder(r, r.p("logid"));
			if (o == null || !toReview(o)) {
				return Reply.fail("该订单无需评价");
			}
			o.put("nocomment", true);
			return Reply.code(100, "删除成功");
		});
		s.on("/comment/addordercomment", r -> {
			JSONObject u = Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = ownOrder(r, r.p("orderid"));
			if (o == null || !toReview(o)) {
				return Reply.fail("该订单不能评价");
			}
			String err = check(r);
			if (err != null) {
				return Reply.fail(err);
			}
			JSONObject rv = review(s, r, u);
			rv.put("type", 2);
			JSONObject g = o.get("pid") == null ? null : Db.find("groupons", "pid", o.get("pid"));
			int shopid = o.getIntValue("shopid") != 0 ? o.getIntValue("shopid") : g == null ? 0 : g.getIntValue("shopid");
			JSONObject shop = Db.find("shops", "shopid", shopid);
			rv.put("shopid", shopid);
			rv.put("mid", shop == null ? 0 : shop.getIntValue("mid"));
			rv.put("pid", o.getIntValue("pid"));
			rv.put("couponid", o.getIntValue("couponid"));
			rv.put("orderid", o.getString("orderid"));
			rv.put("subject", shop == null ? o.getString("title") : shop.getString("subject"));
			rv.put("title", o.getString("title"));
			rv.put("orderinfo", todo(o).getJSONObject("orderinfo"));
			o.put("reviewid", rv.getIntValue("id"));
			reviews().add(rv);
			return Reply.code(100, "评价成功");
		});
		s.on("/comment/addshopcomment", r -> {
			JSONObject u = Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject shop = Db.find("shops", "shopid", r.p("shopid"));
			if (shop == null) {
				return Reply.fail("商家不存在");
			}
			String err = check(r);
			if (err != null) {
				return Reply.fail(err);
			}
			JSONObject rv = shopReview(s, r, u, shop);
			reviews().add(rv);
			return Reply.code(100, "评价成功");
		});
		s.on("/comment/editcomment", r -> {
			JSONObject rv = ownReview(r);
			if (rv == null) {
				return Reply.fail("评价不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("id", rv.get("id"));
			d.put("score", rv.get("score"));
			d.put("content", rv.get("content"));
			d.put("subject", rv.getIntValue("type") == 2 ? rv.getString("title") : rv.getString("subject"));
			d.put("isanonymity", rv.get("isanonymity"));
			d.put("piclist", rv.get("piclist"));
			return Reply.ok(d);
		});
		s.on("/comment/addeditcomment", r -> {
			JSONObject rv = ownReview(r);
			if (rv == null) {
				return Reply.fail("评价不存在");
			}
			String err = check(r);
			if (err != null) {
				return Reply.fail(err);
			}
			JSONObject u = Db.users.get(r.p("userid"));
			rv.put("score", r.d("score", 5));
			rv.put("content", r.p("content"));
			rv.put("isanonymity", r.i("isanonymity", 1));
			rv.put("nickname", r.i("isanonymity", 1) == 2 ? "匿名用户" : u.getString("nickname"));
			rv.getJSONArray("piclist").addAll(pics(s, r));
			rv.put("addtime", System.currentTimeMillis() / 1000);
			return Reply.code(100, "修改成功");
		});
		s.on("/comment/delcomment", r -> {
			JSONObject rv = ownReview(r);
			if (rv == null) {
				return Reply.fail("评价不存在");
			}
			reviews().remove(rv);
			return Reply.code(100, "删除成功");
		});
		s.on("/comment/pic", r -> photos.get(r.i("id", 0)));
		// a product's reviews (GrouponReviewActivity): ptype 2 a group buy, 4 a coupon or event, 3 a menu dish (none written)
		s.on("/comment/productcomment", r -> summary(ofProduct(r.i("ptype", 2) == 4 ? "couponid" : r.i("ptype", 2) == 3 ? "favid" : "pid", r.i("productid", 0)), r));
		s.on("/review/grouponreviewlist", r -> summary(ofProduct("pid", r.i("pid", 0)), r));
		// the review settings of a shop (ShopDetailReviewActivity reads reviewsetting at the top)
		s.on("/review/favreview", r -> {
			JSONObject o = Reply.ok();
			JSONArray set = new JSONArray();
			String[] names = { "服务", "环境", "口味" };
			for (int i = 0; i < names.length; i++) {
				JSONObject x = new JSONObject(true);
				x.put("settingid", String.valueOf(3 + i));
				x.put("name", names[i]);
				x.put("type", "1");
				set.add(x);
			}
			o.put("reviewsetting", set);
			return o;
		});
		s.on("/review/referfavreview", r -> {
			JSONObject u = Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject shop = Db.find("shops", "shopid", r.p("shopid"));
			String err = shop == null ? "商家不存在" : check(r);
			JSONObject o;
			if (err != null) {
				o = Reply.fail(err);
				o.put("ret", false);
				return o;
			}
			JSONObject rv = shopReview(s, r, u, shop);
			rv.put("setting", JSON.parse(r.p("setting")));
			reviews().add(rv);
			o = Reply.code(100, "评论成功");
			o.put("ret", true);
			return o;
		});
	}

	/** A paid group-buy or coupon order that has no review and was not struck off the to-do list. */
	private static boolean toReview(JSONObject o) {
		return o.getIntValue("status") == 1 && ("groupon".equals(o.getString("type")) || "coupon".equals(o.getString("type")))
				&& o.get("reviewid") == null && !o.getBooleanValue("nocomment");
	}

	private static JSONObject todo(JSONObject o) {
		JSONObject g = o.get("pid") == null ? null : Db.find("groupons", "pid", o.get("pid"));
		int shopid = o.getIntValue("shopid") != 0 ? o.getIntValue("shopid") : g == null ? 0 : g.getIntValue("shopid");
		JSONObject shop = Db.find("shops", "shopid", shopid);
		JSONObject t = new JSONObject(true);
		t.put("id", Integer.parseInt(o.getString("orderid")));
		t.put("orderid", o.getString("orderid"));
		t.put("shopid", String.valueOf(shopid));
		t.put("subject", shop == null ? o.getString("title") : shop.getString("subject"));
		JSONObject d = new JSONObject(true);
		d.put("subject", o.getString("title"));
		d.put("title", o.getString("title"));
		d.put("pic", g == null ? "/img/order" + o.getString("orderid") + ".png" : g.getString("thumb"));
		JSONObject info = new JSONObject(true);
		JSONArray detail = new JSONArray();
		detail.add(d);
		info.put("detail", detail);
		t.put("orderinfo", info);
		return t;
	}

	private static JSONObject ownOrder(Req r, String orderid) {
		for (JSONObject o : Db.orders) {
			if (o.getString("orderid").equals(orderid) && o.getString("userid").equals(r.p("userid"))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject ownReview(Req r) {
		for (JSONObject rv : reviews()) {
			if (rv.getString("id").equals(r.p("id")) && rv.getString("userid").equals(r.p("userid"))) {
				return rv;
			}
		}
		return null;
	}

	/** What a review must hold: some text and a score of 1 to 5. */
	private static String check(Req r) {
		String c = r.p("content");
		if (c == null || c.trim().isEmpty()) {
			return "评价内容不能为空";
		}
		double score = r.d("score", 0);
		if (score < 1 || score > 5) {
			return "请给出评分";
		}
		return null;
	}

	private static JSONObject review(StubServer s, Req r, JSONObject u) {
		reviews(); // seeds first: seeding starts the id counter and the photo store over
		JSONObject rv = new JSONObject(true);
		rv.put("id", ++seq);
		rv.put("userid", u.getString("userid"));
		rv.put("nickname", r.i("isanonymity", 1) == 2 ? "匿名用户" : u.getString("nickname"));
		rv.put("account", u.getString("username"));
		rv.put("bighead", u.getString("avatar"));
		rv.put("level", 1);
		rv.put("score", r.d("score", 5));
		rv.put("content", r.p("content"));
		rv.put("isanonymity", r.i("isanonymity", 1));
		rv.put("addtime", System.currentTimeMillis() / 1000);
		rv.put("piclist", pics(s, r));
		return rv;
	}

	private static JSONObject shopReview(StubServer s, Req r, JSONObject u, JSONObject shop) {
		JSONObject rv = review(s, r, u);
		rv.put("type", 1);
		rv.put("shopid", shop.getIntValue("shopid"));
		rv.put("mid", shop.getIntValue("mid"));
		rv.put("pid", 0);
		rv.put("orderid", "");
		rv.put("subject", shop.getString("subject"));
		rv.put("title", "");
		return rv;
	}

	/** The uploaded photos of the request, kept and given as piclist entries. */
	private static JSONArray pics(StubServer s, Req r) {
		JSONArray list = new JSONArray();
		for (byte[] b : r.files().values()) {
			int id = photos.size() + 1;
			photos.put(id, b);
			JSONObject p = new JSONObject(true);
			p.put("picurl", s.url() + "/comment/pic?id=" + id);
			list.add(p);
		}
		return list;
	}

	/** The order reviews of a product (field pid a group buy, couponid a coupon or event), newest first. */
	static List<JSONObject> ofProduct(String field, int id) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject rv : reviews()) {
			if (rv.getIntValue("type") == 2 && rv.getIntValue(field) == id) {
				out.add(0, rv);
			}
		}
		return out;
	}

	/** A detail's commentlist: the count and the newest three; no list when there are none (the detail says 暂无评价). */
	static JSONObject newest(List<JSONObject> list) {
		JSONObject c = new JSONObject(true);
		c.put("total", list.size());
		if (!list.isEmpty()) {
			c.put("list", new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(3, list.size())))));
		}
		return c;
	}

	/** A page of the reviews with their count and average score. */
	static JSONObject summary(List<JSONObject> list, Req r) {
		JSONObject d = Reply.page(list, r);
		double sum = 0;
		for (JSONObject rv : list) {
			sum += rv.getDoubleValue("score");
		}
		d.put("avgscore", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
		return Reply.ok(d);
	}
}
