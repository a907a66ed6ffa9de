/*
 * Holds the WeChat app ID and merchant settings as shared constants.
 */
package com.gartelor.wenxinpay;

public class Constants {
    /**
     * AppRegister passes this ID to the WeChat SDK's registerApp.
     */
    public static final String APP_ID="YOUR_WECHAT_APP_ID";

    /**
     * 商户号（微信支付平台统一分配，每个商户拥有一个唯一的商户号）
     */
    public static final String MCH_ID = "YOUR_MCH_ID";

    /**
     * API密钥，在商户平台设置
     */
    public static final String API_KEY = "YOUR_API_KEY";
}
