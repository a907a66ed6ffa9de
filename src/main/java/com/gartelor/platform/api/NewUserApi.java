/*
 * Builds and sends the HTTP requests for user accounts, third-party and quick login, password
 * recovery, the user center, the security center, bank cards, cash withdrawal, vouchers, comments,
 * and phone and fuel-card recharge. Each method puts its fields into a fresh RequestParams, passes
 * one of the path constants through getFullPath, and hands the result to the inherited client as a
 * GET or a POST, with theHandler receiving whatever response comes back. The state the methods
 * share is read at call time from outside the class: the city id comes from the AreaManager
 * singleton, and for signed-in calls the userid and user_token come from the GartelorApplication
 * instance. A few methods send a RequestParams that the caller has already built. The class itself
 * never checks whether earlier steps of a flow have run, so every call goes out as given.
 */
package com.gartelor.platform.api;

import android.util.Log;

import com.gartelor.controller.GartelorApplication;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.task.AreaManager;

public class NewUserApi extends BaseApi {

	/**
	 * These paths are relative. Each request method passes one through getFullPath before handing
	 * it to the client, so editing a constant changes the target of every method that reads it.
	 */
	private final static String url_sendsmwcode = "/oauth/sendsmwcode"; //第三方登录手机短信验证码
	private final static String url_oauthlogin = "/oauth/oauthlogin"; //第三方登录接口
	private final static String url_bingOauth = "/oauth/bingOauth"; //第三方登录绑定账号
	private final static String url_regbingOauth = "/oauth/regbingOauth"; //第三方登录注册接口
	private final static String url_quickCode = "/passport/quickCode"; //快捷登录获取短信验证码
	private final static String url_quickLogin = "/passport/quickLogin"; //快捷登录接口
	private final static String url_login = "/passport/login"; //登录信息校验
	private final static String url_register = "/passport/register"; //会员注册
	private final static String url_sendsmscode = "/passport/sendsmscode"; //注册发送验证码
	private final static String url_findpasswd = "/passport/findpasswd"; //找回密码
	private final static String url_sendforgetcode = "/passport/sendforgetcode";//找回密码发送验证码
	private final static String url_baseinfo = "/passport/baseinfo";//找回密码用户基本信息
	private final static String url_sendCode = "/passport/sendCode";//找回密码选择方式发送验证码
	private final static String url_checkcode = "/passport/checkcode";//校验验证码
	private final static String url_confirmPasswd = "/passport/confirmPasswd";//设置新密码
	private final static String url_index = "/usercenter/index";//个人中心首页
	private final static String url_mywallet = "/usercenter/mywallet";//我的钱包
	private final static String url_wallectlist = "/usercenter/wallectlist";//流水记录
	private final static String url_vipcard = "/usercenter/vipcard";//会员卡列表
	private final static String url_vipcardshow = "/usercenter/vipcardshow";//会员卡展示
	private final static String url_ticket = "/usercenter/ticket";//券列表
	private final static String url_ticketinfo = "/usercenter/ticketinfo";//券详细信息
	private final static String url_orderlist = "/usercenter/orderlist";//订单列表
	private final static String url_myintegral = "/usercenter/myintegral";//我的积分
	private final static String url_myreview = "/review/myreview";//我的点评
	private final static String url_accountmanager = "/usercenter/accountmanager";//账户管理
	private final static String url_cancleorder = "/usercenter/cancleorder";//取消订单
	private final static String url_obtaincard = "/shopcard/obtaincard";//获取会员卡
	private final static String url_mygrouponreview = "/review/mygrouponreview";//我的团点
	private final static String url_couponlist = "/usercenter/couponlist";//优惠券列表
	/**
	 * Only coupondetail reads this constant, and it posts an orderid here.
	 */
	private final static String url_coupondetail= "/usercenter/orderdetail";//优惠券详情
	private final static String url_safe= "/safe/safe";//绑定信息首页
	private final static String url_unbandcard= "/card/unbandcard";//解绑定银行卡
	//安全中心
	private final static String url_smscode= "/safe/smscode";//发送查验现有手机验证码
	private final static String url_bingingmobile= "/safe/bingingmobile";//绑定新手机,接收短信验证码
	private final static String url_smsbingingcode= "/safe/smsbingingcode";//新手机接收短信验证码
	private final static String url_checkmobile= "/safe/checkmobile";//校验新验证码
	private final static String url_mobilesuccess= "/safe/mobilesuccess";//新手机绑定成功提交设置支付密码成功接口（邮件进入）
	private final static String url_uppaypwd= "/safe/uppaypwd";//修改支付密码
	private final static String url_semspaycode= "/safe/semspaycode";//设置支付密码，发送短信
	private final static String url_setpaypwd= "/safe/setpaypwd";//设置支付密码成功接口
	private final static String url_gorecharge= "/card/gorecharge";//页面地址生成绑定地址
	private final static String url_getCardlist= "/card/getCardlist";//获取已绑定银行卡列表
	private final static String url_bangway= "/card/bangway";//页面地址获取绑定渠道
	private final static String url_bangapply= "/card/bangapply";//支付宝获取地址
	private final static String url_cardverify= "/card/cardverify";//验证卡号
	private final static String url_checkCard= "/card/checkCard";//接下来
	private final static String url_cashlist= "/cash/cashlist";//提现主页
	private final static String url_apply= "/cash/apply";//申请提现
	private final static String url_cashconfirm= "/cash/cashconfirm";//提现确认页面
	private final static String url_pwdconfirm= "/cash/pwdconfirm";//输入正确的支付密码
	private final static String url_cashinfo= "/cash/cashinfo";//提现详情
	private final static String url_cashlogs= "/cash/cashlogs";//提现记录
	private final static String url_sendEmailcode= "/safe/sendEmailcode";//绑定邮箱前发送邮件
	private final static String url_bingEmail= "/safe/bingEmail";//绑定邮箱成功后的验证码提交
	private final static String url_changePassword= "/safe/changePassword";//修改登录密码
	private final static String url_sendEmailVerifycode= "/safe/sendEmailVerifycode";//修改支付密码前的发送邮件
	private final static String url_changePaypasswd= "/safe/changePaypasswd";//修改支付密码
	private final static String url_changepasswd= "/safe/changepasswd";//修改登录密码（短信验证）
	private final static String url_bingPayspasswd= "/safe/bingPayspasswd";//设置支付密码
	private final static String url_changEmail= "/safe/changEmail";//修改邮箱的最后一步
	private final static String url_commentlist= "/comment/commentlist";//点评列表
	private final static String url_delcomment= "/comment/delcomment";//删除惠点评
	private final static String url_delnocomment= "/comment/delnocomment";//删除点评
	private static String url_addordercomment= "/comment/addordercomment";//加落单点评
	private static String url_addshopcomment= "/comment/addshopcomment";//加店点评
	private static String url_addeditcomment= "/comment/addeditcomment";//加修改点评
	private final static String url_editcomment= "/comment/editcomment";//修改点评
	private final static String url_checkPhonecharge= "/conservice/checkPhonecharge";//位置地址验证手机诶短信获取地址
	private final static String url_getphoneconfig= "/conservice/getphoneconfig";//手机充值配置信息
	private final static String url_checkmobileinfo= "/conservice/checkmobileinfo";//手机充值确认页面信息
	private final static String url_phoneconfirm= "/shoppingcart/phoneconfirm";//手机充值确认页面信息
	private final static String url_savephoneorder= "/order/savephoneorder";//生成手机订单页面
	/**
	 * Holds the same path as url_userorderdetail, so mobileorderdetail and userorderdetail reach
	 * one endpoint, each by GET with an orderid.
	 */
	private final static String url_mobileorderdetail= "/userorder/detail";//手机订单详情页面
	private final static String url_conservice= "/conservice/index";
	private final static String url_chargeinfo= "/conservice/chargeinfo";//手机充值滚动公告
	private final static String url_gashelp= "/explain/gashelp";//加油帮助说明页面
	private final static String url_userorderlist= "/userorder/orderlist";//用户订单列表
	private final static String url_userorderdetail= "/userorder/detail";//用户订单详情页面
	private final static String url_refundinfo= "/userorder/refundinfo";//申请退款页面地址
	private final static String url_refundapply= "/userorder/refundapply";//申请退款申请提交
	private final static String url_refunddetail= "/userorder/refunddetail";//退款详细信息
	private final static String url_cancelrefund= "/userorder/cancelrefund";//退款取消
	private final static String url_useqilong= "/version/useqilong";//使用期限
	/**
	 * Only checkupdates reads this, and it sends just the three common fields by GET.
	 */
	private static String CHECK_UPDATES_URL = "/version/platfromAndroid";//版本检测地址
	private final static String url_userVouchers= "/vouchers/userVouchers";//代金券页面
	private final static String url_getvouchers= "/vouchers/getvouchers";//获取代金券接口
	private final static String url_userhistoryvouchers= "/vouchers/userhistoryvouchers";//历史代金券页面
	private final static String url_adduservouchers= "/vouchers/adduservouchers";//绑定代金券
	private final static String url_vouexplain= "/explain/vouexplain";//接收代金券说明
	private final static String url_merchantapp= "/explain/merchantapp";//商家申请
	private final static String url_delorder= "/userorder/delorder";//订单删除
	private final static String url_getpayconfig= "/conservice/getpayconfig";//支付配置信息
	private final static String url_gascardconfirm= "/shoppingcart/gascardconfirm";//加油确认页面信息
	private final static String url_savegascard= "/order/savegascard";//加油确认页面提交地址
	private final static String url_ticketcode= "/ticket/ticketcode";//优惠券二维码
	private final static String url_getinfo= "/persondata/getinfo";//个人信息
	private final static String url_saveuserinfo= "/persondata/saveuserinfo";//绑定个人信息地址
	/**
	 * Holds the same path as url_saveuserinfo. userimg posts params its caller has built, while
	 * saveuserinfo builds named fields itself.
	 */
	private final static String url_userimg= "/persondata/saveuserinfo";//绑定个人信息图像地址
	/**
	 * Not the same as url_checkcode. This /safe path is used by check, which sends the stored
	 * userid and user_token, while url_checkcode belongs to the account-based recovery steps that
	 * send no identity.
	 */
	private final static String url_check= "/safe/checkcode";//检查用户手机是否正确

