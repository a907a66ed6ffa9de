// Stub server standing in for the app's backend: routes of the Center area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * My center (index), the profile (getinfo, saveuserinfo with the avatar upload), points, the
 * security centre (safe, phone and email binding and change, login and pay password), the
 * merchant app, sharing the app and the version check with the apps' downloads (/apk/...).
 * Codes sent to a mobile or an email are kept in Db.smsCodes under that mobile or email.
 */
final class CenterRoutes {

	/** Uploaded avatars by their path (with query), served back by /persondata/avatar. */
	private static final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private static int avatarSeq;

	private CenterRoutes() {
	}

	static void register(StubServer s) {
		// MyCenterActivity: the logged-in panel (account, user name else mobile, goes to the wallet).
		s.on("/usercenter/index", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject d = new JSONObject(true);
			d.put("bighead", u.getString("avatar"));
			d.put("nickname", u.getString("nickname"));
			JSONObject level = new JSONObject(true);
			int lv = Math.max(0, Math.min(3, u.getIntValue("level")));
			level.put("LEVEL", lv);
			level.put("NAME", new String[] { "普通会员", "铜牌会员", "银牌会员", "金牌会员" }[lv]);
			d.put("level", level);
			d.put("account", empty(u.getString("username")) ? u.getString("mobile") : u.getString("username"));
			d.put("balance", String.format("%.2f", u.getDoubleValue("balance")));
			d.put("cardcount", String.valueOf(u.getJSONArray("vipcards") == null ? 0 : u.getJSONArray("vipcards").size()));
			int tickets = 0;
			for (JSONObject t : Db.tickets) {
				if (u.getString("userid").equals(t.getString("userid")) && t.getIntValue("status") == 0) {
					tickets++;
				}
			}
			d.put("tickettotal", String.valueOf(tickets));
			d.put("mobile", u.getString("mobile"));
			d.put("mobilestatus", mobilestatus(u));
			return Reply.ok(d);
		});

