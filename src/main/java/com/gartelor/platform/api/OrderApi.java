/*
 * Builds and sends the shopping-cart, order and payment requests of the app, one public method per
 * server path held in the url_ constants. Each method fills a fresh RequestParams with the
 * caller's api_token and with values it reads itself: the city id from the AreaManager singleton,
 * the fixed client_type "android", and the user id and user token from the application object.
 * Coordinates come from AreaManager's static lon and lat fields, so each request carries whatever
 * those fields hold at the moment of the call. Every method returns void and hands the request to
 * the inherited client, so the outcome reaches the caller only through the
 * GartelorJsonHttpResponseHandler passed in.
 */
package com.gartelor.platform.api;

import android.util.Log;

import com.gartelor.controller.GartelorApplication;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.task.AreaManager;

/**
 * Besides its constant paths this class keeps no state. Each call builds its own parameter set, so
 * nothing passes from one call to the next on the client side except through AreaManager and the
 * application object.
 */
public class OrderApi extends BaseApi{
	
	/**
	 * url_add and url_addgoods hold the same path, so addgoods and add reach one endpoint. They
	 * differ only in the sum they send and in the type of attrid. Every path is relative and goes
	 * through getFullPath before use.
	 */
	private static final String url_add = "/shoppingcart/addgoods";
	private static final String url_addgoods = "/shoppingcart/addgoods";
	private static final String url_cartlist = "/shoppingcart/cartlist";
	private static final String url_delcart = "/shoppingcart/delcart";
	private static final String url_delgoods = "/shoppingcart/delgoods";
	/**
	 * The /order/ paths below create orders or return their details. The detail methods take
	 * orderid as an int.
	 */
	private static final String url_grouponinfo = "/order/grouponinfo";
	private static final String url_reduction = "/shoppingcart/reduction";
	private static final String url_savagrouponorder = "/order/savagrouponorder";
	private static final String url_grouponbuy = "/shoppingcart/grouponbuy";
	private static final String url_checkpwd = "/order/checkpwd";
	private static final String url_savefavorder = "/order/savefavorder";
	private static final String url_favorderinfo = "/order/favorderinfo";
	private static final String url_success = "/ticket/success";
	private static final String url_confirmfav = "/shoppingcart/confirmfav";
	private static final String url_buyfav = "/order/buyfav";
	private static final String url_couponinfo = "/order/couponinfo";
	private static final String url_savecouponorder = "/order/savecouponorder";
	/**
	 * The /pay/ methods take orderid as a String, while the /order/ detail methods take an int. A
	 * caller holding an int id from a detail call must convert it before paying.
	 */
	private static final String url_confirmPay = "/pay/confirmPay";
	private static final String url_subpay = "/pay/subpay";
	private static final String url_sendBankCode = "/pay/sendBankCode";
	private static final String url_toBindUnionpayFastCard = "/pay/toBindUnionpayFastCard";
	private static final String url_getcardtype = "/pay/getcardtype";
	private static final String url_checkcard = "/pay/checkcard";
	private static final String url_timecheck = "/pay/timecheck";
	private static final String url_gascardinfo = "/order/gascardinfo";
	private static final String url_couponconfirm = "/shoppingcart/couponconfirm";
	private static final String url_phonechargeinfo = "/order/phonechargeinfo";
	private static final String url_vouchersconfirm = "/shoppingcart/vouchersconfirm";
	private static final String url_savevouchers = "/order/savevouchers";
	private static final String url_vouchersinfo = "/order/vouchersinfo";	
	
	/**
	 * Overrides the BaseApi hook to return true for every request made through this class; what
	 * that flag does is decided in BaseApi.
	 */
	@Override
	protected boolean needStoreCookie() 
	{
		return true;
	}
	
