// Stub server standing in for the app's backend: routes of the Account area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * Register, log in by password or SMS code, third-party sign-in (bindings kept on the user under
 * "oauth": oauth_name to openid), forgot password (baseinfo, sendCode, checkcode, confirmPasswd),
 * the logged-in user's code check and pay password (/safe/checkcode, /safe/bingPayspasswd), and the
 * two WeChat calls the app makes (its address is the setting gartelor.wechat.api).
 * Passwords are kept as LoginActivity sends them, md5(md5(plain)); screens that send the plain
 * password (register, regbingOauth, confirmPasswd, findpasswd) have it hashed that way here.
 */
final class AccountRoutes {

	private AccountRoutes() {
	}

	static void register(StubServer s) {
		// Area: account (register, login by password and SMS, third-party sign-in, forgot and reset password, logout).

		s.on("/passport/sendsmscode", r -> {
			String mobile = r.p("mobile");
			if (!isMobile(mobile)) {
				return Reply.fail("手机号格式不正确");
			}
			if (byMobile(mobile) != null) {
				return Reply.fail("该手机号已注册");
			}
			Db.sendSms(mobile);
			return Reply.code(100, "验证码已发送");
		});

		s.on("/passport/register", r -> {
			String mobile = r.p("mobile"), passwd = r.p("passwd");
			if (!isMobile(mobile)) {
				return Reply.fail("手机号格式不正确");
			}
			if (byMobile(mobile) != null) {
				return Reply.fail("该手机号已注册");
			}
			if (passwd == null || passwd.length() < 6) {
				return Reply.fail("密码不能少于6位");
			}
			if (!passwd.equals(r.p("apasswd"))) {
				return Reply.fail("两次密码不一致");
			}
			if (!takeCode(mobile, r.p("verifycode"))) {
				return Reply.fail("验证码错误");
			}
			newUser(mobile, passwd, mobile.substring(0, 3) + "****" + mobile.substring(7), "0");
			return Reply.code(100, "注册成功");
		});

		s.on("/passport/login", r -> {
			JSONObject u = byAccount(r.p("account"));
			if (u == null || !u.getString("passwd").equals(r.p("passwd"))) {
				return Reply.fail("账号或密码错误");
			}
			JSONObject o = Reply.ok(session(u));
			o.put("msg", "登录成功");
			return o;
		});

		s.on("/passport/quickCode", r -> {
			String mobile = r.p("mobile");
			if (!isMobile(mobile)) {
				return Reply.fail("手机号格式不正确");
			}
			if (byMobile(mobile) == null) {
				return Reply.fail("该手机号未注册");
			}
			Db.sendSms(mobile);
			return Reply.code(100, "验证码已发送");
		});

		// LoginMobileActivity reads the session at data.data.
		s.on("/passport/quickLogin", r -> {
			String mobile = r.p("mobile");
			JSONObject u = byMobile(mobile);
			if (u == null) {
				return Reply.fail("该手机号未注册");
			}
			if (!takeCode(mobile, r.p("code"))) {
				return Reply.fail("验证码错误");
			}
			JSONObject d = new JSONObject();
			d.put("data", session(u));
			JSONObject o = Reply.ok(d);
			o.put("msg", "登录成功");
			return o;
		});

		s.on("/oauth/sendsmwcode", r -> {
			String mobile = r.p("mobile");
			if (!isMobile(mobile)) {
				return Reply.fail("手机号格式不正确");
			}
			if (byMobile(mobile) != null) {
				return Reply.fail("该手机号已注册，请绑定已有账号");
			}
			Db.sendSms(mobile);
			return Reply.code(100, "验证码已发送");
		});

		// code 1: the account is bound to no user (the app then opens BindActivity).
		s.on("/oauth/oauthlogin", r -> {
			String name = r.p("oauth_name"), openid = r.p("oauth_openid");
			if (empty(name) || empty(openid) || empty(r.p("oauth_access_token"))) {
				return Reply.fail("授权失败");
			}
			JSONObject u = byOauth(name, openid);
			if (u == null) {
				return Reply.code(1, "请绑定账号");
			}
			JSONObject o = Reply.ok(session(u));
			o.put("msg", "登录成功");
			return o;
		});

		s.on("/oauth/bingOauth", r -> {
			String name = r.p("oauth_name"), openid = r.p("oauth_openid");
			if (empty(name) || empty(openid)) {
				return Reply.fail("授权失败");
			}
			JSONObject u = byAccount(r.p("account"));
			if (u == null || !u.getString("passwd").equals(r.p("password"))) {
				return Reply.fail("账号或密码错误");
			}
			JSONObject other = byOauth(name, openid);
			if (other != null && other != u) {
				return Reply.fail("该第三方账号已绑定其他用户");
			}
			oauth(u).put(name, openid);
			JSONObject o = Reply.ok(session(u));
			o.put("msg", "绑定成功");
			return o;
		});

		s.on("/oauth/regbingOauth", r -> {
			String name = r.p("oauth_name"), openid = r.p("oauth_openid");
			String mobile = r.p("mobile"), passwd = r.p("password");
			if (empty(name) || empty(openid)) {
				return Reply.fail("授权失败");
			}
			if (byOauth(name, openid) != null) {
				return Reply.fail("该第三方账号已绑定其他用户");
			}
			if (!isMobile(mobile)) {
				return Reply.fail("手机号格式不正确");
			}
			if (byMobile(mobile) != null) {
				return Reply.fail("该手机号已注册");
			}
			if (passwd == null || passwd.length() < 6) {
				return Reply.fail("密码不能少于6位");
			}
			if (!takeCode(mobile, r.p("verifyCode"))) {
				return Reply.fail("验证码错误");
			}
			JSONObject u = newUser(mobile, passwd, empty(r.p("nick")) ? mobile : r.p("nick"),
					empty(r.p("sex")) ? "0" : r.p("sex"));
			oauth(u).put(name, openid);
			JSONObject o = Reply.ok(session(u));
			o.put("msg", "注册成功");
			return o;
		});

		// YanzhengActivity offers the ways the user can be reached.
		s.on("/passport/baseinfo", r -> {
			JSONObject u = byAccount(r.p("account"));
			if (u == null) {
				return Reply.fail("账号不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("userid", u.getString("userid"));
			d.put("ismobile", !empty(u.getString("mobile")));
			d.put("mobile", u.getString("mobile"));
			d.put("isemail", !empty(u.getString("email")));
			d.put("email", u.getString("email"));
			JSONObject o = Reply.ok(d);
			o.put("msg", "验证通过");
			return o;
		});

		// vt "mobile" or "email": the code goes to (and is kept under) the user's mobile or email.
		s.on("/passport/sendCode", r -> {
			JSONObject u = byAccount(r.p("account"));
			if (u == null) {
				return Reply.fail("账号不存在");
			}
			String to = target(u, r.p("vt"));
			if (empty(to)) {
				return Reply.fail("未绑定" + ("email".equals(r.p("vt")) ? "邮箱" : "手机"));
			}
			Db.sendSms(to);
			return Reply.code(100, "验证码已发送");
		});

		s.on("/passport/checkcode", r -> {
			JSONObject u = byAccount(r.p("account"));
			if (u == null) {
				return Reply.fail("账号不存在");
			}
			if (!takeCode(target(u, r.p("vt")), r.p("code"))) {
				return Reply.fail("验证码错误");
			}
			u.put("verified", "passwd");
			return Reply.code(100, "验证成功");
		});

		s.on("/passport/confirmPasswd", r -> {
			JSONObject u = byAccount(r.p("account"));
			if (u == null) {
				return Reply.fail("账号不存在");
			}
			if (!"passwd".equals(u.getString("verified"))) {
				return Reply.fail("请先完成身份验证");
			}
			String pwd = r.p("pwd");
			if (pwd == null || pwd.length() < 6) {
				return Reply.fail("密码不能少于6位");
			}
			if (!pwd.equals(r.p("newpaswdagain"))) {
				return Reply.fail("两次密码不一致");
			}
			u.put("passwd", Db.md5(Db.md5(pwd)));
			u.remove("verified");
			return Reply.code(100, "密码修改成功");
		});

		s.on("/passport/sendforgetcode", r -> {
			String mobile = r.p("mobile");
			if (byMobile(mobile) == null) {
				return Reply.fail("该手机号未注册");
			}
			Db.sendSms(mobile);
			return Reply.code(100, "验证码已发送");
		});

		s.on("/passport/findpasswd", r -> {
			String mobile = r.p("mobile"), pwd = r.p("newpaswd");
			JSONObject u = byMobile(mobile);
			if (u == null) {
				return Reply.fail("该手机号未注册");
			}
			if (pwd == null || pwd.length() < 6) {
				return Reply.fail("密码不能少于6位");
			}
			if (!pwd.equals(r.p("newpaswdagain"))) {
				return Reply.fail("两次密码不一致");
			}
			if (!takeCode(mobile, r.p("mobilecode"))) {
				return Reply.fail("验证码错误");
			}
			u.put("passwd", Db.md5(Db.md5(pwd)));
			return Reply.code(100, "密码修改成功");
		});

		// The logged-in user's code (sent by /passport/sendCode to their own mobile or email).
		s.on("/safe/checkcode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (!takeCode(target(u, r.p("vt")), r.p("code"))) {
				return Reply.fail("验证码错误");
			}
			u.put("verified", "paypasswd");
			return Reply.code(100, "验证成功");
		});

		// vt "rpp" (find) or "spp" (set); needs /safe/checkcode first.
		s.on("/safe/bingPayspasswd", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (!"paypasswd".equals(u.getString("verified"))) {
				return Reply.fail("请先完成身份验证");
			}
			String pwd = r.p("paypwd");
			if (pwd == null || !pwd.matches("\\d{6}")) {
				return Reply.fail("请输入6位数字密码");
			}
			if (!pwd.equals(r.p("paypwdagein"))) {
				return Reply.fail("两次密码不一致");
			}
			u.put("paypasswd", pwd);
			u.remove("verified");
			return Reply.code(100, "支付密码设置成功");
		});