	/**
	 * Returns true unconditionally, so this API answers the BaseApi hook the same way for every
	 * request it makes; what the base class does with that answer is decided there.
	 */
	@Override
	protected boolean needStoreCookie() {
		return true;
	}

	/**
	 * Each method here that builds its own params starts with the same three fields: the caller's
	 * api_token, the city id read from AreaManager at call time, and client_type fixed to android.
	 * No shared helper builds them, so a change to that set has to be made in every method. This
	 * one sends only the mobile number on top, by POST.
	 */
	public void sendsmwcode(String api_token, String mobile, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		client.post(getFullPath(url_sendsmwcode), params, theHandler);
		// The whole params object is appended to the logged path, so the mobile number is written
		// to the log under the tag linky.
		Log.i("linky", getFullPath(url_sendsmwcode) + params);
	}
	
	/**
	 * Sends the three third-party values (oauth_name, oauth_access_token, oauth_openid) exactly as
	 * received, by POST. No userid or user_token goes out, so it can run before any sign-in. The
	 * log line records only the path.
	 */
	public void oauthlogin(String api_token, String oauth_name, String oauth_access_token,
			String oauth_openid, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("oauth_name", oauth_name);
		params.put("oauth_access_token", oauth_access_token);
		params.put("oauth_openid", oauth_openid);
		client.post(getFullPath(url_oauthlogin), params, theHandler);
		Log.i("linky", getFullPath(url_oauthlogin));
	}
	
	/**
	 * Sends both the existing account credentials and the three oauth values in one POST, so the
	 * server gets everything it needs to link them in a single request. Only the path is logged,
	 * not the password or token.
	 */
	public void bingOauth(String api_token, String account, String password,String oauth_name,
			String oauth_access_token, String oauth_openid, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("account", account);
		params.put("password", password);
		params.put("oauth_name", oauth_name);
		params.put("oauth_access_token", oauth_access_token);
		params.put("oauth_openid", oauth_openid);
		client.post(getFullPath(url_bingOauth), params, theHandler);
		Log.i("linky", getFullPath(url_bingOauth));
	}
	
	/**
	 * Carries the widest field set of the login methods: mobile, verifyCode, nick, sex and
	 * password for a new account, plus the three oauth values. All are Strings and are put in
	 * unchanged. sex in particular is sent as whatever text the caller supplies.
	 */
	public void regbingOauth(String api_token, String mobile, String verifyCode,String nick,
			String sex, String password,String oauth_name,
			String oauth_access_token, String oauth_openid, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		params.put("nick", nick);
		params.put("sex", sex);
		params.put("password", password);
		params.put("oauth_name", oauth_name);
		params.put("oauth_access_token", oauth_access_token);
		params.put("oauth_openid", oauth_openid);
		client.post(getFullPath(url_regbingOauth), params, theHandler);
		Log.i("linky", getFullPath(url_regbingOauth));
	}
	
	/**
	 * Both passwd and apasswd are forwarded as given. This method does not compare them, so any
	 * mismatch can only be reported back through theHandler. The request is not logged.
	 */
	public void register(String api_token, String mobile, String passwd,
			 String apasswd, String verifycode, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		params.put("passwd", passwd);
		params.put("apasswd", apasswd);
		params.put("verifycode", verifycode);
		client.post(getFullPath(url_register), params, theHandler);
	}
	
	/**
	 * Sends the mobile number by POST with only the three common fields. Unlike sendsmwcode, it
	 * writes no log line.
	 */
	public void sendsmscode(String api_token, String mobile, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		client.post(getFullPath(url_sendsmscode), params, theHandler);
	}
	
	/**
	 * Sends account and passwd by POST, with no stored identity, since this call precedes having
	 * one. The log records only the path, so the password stays out of it.
	 */
	public void login(String api_token, String account, String passwd, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("account", account);
		params.put("passwd", passwd);
		client.post(getFullPath(url_login), params, theHandler);
		Log.i("linky", getFullPath(url_login));
	}
	