		// UserInfoActivity, AnquanActivity and the carts: an unbound email or mobile is "false";
		// account is what the user can be found by (user name, else mobile).
		s.on("/persondata/getinfo", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject d = new JSONObject(true);
			d.put("account", empty(u.getString("username")) ? u.getString("mobile") : u.getString("username"));
			d.put("isaccount", !u.getBooleanValue("accountchanged"));
			d.put("email", empty(u.getString("email")) ? "false" : u.getString("email"));
			d.put("mobile", empty(u.getString("mobile")) ? "false" : u.getString("mobile"));
			d.put("nickname", u.getString("nickname"));
			d.put("gender", u.getString("sex"));
			d.put("bighead", u.getString("avatar"));
			return Reply.ok(d);
		});

		// Nickname, sex, user name (once) or, as a file part, the avatar (UserInfoActivity.upload).
		s.on("/persondata/saveuserinfo", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			byte[] img = r.file("temp_photo.jpg");
			if (img != null) {
				String path = "/persondata/avatar?id=" + (++avatarSeq);
				avatars.put(path, img);
				u.put("avatar", s.url() + path);
				return Reply.code(100, "修改头像成功");
			}
			String nickname = r.p("nickname"), account = r.p("account"), gender = r.p("gender");
			if (!empty(nickname)) {
				if (nickname.length() < 2) {
					return Reply.fail("昵称不能少于2个字");
				}
				u.put("nickname", nickname);
			}
			if (!empty(gender)) {
				if (!gender.equals("0") && !gender.equals("1")) {
					return Reply.fail("性别不正确");
				}
				u.put("sex", Integer.parseInt(gender));
			}
			if (!empty(account)) {
				if (u.getBooleanValue("accountchanged")) {
					return Reply.fail("账号只能修改一次");
				}
				if (account.length() < 6) {
					return Reply.fail("账号不能少于6位");
				}
				for (JSONObject o : Db.users.values()) {
					if (o != u && account.equals(o.getString("username"))) {
						return Reply.fail("该账号已被使用");
					}
				}
				u.put("username", account);
				u.put("accountchanged", true);
			}
			return Reply.code(100, "修改成功");
		});

		s.on("/persondata/avatar", r -> avatars.get("/persondata/avatar?id=" + r.p("id")));

		// UserPointsActivity: the totals and one page of the user's points log.
		s.on("/usercenter/myintegral", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			List<JSONObject> logs = new ArrayList<JSONObject>();
			int gained = 0;
			for (Object o : Db.data("points")) {
				JSONObject p = (JSONObject) o;
				if (u.getString("userid").equals(p.getString("userid"))) {
					logs.add(p);
					if (p.getIntValue("ior") != 2) {
						gained += p.getIntValue("value");
					}
				}
			}
			logs.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
			JSONObject info = new JSONObject(true);
			info.put("points", String.valueOf(gained));
			info.put("currentpoint", u.getString("points"));
			JSONObject d = new JSONObject(true);
			d.put("userinfo", info);
			d.put("logs", Reply.page(logs, r));
			return Reply.ok(d);
		});

		// AnquanActivity: here an unbound email or mobile is "".
		s.on("/safe/safe", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject info = new JSONObject(true);
			info.put("email", u.getString("email"));
			info.put("mobile", u.getString("mobile"));
			info.put("emailstatus", empty(u.getString("email")) ? "0" : "3");
			info.put("mobilestatus", mobilestatus(u));
			JSONObject d = new JSONObject(true);
			d.put("paypassword", empty(u.getString("paypasswd")) ? "false" : "true");
			d.put("userInfo", info);
			return Reply.ok(d);
		});

		// A code to the user's own mobile (checked by /safe/checkcode or /safe/checkmobile).
		s.on("/safe/smscode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (empty(u.getString("mobile"))) {
				return Reply.fail("尚未绑定手机");
			}
			Db.sendSms(u.getString("mobile"));
			JSONObject o = Reply.code(100, "验证码已发送");
			o.put("ret", true);
			return o;
		});

		s.on("/safe/checkmobile", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (!takeCode(u.getString("mobile"), r.p("mobilecode"))) {
				return Reply.fail("验证码错误");
			}
			u.put("verified", "mobile");
			JSONObject o = Reply.code(100, "验证成功");
			o.put("ret", true);
			return o;
		});

		// A code to a new mobile, not bound to another user.
		s.on("/safe/smsbingingcode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String mobile = r.p("mobile");
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				return Reply.fail("请输入正确的手机号");
			}
			if (otherUserHas("mobile", mobile, u)) {
				return Reply.fail("该手机号已被绑定");
			}
			Db.sendSms(mobile);
			return Reply.code(100, "验证码已发送");
		});

		// BindingPhoneActivity: binds a mobile to a user without one.
		s.on("/safe/bingingmobile", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String mobile = r.p("newmobile");
			if (otherUserHas("mobile", mobile, u)) {
				return Reply.fail("该手机号已被绑定");
			}
			if (!takeCode(mobile, r.p("mobilecode"))) {
				return Reply.fail("验证码错误");
			}
			u.put("mobile", mobile);
			return Reply.code(100, "绑定成功");
		});

		// UserXiugaiActivity: the new mobile, after the user proved the old one (or the email).
		s.on("/safe/mobilesuccess", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (u.getString("verified") == null) {
				return Reply.fail("请先完成身份验证");
			}
			String mobile = r.p("newmobile");
			if (otherUserHas("mobile", mobile, u)) {
				return Reply.fail("该手机号已被绑定");
			}
			if (!takeCode(mobile, r.p("mobilecode"))) {
				return Reply.fail("验证码错误");
			}
			u.put("mobile", mobile);
			u.remove("verified");
			return Reply.code(100, "修改手机号成功");
		});

		// A code to the user's own email.
		s.on("/safe/sendEmailVerifycode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (empty(u.getString("email"))) {
				return Reply.fail("尚未绑定邮箱");
			}
			Db.sendSms(u.getString("email"));
			return Reply.code(100, "验证码已发送到您的邮箱");
		});

		// A code to a new email.
		s.on("/safe/sendEmailcode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String email = r.p("email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return Reply.fail("请输入正确的邮箱");
			}
			if (otherUserHas("email", email, u)) {
				return Reply.fail("该邮箱已被绑定");
			}
			Db.sendSms(email);
			return Reply.code(100, "验证码已发送到您的邮箱");
		});

		// UserXiugaiActivity: the new email, after the user proved the mobile (or the old email).
		s.on("/safe/changEmail", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (u.getString("verified") == null) {
				return Reply.fail("请先完成身份验证");
			}
			String email = r.p("newemail");
			if (otherUserHas("email", email, u)) {
				return Reply.fail("该邮箱已被绑定");
			}
			if (!takeCode(email, r.p("code"))) {
				return Reply.fail("验证码错误");
			}
			u.put("email", email);
			u.remove("verified");
			return Reply.code(100, "修改邮箱成功");
		});

		// ChangePasswdActivity sends the passwords as typed; passwd is kept as MD5(MD5(plain)).
		s.on("/safe/changePassword", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String old = r.p("oldpasswd"), pwd = r.p("passwd");
			if (old == null || !Db.md5(Db.md5(old)).equals(u.getString("passwd"))) {
				return Reply.fail("原密码错误");
			}
			if (pwd == null || pwd.length() < 6) {
				return Reply.fail("密码不能少于6位");
			}
			if (!pwd.equals(r.p("apasswd"))) {
				return Reply.fail("两次密码不一致");
			}
			u.put("passwd", Db.md5(Db.md5(pwd)));
			Db.sessions.values().removeIf(id -> id.equals(u.getString("userid")));
			return Reply.code(100, "密码修改成功");
		});

		// ChangePayPasswdActivity sends the pay passwords as typed, as they are kept.
		s.on("/safe/changePaypasswd", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String pwd = r.p("paypwd");
			if (empty(u.getString("paypasswd"))) {
				return Reply.fail("尚未设置支付密码");
			}
			if (!u.getString("paypasswd").equals(r.p("oldpwd"))) {
				return Reply.fail("原支付密码错误");
			}
			if (pwd == null || !pwd.matches("\\d{6}")) {
				return Reply.fail("请输入6位数字密码");
			}
			if (!pwd.equals(r.p("paypwdagein"))) {
				return Reply.fail("两次密码不一致");
			}
			u.put("paypasswd", pwd);
			return Reply.code(100, "支付密码修改成功");
		});

		// HezuoActivity: where the merchant app is downloaded.
		s.on("/explain/merchantapp", r -> {
			JSONObject d = new JSONObject(true);
			d.put("downurl", s.url() + Db.find("apps", "name", "qilongshopbg").getString("url"));
			return Reply.ok(d);
		});

		// ShareGartelorActivity: the picture and the download link shared.
		s.on("/version/useqilong", r -> {
			JSONObject app = Db.find("apps", "name", "gartelor");
			JSONObject d = new JSONObject(true);
			d.put("image", app.getString("image"));
			d.put("download", s.url() + app.getString("url"));
			return Reply.ok(d);
		});

		// The newest version (VersionApi and SetUserActivity read it at data).
		s.on("/version/platfromAndroid", r -> {
			JSONObject v = (JSONObject) Db.data("version").getJSONObject(0).clone();
			v.put("fileurl", s.url() + v.getString("fileurl"));
			return Reply.ok(v);
		});

		for (Object o : Db.data("apps")) {
			JSONObject app = (JSONObject) o;
			s.on(app.getString("url"), r -> apk(app.getString("name")));
		}
	}

	/** "3" when a mobile is bound. */
	private static String mobilestatus(JSONObject u) {
		return empty(u.getString("mobile")) ? "0" : "3";
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean otherUserHas(String field, String value, JSONObject me) {
		for (JSONObject o : Db.users.values()) {
			if (o != me && value != null && value.equals(o.getString(field))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the code is the one last sent to that mobile or email; a right code is used up. */
	private static boolean takeCode(String to, String code) {
		String sent = to == null ? null : Db.smsCodes.get(to);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		Db.smsCodes.remove(to);
		return true;
	}

	/** A small package: a zip holding the app's name. */
	private static byte[] apk(String name) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bo);
		zip.putNextEntry(new ZipEntry("assets/app.txt"));
		zip.write(name.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bo.toByteArray();
	}
}
