/*
 * Builds and dispatches HTTP requests for shop, groupon, coupon, review, activity, album and area
 * endpoints of the platform API. Most public methods fill a fresh RequestParams with query fields,
 * usually client_type "android" plus a city id and coordinates. They then hand the result of
 * getFullPath to the inherited client's get, or post in two cases, together with the caller's
 * handler. Nothing is returned; responses reach the caller only through that handler. Apart from
 * BaseApi's client, the only shared state read is AreaManager's singleton city id and its static
 * lat and lon fields.
 */
package com.gartelor.platform.api;

import android.util.Log;

import com.gartelor.controller.GartelorApplication;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.task.AreaManager;

public class ShopNewApi extends BaseApi {
    /**
     * Relative endpoint paths, each turned into a full URL by getFullPath at call time. Several
     * methods reach the same path with different query fields. grouponlist, shopgrouponlist and
     * cardexpert all use /groupon/grouponlist. getshoplist, getfendian and maplist all use
     * /shop/getshoplist.
     */
    private static final String url_shopfavlist = "/Favapi/shopfavlist";
    private static final String url_grouponlist = "/groupon/grouponlist";
    private static final String url_shopgrouponlist = "/groupon/grouponlist";
    private static final String url_ad = "/ad/getchannelList";
    private static final String url_favinfo = "/favapi/favinfo";
    private static final String url_favlist = "/favapi/favlist";
    private static final String url_couponlist = "/coupon/couponlist";
    private static final String url_couponshow = "/coupon/couponshow";

    private static final String url_countshoptotal = "/shop/countshoptotal";
    private static final String url_getcouponlist = "/coupon/getshoplist";
    private static final String url_getcouponarea = "/coupon/getcouponarea";

    private static final String url_shopreviewlist = "/review/shopreviewlist";
    /**
     * These two paths are read only by the POST methods referfavreview and refergroupreview.
     * Unlike the surrounding constants they are not final.
     */
    private static String url_referfavreview = "/review/referfavreview";
    private static String url_refergroupreview = "/review/refergroupreview";

    private static final String url_savegroupreview = "/review/savegroupreview";
    private static final String url_grouponreviewlist = "/review/grouponreviewlist";
    private static final String url_shopshowapi = "/shop/index";
    private static final String url_activitylist = "/activity/shopactivitylist";
    private static final String url_activityapi = "/activity/activitylist";
    private static final String url_groupshow = "/Groupon/groupshow";
    private static final String url_getshoplist = "/shop/getshoplist";

    private static final String url_getfendian = "/shop/getshoplist";
    private static final String url_grouponShoplist = "/groupon/grouponShoplist";

    private static final String url_albumlist = "/shop/albumlist";
    private static final String url_photolist = "/shop/photolist";
    private static final String url_getcard = "/shop/getcard";
    private static final String url_shopactivityshow = "/activity/shopactivityshow";
    private static final String url_cardshop = "/shop/cardshop";
    private static final String url_maplist = "/shop/getshoplist";
    private static final String url_productcomment = "/comment/productcomment";
    
    /**
     * This path is identical to url_getareaid below, so chlibarea and getareaid query the same
     * endpoint and differ only in the areaid they send.
     */
    private static final String url_chlibarea = "/areaapi/getareaid";
    private static final String url_shopcomment = "/comment/shopcomment";
    private static final String url_cardexpert = "/groupon/grouponlist";
    private static final String url_gethappylist = "/zhappy/gethappylist";
    private static final String url_zhappyshow = "/zhappy/zhappyshow";
    private static final String url_favreview = "/review/favreview";
    private static final String url_vouchers = "/vouchers/show";
    private static final String url_getareaid = "/areaapi/getareaid";
    private static final String url_getstreetid = "/areaapi/getstreetid";
    private static final String url_getccbList = "/coupon/getccbList";
	/**
	 * Answers BaseApi's hook with true unconditionally, for every request this class sends.
	 */
	@Override
    protected boolean needStoreCookie() {
        return true;
    }