	/**
	 * Unlike the user-center methods below it, this takes userid and user_token as arguments
	 * instead of reading them from GartelorApplication. The caller therefore decides which
	 * identity the index request carries.
	 */
	public void index(String api_token,String userid, String user_token, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", userid);
		params.put("user_token", user_token);
		client.post(getFullPath(url_index), params, theHandler);
		Log.i("linky", getFullPath(url_index));
	}
	
	/**
	 * 我的钱包
	 * @param api_token
	 * @param theHandler
	 */
	public void mywallet(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// From here on, most methods read userid and user_token from the application object on
		// every call rather than caching them, so a value stored there after sign-in or sign-out
		// takes effect on the next request. The cast throws ClassCastException if getAppContext
		// does not return a GartelorApplication.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		// The wallet is fetched with GET, while the user-center requests before it use POST.
		client.get(getFullPath(url_mywallet), params, theHandler);
		Log.i("linky", getFullPath(url_mywallet));
	}
	
	/**
	 * 流水记录
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void wallectlist(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// The page number comes from the caller and the page size is fixed at 15. For example,
		// wallectlist(token, 3, h) sends page 3 and limit 15 by GET. Changing the size means
		// editing the literal here and in each other list method, since each one repeats it.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_wallectlist), params, theHandler);
	}
	
	/**
	 * 会员卡列表
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void vipcard(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Sends the membership-card list request by GET with the caller's page and the fixed limit
		// of 15, then logs the path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_vipcard), params, theHandler);
		Log.i("linky", getFullPath(url_vipcard));
	}

	/**
	 * 会员卡展示
	 * @param api_token
	 * @param mid
	 * @param theHandler
	 */
	public void vipcardshow(String api_token, int mid, GartelorJsonHttpResponseHandler theHandler){
		// mid is an int and is sent as-is together with the stored identity, by GET. The method
		// does not range-check it, so zero or a negative id reaches the server unchanged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mid", mid);
		client.get(getFullPath(url_vipcardshow), params, theHandler);
		Log.i("linky", getFullPath(url_vipcardshow));
	}
	
	/**
	 * 券列表
	 * @param api_token
	 * @param tickettype
	 * @param status
	 * @param page
	 * @param theHandler
	 */
	public void ticket(String api_token, int tickettype, int status, int page, GartelorJsonHttpResponseHandler theHandler){
		// tickettype and status are passed through as plain ints, with no mapping or validation
		// here. Their meaning is whatever the server assigns. Paging follows the same
		// page-plus-limit-15 pattern as the other lists.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		params.put("tickettype", tickettype);
		params.put("status", status);
		client.get(getFullPath(url_ticket), params, theHandler);
	}
	
	/**
	 * 券详情
	 * @param api_token
	 * @param ticketid
	 * @param theHandler
	 */
	public void ticketinfo(String api_token, int ticketid, GartelorJsonHttpResponseHandler theHandler){
		// Unlike the ticket list, the detail for a single ticket is requested with POST, carrying
		// the int ticketid next to the stored identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("ticketid", ticketid);
		client.post(getFullPath(url_ticketinfo), params, theHandler);
	}
	
	/**
	 * 订单列表
	 * @param api_token
	 * @param ordertype
	 * @param status
	 * @param page
	 * @param theHandler
	 */
	public void orderlist(String api_token, int ordertype, int status, int page, GartelorJsonHttpResponseHandler theHandler){
		// Same shape as ticket: ordertype and status ints plus page and limit 15, by GET. It
		// differs from userorderlist, which targets /userorder/orderlist and also sends a no
		// string.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		params.put("ordertype", ordertype);
		params.put("status", status);
		client.get(getFullPath(url_orderlist), params, theHandler);
		Log.i("linky", getFullPath(url_orderlist));
	}
	
	/**
	 * 我的积分
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void myintegral(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Points list by GET with page and limit 15. Unlike most neighbouring list calls, it
		// writes no log line.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_myintegral), params, theHandler);
	}
	
	/**
	 * 我的点评
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void myreview(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Review list by GET, paged with the caller's page and limit 15. The path lives under
		// /review rather than /usercenter.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_myreview), params, theHandler);
		Log.i("linky", getFullPath(url_myreview));
	}
	
	/**
	 * 我的团点
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void mygrouponreview(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Same paging fields as myreview, sent to the other /review path by GET, without a log
		// line.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_mygrouponreview), params, theHandler);
	}
	
	/**
	 * 账户管理
	 * @param params
	 * @param theHandler
	 */
	public void accountmanager(RequestParams params, GartelorJsonHttpResponseHandler theHandler){
		// Adds nothing to the caller's params: no api_token, city, client type or identity is put
		// here, so the caller must supply every field the endpoint needs. The full params are
		// appended to the log line.
		client.post(getFullPath(url_accountmanager), params, theHandler);
		Log.i("linky", getFullPath(url_accountmanager) + params);
	}
	
	/**
	 * 发送验证码
	 * @param api_token
	 * @param theHandler
	 */
	public void smscode(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Sends only the common fields and the stored identity by POST. No mobile number is
		// passed, so which number receives the code is not chosen by this method.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.post(getFullPath(url_smscode), params, theHandler);
	}
	
	/**
	 * 
	 * @param api_token
	 * @param passwd
	 * @param apasswd
	 * @param mobilecode
	 * @param theHandler
	 * 修改登录密码
	 */
	public void changepasswd(String api_token, String passwd,
			String apasswd, String mobilecode, GartelorJsonHttpResponseHandler theHandler){
		// Sends the new password twice (passwd, apasswd) with the SMS code mobilecode, by POST.
		// The two passwords are not compared here. Only the path is logged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("passwd", passwd);
		params.put("apasswd", apasswd);
		params.put("mobilecode", mobilecode);
		client.post(getFullPath(url_changepasswd), params, theHandler);
		Log.i("linky", getFullPath(url_changepasswd));
	}
	
	/**
	 * 
	 * @param api_token
	 * @param mobile
	 * @param theHandler
	 * 绑定新手机,接收短信验证码
	 */
	public void smsbingingcode(String api_token, String mobile, GartelorJsonHttpResponseHandler theHandler){
		// The mobile argument is the number to receive the code. It is sent under the key mobile
		// together with the stored identity, by POST.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mobile", mobile);
		client.post(getFullPath(url_smsbingingcode), params, theHandler);
	}
	
	/**
	 * 新手机绑定
	 * @param api_token
	 * @param newmobile
	 * @param mobilecode
	 * @param theHandler
	 */
	public void bingingmobile(String api_token, String newmobile, String mobilecode, GartelorJsonHttpResponseHandler theHandler){
		// The number goes out under the key newmobile here, not mobile as in smsbingingcode,
		// together with the mobilecode. Both are Strings passed through unchanged by POST.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("newmobile", newmobile);
		params.put("mobilecode", mobilecode);
		client.post(getFullPath(url_bingingmobile), params, theHandler);
	}
	
	/**
	 * 设置支付密码，发送短信验证码
	 * @param api_token
	 * @param mobile
	 * @param theHandler
	 */
	public void semspaycode(String api_token, String mobile, GartelorJsonHttpResponseHandler theHandler){
		// Posts the caller's mobile with the stored identity. It uses url_semspaycode, whose name
		// differs by one letter from the sms paths above, so take care when wiring new calls.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mobile", mobile);
		client.post(getFullPath(url_semspaycode), params, theHandler);
	}
	