	/**
	 * 加入购物车
	 * @param handler
	 */
	public void addgoods(String api_token,int favid,int shopid,int aid,String attrid,GartelorJsonHttpResponseHandler handler)
	{
		// Sends the fixed sum of 1, whatever the caller wants, and carries attrid as a String,
		// unlike add, which takes an int. Like the other cart calls, it uses GET.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		// The cast requires getAppContext() to return a GartelorApplication; any other Context makes
		// this line throw ClassCastException before any request is sent. The same holds wherever
		// userid or user_token is read below.
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("favid", favid);
		params.put("shopid", shopid);
		params.put("sum", 1);
		params.put("aid", aid);
		params.put("attrid", attrid);
		client.get(getFullPath(url_add), params, handler);
	}
	
	/**
	 * 加入购物车
	 * @param handler
	 */
	public void add(String api_token,int favid,int shopid,int sum,int aid,int attrid,GartelorJsonHttpResponseHandler handler)
	{
		// Same endpoint as addgoods, but the caller's sum is sent as given. For example, 3 goes
		// out as sum=3, where addgoods always sends 1.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("favid", favid);
		params.put("shopid", shopid);
		params.put("sum", sum);
		params.put("aid", aid);
		params.put("attrid", attrid);
		client.get(getFullPath(url_addgoods), params, handler);
		// Logs only the full URL, without any parameter values, after the request call returns.
		Log.i("linky", getFullPath(url_addgoods));
	}
	
	/**
	 * 减
	 * @param handler
	 */
	public void reduction(String api_token,int favid,int shopid,int aid,String attrid,GartelorJsonHttpResponseHandler handler)
	{
		// Mirrors addgoods against the reduction path, with the same five item fields and the same
		// fixed sum of 1.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("favid", favid);
		params.put("shopid", shopid);
		params.put("sum", 1);
		params.put("aid", aid);
		params.put("attrid", attrid);
		client.get(getFullPath(url_reduction), params, handler);
	}
	
	/**
	 * 购物车列表
	 * @param handler
	 */
	public void cartlist(String api_token,int shopid,GartelorJsonHttpResponseHandler handler)
	{
		// Sends only shopid and the user's identity, with no item fields. The listing therefore
		// covers a single shop per call.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("shopid", shopid);
		client.get(getFullPath(url_cartlist), params, handler);
		Log.i("linky", getFullPath(url_cartlist));
	}
	
	/**
	 * 删除购物车
	 * @param handler
	 */
	public void delcart(String api_token,int shopid,GartelorJsonHttpResponseHandler handler)
	{
		// Unlike every other cart call, this one adds no userid. The only caller identity sent is
		// the api_token, along with city and shopid.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("shopid", shopid);
		client.get(getFullPath(url_delcart), params, handler);
	}
	
	/**
	 * 删除购物车商品
	 * @param handler
	 */
	public void delgoods(String api_token,int favid,int shopid,int aid,String attrid,GartelorJsonHttpResponseHandler handler)
	{
		// Sends the same item key as addgoods and reduction (favid, shopid, aid, attrid) but no
		// sum. attrid is a String here, so values built for add's int attrid must be converted.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("favid", favid);
		params.put("shopid", shopid);
		params.put("aid", aid);
		params.put("attrid", attrid);
		client.get(getFullPath(url_delgoods), params, handler);
	}
	
	/**
	 * 生成团购订单信息
	 * @param handler
	 */
	public void savagrouponorder(String api_token,int pid,int priceid,int num,String vouchersid,GartelorJsonHttpResponseHandler handler)
	{
		// Order-creating and detail calls send user_token alongside userid. Of the cart calls,
		// delcart sends neither, and the rest send only userid.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("pid", pid);
		params.put("priceid", priceid);
		params.put("num", num);
		params.put("plat", "android");
		// The key is "long" but the value comes from AreaManager.lon. Both coordinates are static
		// reads, taken at this moment, with no check that a location was ever set.
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		// vouchersid is a String forwarded as given, while pid, priceid and num are ints the
		// caller supplies.
		params.put("vouchersid", vouchersid);
		
		// Order creation goes out as POST, unlike the GET used by the cart calls above.
		client.post(getFullPath(url_savagrouponorder), params, handler);
		Log.i("linky", getFullPath(url_savagrouponorder));
	}
	