		// The portal's user agreement (setting gartelor.portal), opened by the register screens.
		s.on("/news/list/57", r -> "<html><head><meta charset=\"utf-8\"><title>用户注册协议</title></head>"
				+ "<body><h3>用户注册协议</h3><p>注册即表示您同意遵守本站的服务条款与隐私政策。</p></body></html>");

		// WeChat's own API (WeiXinLogin, RegOauthActivity): the code the WeChat stand-in answers a
		// sign-in with, "wxcode-" + openid, is exchanged for that openid and its access token.
		s.on("/sns/oauth2/access_token", r -> {
			String code = r.p("code");
			JSONObject o = new JSONObject(true);
			if (empty(code) || !code.startsWith("wxcode-") || code.length() == 7) {
				o.put("errcode", 40029);
				o.put("errmsg", "invalid code");
				return o;
			}
			String openid = code.substring(7);
			o.put("access_token", "token-" + openid);
			o.put("expires_in", 7200);
			o.put("openid", openid);
			o.put("scope", "snsapi_userinfo");
			return o;
		});

		s.on("/sns/userinfo", r -> {
			String openid = r.p("openid");
			JSONObject o = new JSONObject(true);
			if (empty(openid) || !("token-" + openid).equals(r.p("access_token"))) {
				o.put("errcode", 40001);
				o.put("errmsg", "invalid credential");
				return o;
			}
			o.put("openid", openid);
			o.put("nickname", "微信用户");
			o.put("sex", 1);
			return o;
		});
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	static JSONObject byMobile(String mobile) {
		if (empty(mobile)) {
			return null;
		}
		for (JSONObject u : Db.users.values()) {
			if (mobile.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	/** The user whose mobile, user name or email is the account. */
	static JSONObject byAccount(String account) {
		if (empty(account)) {
			return null;
		}
		for (JSONObject u : Db.users.values()) {
			if (account.equals(u.getString("mobile")) || account.equals(u.getString("username"))
					|| account.equals(u.getString("email"))) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject byOauth(String name, String openid) {
		for (JSONObject u : Db.users.values()) {
			JSONObject b = u.getJSONObject("oauth");
			if (b != null && openid.equals(b.getString(name))) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject oauth(JSONObject u) {
		JSONObject b = u.getJSONObject("oauth");
		if (b == null) {
			b = new JSONObject();
			u.put("oauth", b);
		}
		return b;
	}

	private static String target(JSONObject u, String vt) {
		return "email".equals(vt) ? u.getString("email") : u.getString("mobile");
	}

	/** Whether the code is the one last sent to that mobile (or email); a right code is used up. */
	private static boolean takeCode(String to, String code) {
		String sent = to == null ? null : Db.smsCodes.get(to);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		Db.smsCodes.remove(to);
		return true;
	}

	private static JSONObject newUser(String mobile, String plain, String nickname, String sex) {
		JSONObject u = new JSONObject(true);
		u.put("userid", String.valueOf(Db.userSeq.incrementAndGet()));
		u.put("mobile", mobile);
		u.put("passwd", Db.md5(Db.md5(plain)));
		u.put("nickname", nickname);
		u.put("username", "");
		u.put("sex", Integer.parseInt(sex));
		u.put("email", "");
		u.put("avatar", "");
		u.put("balance", 0.0);
		u.put("paypasswd", "");
		u.put("level", 1);
		u.put("points", 0);
		Db.users.put(u.getString("userid"), u);
		return u;
	}

	/** A new session: what the log-in screens keep (userid, user_token). */
	private static JSONObject session(JSONObject u) {
		JSONObject d = new JSONObject(true);
		d.put("userid", u.getString("userid"));
		d.put("user_token", Db.login(u));
		d.put("nickname", u.getString("nickname"));
		d.put("mobile", u.getString("mobile"));
		return d;
	}
}