	/**
	 * 新手机找回支付密码接收短信验证码
	 * @param api_token
	 * @param mobilecode
	 * @param theHandler
	 */
	public void checkmobile(String api_token, String mobilecode, GartelorJsonHttpResponseHandler theHandler){
		// Posts only mobilecode beyond the identity. No mobile number is included, so the code is
		// checked against whatever the server tied to this user.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mobilecode", mobilecode);
		client.post(getFullPath(url_checkmobile), params, theHandler);
	}
	
	/**
	 * 新增提交设置支付密码成功接口（邮件进入）
	 * @param api_token
	 * @param newmobile
	 * @param mobilecode
	 * @param vt
	 * @param no
	 * @param theHandler
	 */
	public void mobilesuccess(String api_token, String newmobile, String mobilecode, String vt, int no,
			GartelorJsonHttpResponseHandler theHandler){
		// Besides newmobile and mobilecode, it forwards vt as a String and no as an int, both
		// untouched. The method does not interpret either value.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("newmobile", newmobile);
		params.put("mobilecode", mobilecode);
		params.put("vt", vt);
		params.put("no", no);
		client.post(getFullPath(url_mobilesuccess), params, theHandler);
	}
	
	/**
	 * 修改支付密码
	 * @param api_token
	 * @param paypwd
	 * @param paypwdagein
	 * @param mobilecode
	 * @param theHandler
	 */
	public void uppaypwd(String api_token, String paypwd, String paypwdagein, String mobilecode,
			GartelorJsonHttpResponseHandler theHandler){
		// Sends exactly the same fields as setpaypwd (paypwd, paypwdagein, mobilecode) and differs
		// only in the path. A field change made to one does not carry over to the other.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("paypwd", paypwd);
		params.put("paypwdagein", paypwdagein);
		params.put("mobilecode", mobilecode);
		client.post(getFullPath(url_uppaypwd), params, theHandler);
	}
	
	/**
	 * 设置支付密码
	 * @param api_token
	 * @param paypwd
	 * @param paypwdagein
	 * @param mobilecode
	 * @param theHandler
	 */
	public void setpaypwd(String api_token, String paypwd, String paypwdagein, String mobilecode,
			GartelorJsonHttpResponseHandler theHandler){
		// Posts the payment password twice plus the SMS code. The two copies are not compared
		// here. Like uppaypwd, it writes no log line.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("paypwd", paypwd);
		params.put("paypwdagein", paypwdagein);
		params.put("mobilecode", mobilecode);
		client.post(getFullPath(url_setpaypwd), params, theHandler);
	}
	
	/**
	 * 取消订单
	 * @param api_token
	 * @param orderid
	 * @param theHandler
	 */
	public void cancleorder(String api_token, int orderid,
			GartelorJsonHttpResponseHandler theHandler){
		// Posts a single int orderid with the stored identity. Any outcome, including an unknown
		// or already-cancelled order, comes back only through theHandler.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		client.post(getFullPath(url_cancleorder), params, theHandler);
	}
	
	/**
	 * 找回密码
	 * @param api_token
	 * @param mobile
	 * @param mobilecode
	 * @param newpaswd
	 * @param newpaswdagain
	 * @param theHandler
	 */
	public void findpasswd(String api_token, String mobile, String mobilecode, String newpaswd, String newpaswdagain, 
			GartelorJsonHttpResponseHandler theHandler){
		// No userid or user_token is sent, so this recovery call works without a stored identity.
		// The mobile number, the code and the new password twice are posted as given.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		params.put("mobilecode", mobilecode);
		params.put("newpaswd", newpaswd);
		params.put("newpaswdagain", newpaswdagain);
		client.post(getFullPath(url_findpasswd), params, theHandler);
	}
	
	/**
	 * 找回密码发送短信
	 * @param api_token
	 * @param mobile
	 * @param theHandler
	 */
	public void sendforgetcode(String api_token, String mobile,
			GartelorJsonHttpResponseHandler theHandler){
		// Although part of password recovery, this adds the stored userid and user_token to the
		// mobile number. Whatever the application holds at that moment goes out, including values
		// left from an earlier session.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mobile", mobile);
		client.post(getFullPath(url_sendforgetcode), params, theHandler);
	}
	
	/**
	 * 获取会员卡
	 * @param api_token
	 * @param mid
	 * @param mobile
	 * @param truename
	 * @param theHandler
	 */
	public void obtaincard(String api_token, int mid, String mobile, String truename, GartelorJsonHttpResponseHandler theHandler){
		// The member-card request carries the int mid and the user's mobile and truename, posted
		// with the stored identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mid", mid);
		params.put("mobile", mobile);
		params.put("truename", truename);
		// promkey is always sent as 0. Callers cannot set it through this method.
		params.put("promkey", 0);
		client.post(getFullPath(url_obtaincard), params, theHandler);
	}
	
	/**
	 * 使用期限
	 * @param api_token
	 * @param theHandler
	 */
	public void useqilong(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Sends only the three common fields by POST. No identity is included, so the reply cannot
		// depend on the signed-in user.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		client.post(getFullPath(url_useqilong), params, theHandler);
	}
	
	/**
	 * 检测版本
	 * @param api_token
	 * @param theHandler
	 */
	public void checkupdates(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// The version check uses GET against CHECK_UPDATES_URL with just the common fields. Any
		// decision to update is left to theHandler.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		client.get(getFullPath(CHECK_UPDATES_URL), params, theHandler);
	}
	