	/**
	 * 团购订单详情
	 * @param handler
	 */
	public void grouponinfo(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Fetches one order by its int orderid. favorderinfo, couponinfo, gascardinfo,
		// phonechargeinfo and vouchersinfo send exactly this parameter set and differ only in
		// path: the user id and token, plat, both coordinates and the constant no of 2.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		// no is hard-coded to 2 in every detail call, and no method lets a caller change it.
		params.put("no", 2);
		client.post(getFullPath(url_grouponinfo), params, handler);
		Log.i("linky", getFullPath(url_grouponinfo));
	}
	
	/**
	 * 直接购买
	 * @param handler
	 */
	public void grouponbuy(String api_token,int pid,int priceid,GartelorJsonHttpResponseHandler handler)
	{
		// Fixes num at 1 and sends no user_token. savagrouponorder, by contrast, takes num from
		// the caller and sends both user values.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("pid", pid);
		params.put("priceid", priceid);
		params.put("num", 1);
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());

		client.post(getFullPath(url_grouponbuy), params, handler);
		Log.i("linky", getFullPath(url_grouponbuy));
	}
	
	/**
	 * 去支付--根据支付密码验证 检测用户的账号内付款密码是否正确
	 * @param handler
	 */
	public void checkpwd(String api_token,String payPwd,GartelorJsonHttpResponseHandler handler)
	{
		// The payment password is added under the key payPwd exactly as passed. This method does
		// not transform or check it before the POST.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("payPwd", payPwd);
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());

		client.post(getFullPath(url_checkpwd), params, handler);
		Log.i("linky", getFullPath(url_checkpwd));
	}
	
	/**
	 * 生成专柜订单页面
	 * @param handler
	 */
	public void savefavorder(String api_token,int shopid,String vouchersid,GartelorJsonHttpResponseHandler handler)
	{
		// Sends shopid but no item fields, unlike buyfav, which names a single item by favid,
		// activityid and attrid.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("shopid", shopid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("vouchersid", vouchersid);
		
		client.post(getFullPath(url_savefavorder), params, handler);
		Log.i("linky", getFullPath(url_savefavorder));
	}
	
	/**
	 * 专柜订单详情
	 * @param api_token
	 * @param orderid
	 * @param handler
	 */
	public void favorderinfo(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Same parameters and method as grouponinfo apart from the path. No log line follows the
		// request.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("no", 2);
		client.post(getFullPath(url_favorderinfo), params, handler);
	}
	
	/**
	 * 支付成功
	 * @param handler
	 */
	public void success(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Uses GET and sends the coordinates but neither plat nor no, unlike the detail calls.
		// orderid is taken as an int.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		
		client.get(getFullPath(url_success), params, handler);
	}
	
	/**
	 * 直接购买专柜
	 * @param handler
	 */
	public void confirmfav(String api_token,int shopid,int favid,int activityid,int attrid,int num,GartelorJsonHttpResponseHandler handler)
	{
		// Sends no user_token and no vouchersid. buyfav repeats the same five item fields (shopid,
		// favid, activityid, attrid, num) and adds both. attrid is an int here, while the cart
		// calls use a String.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("shopid", shopid);
		params.put("favid", favid);
		params.put("activityid", activityid);
		params.put("attrid", attrid);
		params.put("num", num);	//物品数量

		client.post(getFullPath(url_confirmfav), params, handler);
		Log.i("linky", getFullPath(url_confirmfav));
	}
	
	/**
	 * 确认购买专柜
	 * @param handler
	 */
	public void buyfav(String api_token,int shopid,int favid,int activityid,int attrid,int num,String vouchersid,GartelorJsonHttpResponseHandler handler)
	{
		// Takes the same item fields as confirmfav, so a caller moving from that call to this one
		// passes matching values plus the chosen vouchersid.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("shopid", shopid);
		params.put("favid", favid);
		params.put("activityid", activityid);
		params.put("attrid", attrid);
		params.put("num", num);	//购买商品数
		params.put("vouchersid", vouchersid);	//优惠券id
		
		client.post(getFullPath(url_buyfav), params, handler);
		Log.i("linky", getFullPath(url_buyfav));
	}
	
	/**
	 * 生成优惠券订单
	 * @param handler
	 */
	public void savecouponorder(String api_token,int couponid,String priceid,int ordertype,int num,String vouchersid,GartelorJsonHttpResponseHandler handler)
	{
		// priceid is a String here, though savagrouponorder takes an int. ordertype is passed
		// through as given with no range check in this method.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("couponid", couponid);
		params.put("priceid", priceid);
		params.put("num", num);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("ordertype", ordertype);
		params.put("vouchersid", vouchersid);	//优惠券id
		
		client.post(getFullPath(url_savecouponorder), params, handler);
	}
	
	/**
	 * 优惠券订单详情
	 * @param handler
	 */
	public void couponinfo(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Same shape as grouponinfo, for the coupon order path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("no", 2);
		
		client.post(getFullPath(url_couponinfo), params, handler);
		Log.i("linky", getFullPath(url_couponinfo));
	}
	
	/***
	 * 确认代支付
	 * @param handler
	 */
	public void confirmPay(String api_token,String orderid,String paytype,String wall,String cardid,GartelorJsonHttpResponseHandler handler)
	{
		// All four payment fields are Strings forwarded without checks. sendBankCode reuses
		// orderid, wall and cardid, and subpay reuses all four.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("orderid", orderid);
		params.put("paytype", paytype);
		params.put("cardid", cardid);
		params.put("wall", wall);
		
		client.post(getFullPath(url_confirmPay), params, handler);
		Log.i("linky", getFullPath(url_confirmPay));
	}
	
	/***
	 * 提交账单
	 * @param handler
	 */
	public void subpay(String api_token,String orderid,String paytype,String wall,
			String cardid,String paypwd,String smscode,String distribution,
			String distributionid,String foolr,String distruename,String dismobile,GartelorJsonHttpResponseHandler handler)
	{
		// Carries the confirmPay fields plus paypwd, smscode and six delivery fields, each under
		// its own key. Keys such as foolr and distruename go out with exactly these spellings, so
		// editing a key string changes the request the server sees.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("orderid", orderid);
		params.put("paytype", paytype);
		params.put("cardid", cardid);
		params.put("wall", wall);
		params.put("paypwd", paypwd);
		params.put("smscode", smscode);
		params.put("distribution", distribution);
		params.put("distributionid", distributionid);
		params.put("foolr", foolr);
		params.put("distruename", distruename);
		params.put("dismobile", dismobile);
		
		client.post(getFullPath(url_subpay), params, handler);
		Log.i("linky", getFullPath(url_subpay));
	}
	
	/***
	 * 获取短信验证码信息
	 * @param handler
	 */
	public void sendBankCode(String api_token,String orderid,String wall,String cardid,String paypwd,GartelorJsonHttpResponseHandler handler)
	{
		// Sends paypwd with the card and wall values but takes no smscode. In this class, subpay
		// is the only call that carries one.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("orderid", orderid);
		params.put("cardid", cardid);
		params.put("wall", wall);
		params.put("paypwd", paypwd);
		
		client.post(getFullPath(url_sendBankCode), params, handler);
		Log.i("linky", getFullPath(url_sendBankCode));
	}
	
	/***
	 * 绑定并发送短信验证(仅限接入银联闪付的用于绑定首次支付的卡)
	 * @param handler
	 */
	public void toBindUnionpayFastCard(String api_token,String orderid,String cardNumber,GartelorJsonHttpResponseHandler handler)
	{
		// One of the few /pay/ calls sent with GET. The card number is added under cardNumber
		// exactly as passed.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("orderid", orderid);
		params.put("cardNumber", cardNumber);
		
		client.get(getFullPath(url_toBindUnionpayFastCard), params, handler);
		Log.i("linky", getFullPath(url_toBindUnionpayFastCard));
	}
	
	/***
	 * 根据卡号查找银行卡信息
	 * @param handler
	 */
	public void getcardtype(String api_token,String accNo,GartelorJsonHttpResponseHandler handler)
	{
		// Looks up card data from the account number alone, passed as accNo in a POST, together
		// with the user's identity.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("accNo", accNo);
		
		client.post(getFullPath(url_getcardtype), params, handler);
		Log.i("linky", getFullPath(url_getcardtype));
	}
	
	/***
	 * 新卡号保存到用户账号（仅限接入银联闪付的用于绑定首次支付的卡）
	 * @param handler
	 */
	public void checkcard(String api_token,String param,GartelorJsonHttpResponseHandler handler)
	{
		// The single String param is forwarded unchanged under the key "param". This class neither
		// builds nor inspects its contents.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("param", param);
		
		client.post(getFullPath(url_checkcard), params, handler);
		Log.i("linky", getFullPath(url_checkcard));
	}
	
	/***
	 * 支付超时
	 * @param handler
	 */
	public void timecheck(String api_token,String orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Sent with GET and identified only by the String orderid and the user's identity, with no
		// payment fields.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("orderid", orderid);
		
		client.get(getFullPath(url_timecheck), params, handler);
		Log.i("linky", getFullPath(url_timecheck));
	}
	
	/***
	 * 油卡充值订单信息
	 * @param handler
	 */
	public void gascardinfo(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Same shape as grouponinfo, for the gas-card order path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("no", 2);
		
		client.post(getFullPath(url_gascardinfo), params, handler);
		Log.i("linky", getFullPath(url_gascardinfo));
	}
	
	/**
	 * 确认购买优惠券
	 * @param handler
	 */
	public void couponconfirm(String api_token,int couponid,String priceid,GartelorJsonHttpResponseHandler handler)
	{
		// num goes in as the String "1", while the other calls put an int. The quantity is fixed
		// here, and callers cannot change it.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("couponid", couponid);
		params.put("priceid", priceid);
		params.put("num", "1");	//优惠券数量默认为1
		
		client.post(getFullPath(url_couponconfirm), params, handler);
		Log.i("linky", getFullPath(url_couponconfirm));
	}
	
	/**
	 * 话费充值订单信息
	 * @param handler
	 */
	public void phonechargeinfo(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Same shape as grouponinfo, for the phone-charge order path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("no", 2);
		
		client.post(getFullPath(url_phonechargeinfo), params, handler);
		Log.i("linky", getFullPath(url_phonechargeinfo));
	}
	
	/**
	 * 代金券立即购买页面信息
	 * @param handler
	 */
	public void vouchersconfirm(String api_token,String id,String priceId,GartelorJsonHttpResponseHandler handler)
	{
		// Uses the keys id and priceId, with a capital I, unlike the priceid key in the group-buy
		// and coupon calls. No num is sent.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("id", id);
		params.put("priceId", priceId);
		
		client.post(getFullPath(url_vouchersconfirm), params, handler);
		Log.i("linky", getFullPath(url_vouchersconfirm));
	}
	
	/**
	 * 生成代金券订单
	 * @param handler
	 */
	public void savevouchers(String api_token,String id,String priceId,int num,String vouchersid,GartelorJsonHttpResponseHandler handler)
	{
		// Adds num and vouchersid to the fields of vouchersconfirm. Unlike the other
		// order-creating calls, it sends no plat or coordinates and logs nothing.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("id", id);
		params.put("priceId", priceId);
		params.put("num", num);
		params.put("vouchersid", vouchersid);
		client.post(getFullPath(url_savevouchers), params, handler);
	}
	
	/**
	 * 代金券订单详情
	 * @param handler
	 */
	public void vouchersinfo(String api_token,int orderid,GartelorJsonHttpResponseHandler handler)
	{
		// Same shape as grouponinfo, for the voucher order path.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("orderid", orderid);
		params.put("plat", "android");
		params.put("long", AreaManager.lon);
		params.put("lat", AreaManager.lat);
		params.put("no", 2);
		client.post(getFullPath(url_vouchersinfo), params, handler);
		Log.i("linky", getFullPath(url_vouchersinfo));
	}

}