    /**
     * Passes 1 through 5 through unchanged and collapses everything else to 0. For example,
     * mapOrder(3) gives 3, while mapOrder(7) and mapOrder(-1) both give 0.
     */
    static int mapOrder(int order) {
        switch (order) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Unlike most methods here, the city id, latitude and longitude come from the arguments rather
     * than from AreaManager. The caller therefore controls the search location fully.
     */
    public void shopfavlist(String api_token, int areaid, int card, int catid, int city_id, String lat,
            int limit, String lon,
            int order, int page, GartelorJsonHttpResponseHandler handler) {
    	 RequestParams rp = new RequestParams();
    	 rp.put("api_token", api_token);
         rp.put("areaid", areaid);
         rp.put("card", card);
         rp.put("catid", catid);
         rp.put("city_id", city_id);
         rp.put("client_type", "android");
         rp.put("lat", lat);
         rp.put("limit", limit);
         // The longitude argument is sent under the key "long", not "lon". Every method here that
         // sends a longitude uses the same key.
         rp.put("long", lon);
         rp.put("order", order);
         rp.put("page", page);
        
        // The request is dispatched before the log line runs. The logged string is only the base
        // URL, without query parameters, and is written under the tag "linky" in every method that
        // logs.
        client.get(getFullPath(url_shopfavlist), rp, handler);

        Log.i("linky", getFullPath(url_shopfavlist));
    }

    public void grouponlist(String api_token, int areaid, int bcard, int catid, int isvip,
            int order, String key, int page,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// City, latitude and longitude are read from AreaManager at the moment this method runs,
    	// so a later location change does not affect a request already built. The page size is
    	// fixed at 15, so page n covers items 15*(n-1)+1 to 15*n.
    	RequestParams rp = new RequestParams();
    	
    	rp.put("api_token", api_token);
    	rp.put("areaid", areaid);
    	rp.put("bcard", bcard);
    	rp.put("catid", catid);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("isvip", isvip);
    	rp.put("lat", AreaManager.lat);
    	rp.put("limit", 15);
    	rp.put("long", AreaManager.lon);
    	rp.put("order", order);
    	rp.put("page", page);
    	rp.put("key", key);
        
        client.get(getFullPath(url_grouponlist), rp, handler);
        Log.i("linky", getFullPath(url_grouponlist));
    }
    
    /**
     * 获得达人栏内容列表
     */
    public void cardexpert(String api_token,int city_id, String lat,
            int limit, String lon , int page,
            GartelorJsonHttpResponseHandler handler) {
    	// Sends bcard as the constant 1 to the same groupon list path used by grouponlist. The
    	// caller supplies city, coordinates and page size, and no category, area or order filter
    	// is sent.
    	RequestParams rp = new RequestParams();
    	
    	rp.put("api_token", api_token);
    	rp.put("bcard", 1);
    	rp.put("city_id", city_id);
    	rp.put("client_type", "android");
    	rp.put("lat", lat);
    	rp.put("limit", limit);
    	rp.put("long", lon);
    	rp.put("page", page);
    	
        client.get(getFullPath(url_cardexpert), rp, handler);
    }

    public void getshoplist(String api_token, int areaid, int bcard, int card, int catid, int city_id, int isfav,
            int isgroupon, int iscoupon, int limit, int order, int page, String key, String no, GartelorJsonHttpResponseHandler handler) {
       
    	// Mixes sources. City comes from the argument, but coordinates always come from
    	// AreaManager. districtid is always 0, and the boolean-like filters isfav, isgroupon and
    	// iscoupon are passed through as given.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("areaid", areaid);
    	rp.put("bcard", bcard);
    	rp.put("card", card);
    	rp.put("catid", catid);
    	rp.put("city_id", city_id);
    	rp.put("client_type", "android");
    	rp.put("districtid", 0);
    	rp.put("isfav", isfav);
    	rp.put("isgroupon", isgroupon);
    	rp.put("iscoupon", iscoupon);
    	rp.put("lat", AreaManager.lat);
    	rp.put("limit", limit);
    	rp.put("long", AreaManager.lon);
        rp.put("order", order);
        rp.put("page", page);
        rp.put("key", key);
        rp.put("no", no);
        
        client.get(getFullPath(url_getshoplist), rp, handler);
        Log.i("linky", getFullPath(url_getshoplist));
    }

    public void activityapi(String api_token, int city_id, int limit, int page,
            GartelorJsonHttpResponseHandler handler) {
    	// Sends no coordinates or category, so the result depends only on city, page and page
    	// size.
    	RequestParams rp = new RequestParams();
    	
    	rp.put("api_token", api_token);
    	rp.put("city_id", city_id);
    	rp.put("client_type", "android");
    	rp.put("limit",limit);
    	rp.put("page", page);
        
        client.get(getFullPath(url_activityapi), rp, handler);
    }

    public void shopshowapi(String api_token, int shopid, String no,
            GartelorJsonHttpResponseHandler handler) {
       
    	// Requests one shop's detail, identified by shopid and the extra string no. City and
    	// position come from AreaManager.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
    	rp.put("shopid", shopid);
    	rp.put("no", no);
    	
        client.get(getFullPath(url_shopshowapi), rp, handler);
        Log.i("linky", getFullPath(url_shopshowapi));
    }

    public void shopgrouponlist(String api_token, int shopid, int page,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Filters the shared groupon list path by shopid. No limit is sent, so the server decides
    	// the page size.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("page", page);
    	rp.put("shopid", shopid);
        
        client.get(getFullPath(url_shopgrouponlist), rp, handler);
        Log.i("linky", getFullPath(url_shopgrouponlist));
    }

    public void activitylist(String api_token, int shopid,
            GartelorJsonHttpResponseHandler handler) {
    	// Requests page 1 with a limit of 100, so one call fetches up to 100 activities for the
    	// shop. No further pages are ever requested through this method.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("limit", 100);
		rp.put("page", 1);
        rp.put("shopid", shopid);
        
        client.get(getFullPath(url_activitylist), rp, handler);
    }

    public void favlist(String api_token, int shopid,
            GartelorJsonHttpResponseHandler handler) {
    	// Sends only the shop id with the current city. No paging fields are included.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
        
        client.get(getFullPath(url_favlist), rp, handler);
        Log.i("linky", getFullPath(url_favlist));
    }

    public void favinfo(String aid, String api_token, String favid, String shopid,
            String userid, GartelorJsonHttpResponseHandler handler) {
    	// Every identifier here is passed as a String, unlike the int ids elsewhere. The position
    	// comes from AreaManager.
    	RequestParams rp = new RequestParams();
    	rp.put("aid", aid);
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("favid", favid);
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
    	rp.put("shopid", shopid);
    	rp.put("userid",userid);
       
        client.get(getFullPath(url_favinfo), rp, handler);
    }

    // 团购明细
    public void groupshow(String api_token, int pid, String userid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// The groupon detail is keyed by pid, and the caller-supplied userid is sent alongside the
    	// current city and position.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
    	rp.put("pid", pid);
    	rp.put("userid", userid);
        client.get(getFullPath(url_groupshow), rp, handler);
        Log.i("linky", getFullPath(url_groupshow));
    }

    // 分店列表
    public void getfendian(String api_token, int mid, String key, int page,
            GartelorJsonHttpResponseHandler handler) {
    
    	// Queries the shared shop list path with mid instead of shopid. The page size is fixed at
    	// 15, and the key is an optional search string.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
    	rp.put("mid", mid);
    	rp.put("limit", 15);
    	rp.put("page", page);
    	rp.put("key", key);
    	
        client.get(getFullPath(url_getfendian), rp, handler);
        Log.i("linky", getFullPath(url_getfendian));
    }

    // 获取使用本团购商户列表
    public void grouponShoplist(String api_token, String grouponid,
            String key, int page,
            GartelorJsonHttpResponseHandler handler) {
    
    	// The groupon id is sent as a String under grouponid. Page size and position handling
    	// follow getfendian.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
    	rp.put("grouponid", grouponid);
    	rp.put("limit", 15);
    	rp.put("page", page);
    	rp.put("key", key);
    	
    	
        client.get(getFullPath(url_grouponShoplist), rp, handler);
        Log.i("linky", getFullPath(url_grouponShoplist));
    }

    // 商户团购评论
    public void grouponreviewlist(String api_token, int pid, int page,
            GartelorJsonHttpResponseHandler handler) {
    	// Uses pid to select the groupon. The page size is fixed at 15 and no coordinates are
    	// sent.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("pid", pid);
    	rp.put("limit", 15);
    	rp.put("page", page);
    	
        client.get(getFullPath(url_grouponreviewlist), rp, handler);
    }

    // 商户相册列表
    public void albumlist(String api_token, int shopid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Only shopid and the current city identify the album set; no paging is sent.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
    	
        client.get(getFullPath(url_albumlist), rp, handler);
    }

    // 相册图片列表
    public void photolist(String api_token, String catid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// The album is selected through catid, taken as a String and presumably obtained from an
    	// albumlist response entry.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("catid", catid);
    	
        client.get(getFullPath(url_photolist), rp, handler);
        Log.i("linky", getFullPath(url_photolist));
    }

    // 优惠卡绑定状态
    public void getcard(String api_token, int shopid,
            GartelorJsonHttpResponseHandler handler) {
    	// The user id is not a parameter here. It is read from the application object, as the
    	// existing note below describes.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
    	// The user id comes from the application object, not from an argument. getAppContext()
    	// must return a GartelorApplication, or this cast throws ClassCastException. The same holds
    	// in shopactivityshow, favreview, couponshow and vouchers.
    	rp.put("userid", ((GartelorApplication) GartelorApplication
                .getAppContext()).getUserid());
       
        client.get(getFullPath(url_getcard), rp, handler);
    }

    // 商户活动明细
    public void shopactivityshow(String api_token, int shopid, int aid,
            GartelorJsonHttpResponseHandler handler) {
    	// promotekey is always sent as 0. The user id comes from the application object, like
    	// getcard.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
    	rp.put("aid", aid);
        
        rp.put("promotekey", 0);
        rp.put("userid", ((GartelorApplication) GartelorApplication
                .getAppContext()).getUserid());

        client.get(getFullPath(url_shopactivityshow), rp, handler);
    }

    // 商户评论列表
    public void shopreviewlist(String api_token, int shopid, int page,
            GartelorJsonHttpResponseHandler handler) {
    
    	// Page size fixed at 15. The limit field is added after page, which has no effect on the
    	// request since both end up in the same parameter set.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
    	rp.put("page", page);
        
        rp.put("limit", 15);
        client.get(getFullPath(url_shopreviewlist), rp, handler);
        Log.i("linky", getFullPath(url_shopreviewlist));
    }

    
    /**
     * 评论
     * 
     * @param api_token
     * @param shopid
     * @param handler
     */
    public void favreview(String api_token, int shopid,
            GartelorJsonHttpResponseHandler handler) {
    	// Fetches review data for one shop and the current user. Only the shop id is
    	// caller-supplied besides the token.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
        rp.put("userid", ((GartelorApplication) GartelorApplication
                .getAppContext()).getUserid());

        client.get(getFullPath(url_favreview), rp, handler);
    }

    // 商家点评
    public void referfavreview(RequestParams rp,
            GartelorJsonHttpResponseHandler handler) {
    	
        // The caller builds the entire parameter set. Nothing is added here, so api_token,
        // client_type, city_id and any review fields must already be present in rp. This and
        // refergroupreview are the only methods that use POST.
        client.post(getFullPath(url_referfavreview), rp, handler);
    }

    // 团购评论
    public void savegroupreview(String api_token, String pid,
            GartelorJsonHttpResponseHandler handler) {
    	// Sends only pid and the standard fields with GET. The review body itself is submitted
    	// separately through refergroupreview.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("pid", pid);
        
        client.get(getFullPath(url_savegroupreview), rp, handler);
    }

    // 团购评论
    public void refergroupreview(RequestParams rp,
            GartelorJsonHttpResponseHandler handler) {
        
        // Like referfavreview, this POSTs caller-built parameters unchanged to the groupon review
        // path.
        client.post(getFullPath(url_refergroupreview), rp, handler);
    }

    // 商户列表地图
    public void maplist(String api_token, double lat, double lng,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Coordinates come from the arguments as doubles, not from AreaManager. order is sent as
    	// the String "1" and radius as the constant 1000, against the shared shop list path.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("lat", lat);
    	rp.put("long", lng);
    	rp.put("order", "1");
    	rp.put("radius", 1000);
        
        client.get(getFullPath(url_maplist), rp, handler);
        Log.i("linky", getFullPath(url_maplist));
    }

    // 商户总数
    public void countshoptotal(String api_token,
            GartelorJsonHttpResponseHandler handler) {
    
    	// Only the token and current city are sent. The count returned is thus scoped to the city
    	// AreaManager holds at call time.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
        
        client.get(getFullPath(url_countshoptotal), rp, handler);
        Log.i("linky", getFullPath(url_countshoptotal));

    }

    // 优惠券列表
    public void couponlist(String api_token, int page,
            GartelorJsonHttpResponseHandler handler) {
    	// Page size fixed at 15; no coordinates or category filters are sent.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("limit", 15);
    	rp.put("page", page);
        client.get(getFullPath(url_couponlist), rp, handler);
        Log.i("linky", getFullPath(url_couponlist));
    }

    // 优惠券详情
    public void couponshow(String api_token, int couponid, String shopid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Combines a caller couponid and String shopid with the application user id and the
    	// AreaManager position.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("couponid", couponid);
    	rp.put("shopid", shopid);
    	rp.put("userid", ((GartelorApplication) GartelorApplication
                .getAppContext()).getUserid());
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
       
        client.get(getFullPath(url_couponshow), rp, handler);
        Log.i("linky", getFullPath(url_couponshow));
    }

    // 优惠券使用商户列表
    public void getcouponlist(String api_token, int couponid, int city,
            int page, int city_id, int areaid, int streetid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Sends both city and city_id, each taken from its own argument, plus areaid and streetid
    	// filters. The page size is 100 and the coordinates come from AreaManager.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", city_id);
    	rp.put("client_type", "android");
    	rp.put("couponid", couponid);
    	rp.put("city", city);
    	rp.put("areaid", areaid);
    	rp.put("streetid", streetid);
    	rp.put("page", page);
    	rp.put("limit", 100);
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
       
        client.get(getFullPath(url_getcouponlist), rp, handler);
        Log.i("linky", getFullPath(url_getcouponlist));
    }

    public void chlibarea(String api_token, int city_id,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// The single city_id argument is sent twice, as both city_id and areaid. For example,
    	// city_id 12 yields city_id=12&areaid=12 on the same path getareaid uses.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("client_type", "android");
    	rp.put("city_id", city_id);
    	rp.put("areaid", city_id);
    	
        client.get(getFullPath(url_chlibarea), rp, handler);
        Log.i("linky", getFullPath(url_chlibarea));
    }

    // 优惠券地区列表
    public void getareaid(String api_token, int city_id, int areaid,
            GartelorJsonHttpResponseHandler handler) {
	    // Unlike chlibarea, areaid is passed separately here, so a city and one of its areas can
	    // be queried together.
	    RequestParams rp = new RequestParams();
	
		rp.put("api_token", api_token);
	    rp.put("client_type", "android");
	    rp.put("city_id", city_id);
	    rp.put("areaid", areaid);
    	
        client.get(getFullPath(url_getareaid), rp, handler);
        Log.i("linky", getFullPath(url_getareaid));
    }

    // 优惠券地址列表
    public void getstreetid(String api_token, int city_id, int areaid,
            GartelorJsonHttpResponseHandler handler) {
    	// Same fields as getareaid but on the street path. It appears to narrow the area chosen
    	// there down to streets.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("client_type", "android");
    	rp.put("city_id", city_id);
    	rp.put("areaid", areaid);
    	
    	
        client.get(getFullPath(url_getstreetid), rp, handler);
        Log.i("linky", getFullPath(url_getstreetid));
    }

    // 优惠券行政区列表
    public void getcouponarea(String api_token, int city_id, int couponid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// iscity is always 1. The list is scoped to one coupon by couponid within the given city.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("client_type", "android");
    	rp.put("city_id", city_id);
    	rp.put("iscity", 1);
    	rp.put("couponid", couponid);
    	
       
        client.get(getFullPath(url_getcouponarea), rp, handler);
        Log.i("linky", getFullPath(url_getcouponarea));
    }

    // 商户评论列表
    public void shopcomment(String api_token, int shopid, int page,
            GartelorJsonHttpResponseHandler handler) {
    	// Same shape as shopreviewlist, with shopid, page and a fixed page size of 15, but sent to
    	// the comment path instead of the review path.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("shopid", shopid);
    	rp.put("page", page);
    	
        rp.put("limit", 15);
        client.get(getFullPath(url_shopcomment), rp, handler);
        Log.i("linky", getFullPath(url_shopcomment));
    }

    // 商品评论列表
    public void productcomment(String api_token, int productid, int ptype,
            int page, GartelorJsonHttpResponseHandler handler) {
    	
    	// ptype is passed through unchanged next to productid. Page size fixed at 15.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("productid", productid);
    	rp.put("ptype", ptype);
    	rp.put("page", page);
    	rp.put("limit", 15);
       
        client.get(getFullPath(url_productcomment), rp, handler);
        Log.i("linky", getFullPath(url_productcomment));
    }

    // 好乐活列表
    public void gethappylist(String api_token, int areaid, int catid,
            int order, int week, int page,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Adds a week filter to area, category and order. City and position come from AreaManager,
    	// and the page size is fixed at 15.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("areaid", areaid);
    	rp.put("catid", catid);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("lat", AreaManager.lat);
    	rp.put("limit", 15);
    	rp.put("long", AreaManager.lon);
    	rp.put("order", order);
    	rp.put("page", page);
    	rp.put("week", week);
    	
       
        client.get(getFullPath(url_gethappylist), rp, handler);
        Log.i("linky", getFullPath(url_gethappylist));
    }

    // 好乐活明细
    public void zhappyshow(String api_token, int couponid,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// The detail is keyed by couponid, even though it uses the zhappy path. Position comes
    	// from AreaManager.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("couponid", couponid);
    	rp.put("lat", AreaManager.lat);
    	rp.put("long", AreaManager.lon);
    	
        client.get(getFullPath(url_zhappyshow), rp, handler);
        Log.i("linky", getFullPath(url_zhappyshow));
    }

    public void getchannelList(String alias, String api_token, String no, GartelorJsonHttpResponseHandler h) {
    	
    	// Sends the channel alias and the extra string no to the ad channel path. The handler
    	// parameter is named h but is used the same way as elsewhere.
    	RequestParams rp = new RequestParams();
    	rp.put("alias", alias);
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("no", no);
    	
        client.get(getFullPath(url_ad), rp, h);
        Log.i("linky", getFullPath(url_ad));
    }

    // 优惠券列表
    public void getccbList(String api_token, int page,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// Page size fixed at 3, far smaller than the 15 used by couponlist, so each page returns
    	// at most three entries.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("limit", 3);
    	rp.put("page", page);
    	
        client.get(getFullPath(url_getccbList), rp, handler);
        Log.i("linky", getFullPath(url_getccbList));
    }

    // 优惠卡列表
    public void cardshop(String api_token,GartelorJsonHttpResponseHandler handler) {
    	
    	// Only the token and current city are sent; no paging fields.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	
        client.get(getFullPath(url_cardshop), rp, handler);
        Log.i("linky", getFullPath(url_cardshop));
    }

    // 代金券详情
    public void vouchers(String api_token, String id,
            GartelorJsonHttpResponseHandler handler) {
    	
    	// The voucher id is a String. The user id comes from the application object, like getcard
    	// and couponshow.
    	RequestParams rp = new RequestParams();
    	rp.put("api_token", api_token);
    	rp.put("city_id", AreaManager.getInstance().getCityId());
    	rp.put("client_type", "android");
    	rp.put("id", id);
    	rp.put("userid", ((GartelorApplication) GartelorApplication
                .getAppContext()).getUserid());
        
        client.get(getFullPath(url_vouchers), rp, handler);
        Log.i("linky", getFullPath(url_vouchers));
    }

}