	/**
	 * 
	 * @param api_token
	 * @param page
	 * @param theHandler
	 * 优惠券列表
	 */
	public void couponlist(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Coupon list by GET with page and limit 15, then the path is logged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_couponlist), params, theHandler);
		Log.i("linky", getFullPath(url_couponlist));
	}
	
	/**
	 * 优惠券详情
	 * @param api_token
	 * @param orderid
	 * @param theHandler
	 */
	public void coupondetail(String api_token, int orderid, GartelorJsonHttpResponseHandler theHandler){
		// Posts an int orderid to url_coupondetail, whose path is /usercenter/orderdetail. The
		// coupon detail is therefore looked up through an order id.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		client.post(getFullPath(url_coupondetail), params, theHandler);
		Log.i("linky", getFullPath(url_coupondetail));
	}
	
	/**
	 * 安全中心
	 * @param api_token
	 * @param theHandler
	 */
	public void safe(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Posts only the common fields and the stored identity. The security-center summary is
		// keyed entirely on that identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.post(getFullPath(url_safe), params, theHandler);
	}
	
	/**
	 * 评论列表
	 * @param api_token
	 * @param userid
	 * @param type
	 * @param page
	 * @param theHandler
	 */
	public void commentlist(String api_token, String userid, int type, int page, GartelorJsonHttpResponseHandler theHandler) {
		// userid comes from the caller rather than from the application, and no user_token is
		// sent, so comments of any user id the caller passes can be listed. type and page are
		// ints, the limit is 15, and the params are logged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", userid);
		params.put("type", type);
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_commentlist),params,theHandler);
		Log.i("linky", getFullPath(url_commentlist) + params);
	}
	/**
	 * 删除惠点评
	 * @param api_token
	 * @param id
	 * @param shopid
	 * @param theHandler
	 */
	public void delcomment(String api_token, int id, int shopid, GartelorJsonHttpResponseHandler theHandler) {
		// Deletion is sent by GET, with the stored userid but no user_token, plus the comment id
		// and shopid as ints. The full params are logged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("id", id);
		params.put("shopid", shopid);
		client.get(getFullPath(url_delcomment),params,theHandler);
		Log.i("linky", getFullPath(url_delcomment) + params);
	}
	/**
	 * 删除点评
	 * @param api_token
	 * @param logid
	 * @param theHandler
	 */
	public void delnocomment(String api_token, int logid, GartelorJsonHttpResponseHandler theHandler) {
		// Unlike delcomment, this deletion carries both userid and user_token and identifies the
		// entry by an int logid, still by GET.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("logid", logid);
		client.get(getFullPath(url_delnocomment),params,theHandler);
		Log.i("linky", getFullPath(url_delnocomment));
	}
	/**
	 * 加店点评
	 * @param params
	 * @param theHandler
	 */
	public void addshopcomment(RequestParams params, GartelorJsonHttpResponseHandler theHandler) {
		// The caller builds every field, as in accountmanager. The request is posted to the
		// shop-comment path and logged with its params.
		client.post(getFullPath(url_addshopcomment),params,theHandler);
		Log.i("linky", getFullPath(url_addshopcomment) + params);
	}
	/**
	 * 落单点评
	 * @param params
	 * @param theHandler
	 */
	public void addordercomment(RequestParams params, GartelorJsonHttpResponseHandler theHandler) {
		// The same caller-built pattern, posted to the order-comment path. Unlike the two
		// neighbouring add methods, it is not logged.
		client.post(getFullPath(url_addordercomment), params, theHandler);
	}
	/**
	 * 加新修改点评点评
	 * @param params
	 * @param theHandler
	 */
	public void addeditcomment(RequestParams params, GartelorJsonHttpResponseHandler theHandler) {
		// Posts caller-built params to the add-edit path and logs them. Any common fields must
		// already be in params.
		client.post(getFullPath(url_addeditcomment),params,theHandler);
		Log.i("linky", getFullPath(url_addeditcomment) + params);
	}
	/**
	 * 修改点评
	 * @param api_token
	 * @param id
	 * @param type
	 * @param theHandler
	 */
	public void editcomment(String api_token,String id, String type, GartelorJsonHttpResponseHandler theHandler) {
		// Fetches a comment for editing by GET. id and type are Strings here, unlike the int ids
		// of the delete methods, and only userid is sent, without user_token.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("id", id);
		params.put("type", type);
		client.get(getFullPath(url_editcomment),params,theHandler);
		Log.i("linky", getFullPath(url_editcomment) + params);
	}
	/**
	 * 手机充值，发送验证短信验证码获取地址
	 * @param api_token
	 * @param type
	 * @param no
	 * @param theHandler
	 */
	public void conservice(String api_token, int type, String no,GartelorJsonHttpResponseHandler theHandler) {
		// GET to /conservice/index with an int type and a String no beside the stored identity.
		// Both values are forwarded without checks.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("type", type);
		params.put("no", no);
		client.get(getFullPath(url_conservice),params,theHandler);
		Log.i("linky", getFullPath(url_conservice));
	}
	/**
	 * 加油帮助界面
	 * @param api_token
	 * @param theHandler
	 */
	public void gashelp(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Fetches the fuel help content by GET with just the common fields and the stored
		// identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_gashelp), params,theHandler);
		Log.i("linky", getFullPath(url_gashelp));
	}
	
	/**
	 * 用户订单列表
	 * @param api_token
	 * @param ordertype
	 * @param status
	 * @param page
	 * @param no
	 * @param theHandler
	 */
	public void userorderlist(String api_token, int ordertype, int status, int page, String no, 
			GartelorJsonHttpResponseHandler theHandler){
		// Like orderlist, but against /userorder/orderlist and with an extra String no. For
		// example, page 1, ordertype 2, status 0 sends those three ints with limit 15 and the
		// given no, by GET.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		params.put("ordertype", ordertype);
		params.put("status", status);
		params.put("no", no);
		client.get(getFullPath(url_userorderlist),params,theHandler);
		Log.i("linky", getFullPath(url_userorderlist));
	}
	
	/**
	 * 用户订单详情
	 * @param api_token
	 * @param orderid
	 * @param theHandler
	 */
	public void userorderdetail(String api_token, int orderid,
			GartelorJsonHttpResponseHandler theHandler){
		// Order detail by GET with an int orderid. It shares its path with mobileorderdetail, so
		// both read from the same endpoint.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		client.get(getFullPath(url_userorderdetail), params,theHandler);
		Log.i("linky", getFullPath(url_userorderdetail));
	}
	
	/**
	 * 申请退款
	 * @param api_token
	 * @param orderid
	 * @param theHandler
	 */
	public void refundinfo(String api_token, int orderid,
			GartelorJsonHttpResponseHandler theHandler){
		// Despite the refund-application Javadoc, this only fetches by GET. The actual application
		// is posted by refundapply.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		client.get(getFullPath(url_refundinfo), params,theHandler);
		Log.i("linky", getFullPath(url_refundinfo));
	}
	
	/**
	 * 申请退款
	 * @param api_token
	 * @param orderid
	 * @param ticketid
	 * @param reasonid
	 * @param reason
	 * @param theHandler
	 */
	public void refundapply(String api_token, int orderid, String ticketid, String reasonid, String reason,
			GartelorJsonHttpResponseHandler theHandler){
		// Posts the refund request. orderid is an int, while ticketid, reasonid and reason are
		// Strings passed unchanged, so an empty or null reason reaches RequestParams as given.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("ticketid", ticketid);
		params.put("reasonid", reasonid);
		params.put("reason", reason);
		client.post(getFullPath(url_refundapply), params,theHandler);
		Log.i("linky", getFullPath(url_refundapply));
	}
	
	/**
	 * 退款详细信息
	 * @param api_token
	 * @param orderid
	 * @param ticketid
	 * @param theHandler
	 */
	public void refunddetail(String api_token, int orderid, String ticketid, GartelorJsonHttpResponseHandler theHandler){
		// Refund detail by GET, keyed by the int orderid and the String ticketid together.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("ticketid", ticketid);
		client.get(getFullPath(url_refunddetail), params,theHandler);
		Log.i("linky", getFullPath(url_refunddetail));
	}
	
	/**
	 * 取消退款
	 * @param api_token
	 * @param refundid
	 * @param theHandler
	 */
	public void cancelrefund(String api_token, String refundid, GartelorJsonHttpResponseHandler theHandler){
		// Cancelling a refund is sent by GET, and the refund is identified by the String refundid
		// alone.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("refundid", refundid);
		client.get(getFullPath(url_cancelrefund), params,theHandler);
		Log.i("linky", getFullPath(url_cancelrefund));
	}
	
	/**
	 * 代金券页面地址
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void userVouchers(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Current vouchers by GET with page and limit 15.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_userVouchers), params,theHandler);
		Log.i("linky", getFullPath(url_userVouchers));
	}
	
	/**
	 * 获取代金券
	 * @param api_token
	 * @param ptype
	 * @param pid
	 * @param shopid
	 * @param paychannel
	 * @param theHandler
	 */
	public void getvouchers(String api_token, String ptype, String pid, String shopid, String paychannel, GartelorJsonHttpResponseHandler theHandler){
		// Looks up usable vouchers by GET for the product and payment context: ptype, pid, shopid
		// and paychannel are all Strings passed unchanged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("ptype", ptype);
		params.put("pid", pid);
		params.put("shopid", shopid);
		params.put("paychannel", paychannel);
		client.get(getFullPath(url_getvouchers), params,theHandler);
		Log.i("linky", getFullPath(url_getvouchers));
	}
	
	/**
	 * 获取历史代金券
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void userhistoryvouchers(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Past vouchers by GET with the same page-plus-limit-15 paging as userVouchers, against
		// the history path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", 15);
		client.get(getFullPath(url_userhistoryvouchers), params,theHandler);
		Log.i("linky", getFullPath(url_userhistoryvouchers));
	}
	
	/**
	 * 绑定代金券
	 * @param api_token
	 * @param pwd
	 * @param theHandler
	 */
	public void adduservouchers(String api_token, String pwd, GartelorJsonHttpResponseHandler theHandler){
		// Posts a voucher's pwd to bind it to the stored user. Only the path is logged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("pwd", pwd);
		client.post(getFullPath(url_adduservouchers), params,theHandler);
		Log.i("linky", getFullPath(url_adduservouchers));
	}
	
	/**
	 * 接收代金券页面说明
	 * @param api_token
	 * @param theHandler
	 */
	public void vouexplain(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Fetches the voucher explanation by GET with just the common fields and the stored
		// identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_vouexplain), params,theHandler);
		Log.i("linky", getFullPath(url_vouexplain));
	}
	
	/**
	 * 商家申请
	 * @param api_token
	 * @param theHandler
	 */
	public void merchantapp(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Fetches the merchant-application content by GET with the common fields and the stored
		// identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_merchantapp), params,theHandler);
		Log.i("linky", getFullPath(url_merchantapp));
	}
	
	/**
	 * 
	 * @param api_token
	 * @param orderid
	 * @param theHandler
	 */
	public void delorder(String api_token, int orderid, GartelorJsonHttpResponseHandler theHandler){
		// Deletes an order by GET. orderid is put before the identity fields here, the reverse of
		// the other methods. The shown code does not reveal whether RequestParams keeps insertion
		// order.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("orderid", orderid);
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_delorder), params,theHandler);
		Log.i("linky", getFullPath(url_delorder));
	}
	
	/**
	 * 发送支付配置信息
	 * @param api_token
	 * @param id
	 * @param theHandler
	 */
	public void getpayconfig(String api_token, int id, GartelorJsonHttpResponseHandler theHandler){
		// Payment configuration by GET, keyed by an int id plus the stored identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("id", id);
		client.get(getFullPath(url_getpayconfig), params,theHandler);
		Log.i("linky", getFullPath(url_getpayconfig));
		
	}
	
	
	/**
	 * 加油确认页面信息
	 * @param api_token
	 * @param pid
	 * @param cardno
	 * @param money
	 * @param priceid
	 * @param theHandler
	 */
	public void gascardconfirm(String api_token, int pid, String cardno, String money, String priceid, GartelorJsonHttpResponseHandler theHandler){
		// pid is an int here, but savegascard takes pid as a String. A caller moving from the
		// confirm step to the save step must convert it. cardno, money and priceid are Strings in
		// both.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("pid", pid);
		params.put("cardno", cardno);
		params.put("money", money);
		params.put("priceid", priceid);
		client.get(getFullPath(url_gascardconfirm), params,theHandler);
		Log.i("linky", getFullPath(url_gascardconfirm));
	}
	
	/**
	 * 加油确认页面提交信息
	 * @param api_token
	 * @param pid
	 * @param cardno
	 * @param money
	 * @param priceid
	 * @param vouchersid
	 * @param theHandler
	 */
	public void savegascard(String api_token, String pid, String cardno, String money, String priceid, String vouchersid,
			GartelorJsonHttpResponseHandler theHandler){
		// Posts the fuel order with the fields of gascardconfirm plus vouchersid. money is sent as
		// text, so no numeric check or rounding happens here.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("pid", pid);
		params.put("cardno", cardno);
		params.put("money", money);
		params.put("priceid", priceid);
		params.put("vouchersid", vouchersid);
		client.post(getFullPath(url_savegascard), params,theHandler);
		Log.i("linky", getFullPath(url_savegascard));
	}
	
	/**
	 * 优惠券二维码
	 * @param api_token
	 * @param ticketid
	 * @param theHandler
	 */
	public void ticketcode(String api_token, String ticketid, GartelorJsonHttpResponseHandler theHandler){
		// ticketid is a String for the code image, while ticketinfo takes an int, so callers hold
		// the id in two forms. The request goes out by GET.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("ticketid", ticketid);
		client.get(getFullPath(url_ticketcode), params,theHandler);
		Log.i("linky", getFullPath(url_ticketcode));
	}
	
	/**
	 * 个人详细信息
	 * @param api_token
	 * @param no
	 * @param theHandler
	 */
	public void  getinfo(String api_token, String no,GartelorJsonHttpResponseHandler theHandler){
		// Personal details by GET with the caller's no next to the stored identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("no", no);
		client.get(getFullPath(url_getinfo), params,theHandler);
		Log.i("linky", getFullPath(url_getinfo));
	}
	
	/**
	 * 获取已绑定银行卡列表
	 * @param api_token
	 * @param theHandler
	 */
	public void getCardlist(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Bound bank-card list by GET, keyed only on the stored identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_getCardlist), params,theHandler);
		Log.i("linky", getFullPath(url_getCardlist));
	}
	
	
	/**
	 * 获取绑定渠道
	 * @param api_token
	 * @param theHandler
	 */
	public void bangway(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Binding channels by GET with no fields beyond the common ones and the identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_bangway), params,theHandler);
		Log.i("linky", getFullPath(url_bangway));
	}

	/**
	 * 支付宝获取地址
	 * @param api_token
	 * @param channel
	 * @param theHandler
	 */
	public void bangapply(String api_token, String channel, GartelorJsonHttpResponseHandler theHandler){
		// Sends the chosen channel string by GET. The Javadoc ties the reply to an address for one
		// provider, but nothing here restricts channel.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("channel", channel);
		client.get(getFullPath(url_bangapply), params,theHandler);
		Log.i("linky", getFullPath(url_bangapply));
	}
	
	/** 
	* 验证卡号
	* @param api_token
	* @param channel
	* @param cardno
	* @param truename
	* @param theHandler
	*/
	public void cardverify(String api_token, String channel, String cardno, String truename, GartelorJsonHttpResponseHandler theHandler){
		// cardverify, gorecharge and checkCard all send the same channel, cardno and truename.
		// They differ only in path and verb: this one uses GET, the other two POST.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("channel", channel);
		params.put("cardno", cardno);
		params.put("truename", truename);
		client.get(getFullPath(url_cardverify), params,theHandler);
		Log.i("linky", getFullPath(url_cardverify));
	}
	
	/**
	 * 页面跳转提交地址
	 * @param api_token
	 * @param channel
	 * @param cardno
	 * @param truename
	 * @param theHandler
	 */
	public void gorecharge(String api_token, String channel, String cardno, String truename, GartelorJsonHttpResponseHandler theHandler){
		// Posts channel, cardno and truename to the binding-address path. The card number is not
		// logged, since only the path is written.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("channel", channel);
		params.put("cardno", cardno);
		params.put("truename", truename);
		client.post(getFullPath(url_gorecharge), params,theHandler);
		Log.i("linky", getFullPath(url_gorecharge));
	}
	
	/**
	 * 点击接下来
	 * @param api_token
	 * @param channel
	 * @param cardno
	 * @param truename
	 * @param theHandler
	 */
	public void checkCard(String api_token, String channel, String cardno, String truename, GartelorJsonHttpResponseHandler theHandler){
		// Same three fields as cardverify, posted to url_checkCard. Choosing between these three
		// methods chooses the endpoint, not the payload.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("channel", channel);
		params.put("cardno", cardno);
		params.put("truename", truename);
		client.post(getFullPath(url_checkCard), params,theHandler);
		Log.i("linky", getFullPath(url_checkCard));
	}
	
	/**
	 *解绑定银行卡 
	 * @param api_token
	 * @param bandid
	 * @param paypwd
	 * @param theHandler
	 */
	public void unbandcard(String api_token, String bandid, String paypwd, GartelorJsonHttpResponseHandler theHandler){
		// Posts the bound-card id bandid with the payment password. Only the path is logged.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("bandid", bandid);
		params.put("paypwd", paypwd);
		client.post(getFullPath(url_unbandcard), params,theHandler);
		Log.i("linky", getFullPath(url_unbandcard));
	}
	
	/**
	 * 提现主页面
	 * @param api_token
	 * @param theHandler
	 */
	public void cashlist(String api_token, GartelorJsonHttpResponseHandler theHandler){
		// Withdrawal home by GET, keyed on the stored identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_cashlist), params,theHandler);
		Log.i("linky", getFullPath(url_cashlist));
	}
	
	/**
	 * 申请提现提交
	 * @param api_token
	 * @param bandid
	 * @param theHandler
	 */
	public void apply(String api_token, String bandid, GartelorJsonHttpResponseHandler theHandler){
		// Posts only the bandid for the withdrawal application. The amount is not part of this
		// step.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("bandid", bandid);
		client.post(getFullPath(url_apply), params,theHandler);
		Log.i("linky", getFullPath(url_apply));
	}
	
	/**
	 * 确认提现页面
	 * @param api_token
	 * @param bandid
	 * @param money
	 * @param theHandler
	 */
	public void cashconfirm(String api_token, String bandid, String money, GartelorJsonHttpResponseHandler theHandler){
		// Adds money as a String to the bandid, by POST. The amount is not parsed or validated in
		// this method.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("bandid", bandid);
		params.put("money", money);
		client.post(getFullPath(url_cashconfirm), params,theHandler);
		Log.i("linky", getFullPath(url_cashconfirm));
	}
	
	/**
	 * 提现页面验证密码是否正确
	 * @param api_token
	 * @param bandid
	 * @param money
	 * @param paypwd
	 * @param theHandler
	 */
	public void pwdconfirm(String api_token, String bandid, String money, String paypwd, GartelorJsonHttpResponseHandler theHandler){
		// The last withdrawal step repeats bandid and money and adds paypwd, all posted together,
		// so each request stands on its own rather than relying on an earlier call.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("bandid", bandid);
		params.put("money", money);
		params.put("paypwd", paypwd);
		client.post(getFullPath(url_pwdconfirm), params,theHandler);
		Log.i("linky", getFullPath(url_pwdconfirm));
	}
	
	/**
	 * 提现详情
	 * @param api_token
	 * @param bandid
	 * @param theHandler
	 */
	public void cashinfo(String api_token, String bandid, GartelorJsonHttpResponseHandler theHandler){
		// Withdrawal detail by GET with the bandid as a String.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("bandid", bandid);
		client.get(getFullPath(url_cashinfo), params,theHandler);
		Log.i("linky", getFullPath(url_cashinfo));
	}
	
	/**
	 * 提现历史纪录
	 * @param api_token
	 * @param page
	 * @param theHandler
	 */
	public void cashlogs(String api_token, int page, GartelorJsonHttpResponseHandler theHandler){
		// Paged like the other lists, except that limit is put as the String "15" instead of the
		// int 15.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("page", page);
		params.put("limit", "15");
		client.get(getFullPath(url_cashlogs), params,theHandler);
		Log.i("linky", getFullPath(url_cashlogs));
	}
	
	/**
	 * 快捷登录获取短信
	 * @param api_token
	 * @param mobile
	 * @param theHandler
	 */
	public void quickCode(String api_token, String mobile, GartelorJsonHttpResponseHandler theHandler){
		// Requests a quick-login SMS code by GET with the mobile number. The params, including the
		// number, are appended to the log.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		client.get(getFullPath(url_quickCode), params,theHandler);
		Log.i("linky", getFullPath(url_quickCode)  + params);
	}
	
	/**
	 * 快捷登录
	 * @param api_token
	 * @param mobile
	 * @param code
	 * @param theHandler
	 */
	public void quickLogin(String api_token, String mobile, String code, GartelorJsonHttpResponseHandler theHandler){
		// Posts mobile and the SMS code. No stored identity is sent, since this call is how one is
		// obtained.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("mobile", mobile);
		params.put("code", code);
		client.post(getFullPath(url_quickLogin), params,theHandler);
		Log.i("linky", getFullPath(url_quickLogin));
	}
	
	/**
	 * 
	 * @param api_token
	 * @param account
	 * @param theHandler
	 * 找回密码用户拦截
	 */
	public void baseinfo(String api_token, String account,GartelorJsonHttpResponseHandler theHandler){
		// The first recovery step looks up an account by GET with no stored identity. The params
		// are logged with the path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("account", account);
		client.get(getFullPath(url_baseinfo), params,theHandler);
		Log.i("linky", getFullPath(url_baseinfo) + params);
	}
	
	/**
	 * Sends the account and the chosen way vt by GET. The same account and vt are passed again to
	 * checkcode and confirmPasswd, so the caller must keep them between steps.
	 */
	public void sendCode(String api_token, String account, String vt, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("account", account);
		params.put("vt", vt);
		client.get(getFullPath(url_sendCode), params,theHandler);
		Log.i("linky", getFullPath(url_sendCode) + params);
	}
	
	/**
	 * Posts account, vt and the entered code. The full params, code included, are appended to the
	 * log.
	 */
	public void checkcode(String api_token, String account, String vt, String code, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("account", account);
		params.put("vt", vt);
		params.put("code", code);
		client.post(getFullPath(url_checkcode), params,theHandler);
		Log.i("linky", getFullPath(url_checkcode) + params);
	}
	
	/**
	 * Posts the new password under pwd and its repeat under newpaswdagain, with the same account
	 * and vt as the earlier recovery steps. Nothing here checks that checkcode ran first.
	 */
	public void confirmPasswd(String api_token, String account, String vt, String pwd, String newpaswdagain, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("account", account);
		params.put("vt", vt);
		params.put("pwd", pwd);
		params.put("newpaswdagain", newpaswdagain);
		client.post(getFullPath(url_confirmPasswd), params,theHandler);
		Log.i("linky", getFullPath(url_confirmPasswd));
	}
	
	/**
	 * Posts only the common fields and the stored identity. No email address is passed, so the
	 * recipient is not chosen here.
	 */
	public void sendEmailVerifycode(String api_token, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.post(getFullPath(url_sendEmailVerifycode), params,theHandler);
		Log.i("linky", getFullPath(url_sendEmailVerifycode));
	}
	
	/**
	 * Fetches the recharge notice by GET with the common fields and the stored identity.
	 */
	public void chargeinfo(String api_token, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		client.get(getFullPath(url_chargeinfo), params,theHandler);
		Log.i("linky", getFullPath(url_chargeinfo));
	}
	
	/**
	 * Phone-recharge configuration by GET, keyed by an int pid.
	 */
	public void getphoneconfig(String api_token, int pid, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("pid", pid);
		client.get(getFullPath(url_getphoneconfig), params,theHandler);
		Log.i("linky", getFullPath(url_getphoneconfig));
	}
	
	/**
	 * Sends the target mobile by GET so the confirmation information can be fetched for that
	 * number.
	 */
	public void checkmobileinfo(String api_token, String mobile, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("mobile", mobile);
		client.get(getFullPath(url_checkmobileinfo), params,theHandler);
		Log.i("linky", getFullPath(url_checkmobileinfo));
	}
	
	/**
	 * Sends an int id and the mobile number by GET to url_checkPhonecharge.
	 */
	public void checkPhonecharge(String api_token, int id, String mobile, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("id", id);
		params.put("mobile", mobile);
		client.get(getFullPath(url_checkPhonecharge), params,theHandler);
		Log.i("linky", getFullPath(url_checkPhonecharge));
	}
	
	/**
	 * pid is an int here, as in gascardconfirm, while savephoneorder takes it as a String. The
	 * number is sent under phonenum, not mobile.
	 */
	public void phoneconfirm(String api_token, int pid, String phonenum, String priceid, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("pid", pid);
		params.put("phonenum", phonenum);
		params.put("priceid", priceid);
		client.get(getFullPath(url_phoneconfirm), params,theHandler);
		Log.i("linky", getFullPath(url_phoneconfirm));
	}
	
	/**
	 * Posts the phone order with pid, phonenum and priceid as Strings, plus vouchersid. Its field
	 * set mirrors savegascard, with phonenum in place of cardno and money.
	 */
	public void savephoneorder(String api_token, String pid, String phonenum, String priceid, String vouchersid, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("pid", pid);
		params.put("phonenum", phonenum);
		params.put("priceid", priceid);
		params.put("vouchersid", vouchersid);
		client.post(getFullPath(url_savephoneorder), params,theHandler);
		Log.i("linky", getFullPath(url_savephoneorder));
	}
	
	/**
	 * Shares its path and field set with userorderdetail. Both send an int orderid by GET.
	 */
	public void mobileorderdetail(String api_token, int orderid, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		client.get(getFullPath(url_mobileorderdetail), params,theHandler);
		Log.i("linky", getFullPath(url_mobileorderdetail));
	}
	
	/**
	 * Posts no, nickname, account and gender as Strings. Unlike most neighbours it writes no log
	 * line.
	 */
	public void saveuserinfo(String api_token, String no, String nickname, String account, String gender, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("no", no);
		params.put("nickname", nickname);
		params.put("account", account);
		params.put("gender", gender);
		client.post(getFullPath(url_saveuserinfo), params,theHandler);
	}
	
	/**
	 * Posts caller-built params to the same path as saveuserinfo. Every field, including the image
	 * data, must already be in params.
	 */
	public void userimg(RequestParams params, GartelorJsonHttpResponseHandler theHandler){
		client.post(getFullPath(url_userimg), params,theHandler);
	}
	
	/**
	 * 接收验证码
	 * @param api_token
	 * @param no
	 * @param vt
	 * @param code
	 * @param theHandler
	 */
	public void check(String api_token,String no,String vt, String code,GartelorJsonHttpResponseHandler theHandler) {
		// Posts no, vt and code with the stored identity to /safe/checkcode. It is the signed-in
		// counterpart of checkcode, which sends an account instead.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("no", no);
		params.put("vt", vt);
		params.put("code", code);
		client.post(getFullPath(url_check),params,theHandler);
		Log.i("linky", getFullPath(url_check));
	}
	
	/**
	 * Sends the email address by GET so a code can be mailed. The address is not checked for
	 * format here.
	 */
	public void sendEmailcode(String api_token,String email, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("email", email);
		client.get(getFullPath(url_sendEmailcode),params,theHandler);
		Log.i("linky", getFullPath(url_sendEmailcode));
	}
	
	/**
	 * Posts the same email together with the code the user received, along with the stored
	 * identity.
	 */
	public void bingEmail(String api_token,String email,String code, GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("email", email);
		params.put("code", code);
		client.post(getFullPath(url_bingEmail),params,theHandler);
		Log.i("linky", getFullPath(url_bingEmail));
	}
	
	/**
	 * Posts the new password twice and the old one as oldpasswd. No comparison happens here.
	 */
	public void changePassword(String api_token,String passwd, String apasswd, String oldpasswd,
			GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("passwd", passwd);
		params.put("apasswd", apasswd);
		params.put("oldpasswd", oldpasswd);
		client.post(getFullPath(url_changePassword),params,theHandler);
		Log.i("linky", getFullPath(url_changePassword));
	}
	
	/**
	 * Posts no with the new payment password twice and the old one as oldpwd, beside the stored
	 * identity.
	 */
	public void changePaypasswd(String api_token, String no, String paypwd, String paypwdagein, String oldpwd,
			GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("no", no);
		params.put("paypwd", paypwd);
		params.put("paypwdagein", paypwdagein);
		params.put("oldpwd", oldpwd);
		client.post(getFullPath(url_changePaypasswd),params,theHandler);
		Log.i("linky", getFullPath(url_changePaypasswd));
	}
	
	/**
	 * Posts no and vt with the payment password twice. There is no old password, unlike
	 * changePaypasswd, so this serves first-time setting.
	 */
	public void bingPayspasswd(String api_token, String no, String vt, String paypwd, String paypwdagein,
			GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("no", no);
		params.put("vt", vt);
		params.put("paypwd", paypwd);
		params.put("paypwdagein", paypwdagein);
		client.post(getFullPath(url_bingPayspasswd),params,theHandler);
		Log.i("linky", getFullPath(url_bingPayspasswd));
	}
	
	/**
	 * Posts newemail, code and vt. The code and vt come from earlier steps, which this method
	 * neither checks nor calls.
	 */
	public void changEmail(String api_token, String newemail, String code,String vt,
			GartelorJsonHttpResponseHandler theHandler) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("newemail", newemail);
		params.put("code", code);
		params.put("vt", vt);
		client.post(getFullPath(url_changEmail),params,theHandler);
		Log.i("linky", getFullPath(url_changEmail));
	}
}
