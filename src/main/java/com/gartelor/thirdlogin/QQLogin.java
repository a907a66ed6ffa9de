/*
 * Receives the result of a QQ login through the Tencent SDK's IUiListener and turns it into a
 * sign-in to the app. The first instance creates the static Tencent object, which later instances
 * and BindActivity share. onComplete checks the response, saves openid and access_token to the
 * "data" preferences, then signs and sends an oauthlogin request. The handler stores user ids on
 * code 100 and opens BindActivity with "qq" on code 1; any other code shows a failure toast.
 */
package com.gartelor.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;

public class QQLogin implements IUiListener {

    /**
     * Static so that BindActivity can log out the same session without holding a QQLogin.
     */
    public static Tencent mTencent;
    String token;
    SharedPreferences.Editor editor;
    private Context context;

    public QQLogin(Context context) {
        this.context = context;
        //qq登陆
        if (mTencent == null) {
            // Created only when null, so a later QQLogin built with another context reuses the
            // first instance.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
    }

    @Override
    public void onComplete(Object response) {
        if (null == response) {
            Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        org.json.JSONObject jsonResponse = (org.json.JSONObject) response;
        // An empty JSON object is rejected like a null one, before the success toast.
        if (jsonResponse.length() == 0) {
            Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, R.string.auth_success, Toast.LENGTH_SHORT).show();
        String openId = null;
        String accessToken = null;
        // If "openid" is missing, the exception skips the access_token read as well. Either value
        // then stays null and is saved and signed as null.
        try {
            openId = ((org.json.JSONObject) response).getString("openid");
            accessToken = ((org.json.JSONObject) response).getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("linky", "QQLogin,openId:" + openId);
        editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString("openId", openId);
        editor.putString("accessToken", accessToken);
        // commit writes synchronously, so BindActivity can read the values when code 1 opens it.
        editor.commit();

        // The same key order as the bind signature, without ACCOUNT and PASSWORD, and with
        // OAUTH_NAME fixed to "qq".
        token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() +
                "&CLIENT_TYPE=" + "android" +
                "&OAUTH_ACCESS_TOKEN=" + accessToken +
                "&OAUTH_NAME=" + "qq" +
                "&OAUTH_OPENID=" + openId + "&" + HomeActivity.key);
        new NewUserApi().oauthlogin(token, "qq", accessToken, openId, handler);
        // Runs right after the request is sent, not after the server answers.
        doComplete((org.json.JSONObject) response);
    }

    /**
     * Empty hook; subclasses may override it to get the raw SDK response.
     */
    protected void doComplete(org.json.JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
    }

    GartelorJsonHttpResponseHandler handler
            = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject json) {
            Log.i("linky", "code=" + json.getIntValue("code"));
            if (json.getIntValue("code") == 100) {
                Toast.makeText(context, "登录成功！", Toast.LENGTH_LONG).show();
                JSONObject userinfoData = json.getJSONObject("data");
                ((GartelorApplication) GartelorApplication.getAppContext()).setUserid(
                        userinfoData.getString("userid"));
                ((GartelorApplication) GartelorApplication.getAppContext()).setUser_token(
                        userinfoData.getString("user_token"));
            } else if (json.getIntValue("code") == 1) {
                // Code 1 hands the user to BindActivity, which reads the openId and accessToken
                // saved above.
                Intent intent = new Intent();
                intent.setClass(context, BindActivity.class);
                intent.putExtra("oauth_name", "qq");
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "登录失败！", Toast.LENGTH_LONG).show();
            }
        }
    };
}
