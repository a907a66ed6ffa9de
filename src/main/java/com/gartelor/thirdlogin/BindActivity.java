/*
 * Links an identity from a third-party sign-in to an existing account, using the account and
 * password the user enters. onCreate reads the openId and accessToken that QQLogin.onComplete
 * saved in the "data" preferences, plus the "oauth_name" extra. It also watches both inputs so
 * that the bind button is enabled only when both hold text. Bind signs a sorted parameter string
 * with MD5 and sends it through NewUserApi.bingOauth. The response handler locks the button while
 * the request runs and, on code 100, stores userid and user_token in the application and closes
 * the screen. Back, forgot-password and head-back log out the shared QQ session before finishing.
 */
package com.gartelor.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.ForgetpawActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class BindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onClick handles only the ids whose injection has click = true.
     */
    @ViewInjector(click = true, id = R.id.head_back)
    ImageButton title_back;
    @ViewInjector(click = true, id = R.id.login_register)
    TextView registerView;
    @ViewInjector(click = true, id = R.id.login_forget_passwd)
    TextView forgetPasswdView;
    @ViewInjector(id = R.id.login_account)
    EditText accountInput;
    @ViewInjector(id = R.id.login_passwd)
    EditText passwdInput;

    @ViewInjector(click = true, id = R.id.btn_bind)
    Button btn_bind;

    private SharedPreferences preferences;
    /**
     * Each text watcher updates its own flag, and the button's enabled state is recomputed from
     * both flags after every edit.
     */
    boolean is_account_set;
    boolean is_passwd_set;

    /**
     * Set only by the text watchers, and sent as typed.
     */
    String account;
    String passwd;
    String oauth_name;


    /**
     * The MD5 signature built in onClick from the same values that are passed to bingOauth.
     */
    String token;
    String openId;
    String accessToken;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        preferences = getSharedPreferences(
                "data"
                , Context.MODE_PRIVATE);
        // These are null if QQLogin has never stored a login, and a null is concatenated into the
        // signature as "null".
        openId = preferences.getString("openId", null);
        accessToken = preferences.getString("accessToken", null);
        oauth_name = getIntent().getStringExtra("oauth_name");

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                account = s.toString();
                // Any character counts, so an input holding only a space enables the button.
                is_account_set = account.length() > 0 ? true : false;
                btn_bind.setEnabled(is_account_set && is_passwd_set);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwd = s.toString();
                is_passwd_set = passwd.length() > 0 ? true : false;
                btn_bind.setEnabled(is_account_set && is_passwd_set);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                try {
                    // The empty catch also swallows the NullPointerException thrown when no
                    // QQLogin has created mTencent, so finish still runs.
                    if (QQLogin.mTencent.isSessionValid())
                        QQLogin.mTencent.logout(this);
                } catch (Exception e) {
                }
                finish();
                break;
            case R.id.btn_bind:
                // The keys run in alphabetical order, and HomeActivity.key is appended last after
                // "&". PASSWORD is the MD5 of the MD5 of the typed password, and bingOauth
                // receives the same double hash, so the signed value and the sent value match.
                token = MD5Util.getMD5String("ACCOUNT=" + account +
                        "&CITY_ID=" + AreaManager.getInstance().getCityId() +
                        "&CLIENT_TYPE=" + "android" +
                        "&OAUTH_ACCESS_TOKEN=" + accessToken +
                        "&OAUTH_NAME=" + oauth_name +
                        "&OAUTH_OPENID=" + openId +
                        "&PASSWORD=" + MD5Util.getMD5String(MD5Util.getMD5String(passwd)) +
                        "&" + HomeActivity.key);
                new NewUserApi().bingOauth(token, account, MD5Util.getMD5String(MD5Util.getMD5String(passwd))
                        , oauth_name, accessToken, openId, handler);
                break;
            case R.id.login_forget_passwd:
                startActivity(new Intent(this, ForgetpawActivity.class));
                try {
                    if (QQLogin.mTencent.isSessionValid())
                        QQLogin.mTencent.logout(this);
                } catch (Exception e) {
                }
                finish();
                break;
            // Passes oauth_name on so that registration continues with the same provider. This
            // path leaves the QQ session logged in, unlike the other exits.
            case R.id.login_register:
                Intent intent = new Intent();
                intent.setClass(this, RegOauthActivity.class);
                intent.putExtra("oauth_name", oauth_name);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held-down back key finishes the screen only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                if (QQLogin.mTencent.isSessionValid())
                    QQLogin.mTencent.logout(this);
            } catch (Exception e) {
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private GartelorJsonHttpResponseHandler handler
            = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject json) {
            Log.i("linky", "绑定=" + json.getIntValue("code"));
            showMsg(json.getString("msg"));
            // The server message is shown for every code. Only code 100 stores the user and
            // closes, and any other code leaves the form open for another try.
            if (json.getIntValue("code") == 100) {
                JSONObject userinfoData = json.getJSONObject("data");
                ((GartelorApplication) GartelorApplication.getAppContext()).setUserid(
                        userinfoData.getString("userid"));
                ((GartelorApplication) GartelorApplication.getAppContext()).setUser_token(
                        userinfoData.getString("user_token"));
                finish();
            }
        }

        @Override
        public void onStart() {
            // onStart and onFinish bracket the request: the button is locked and relabeled while
            // it runs, then restored even when the bind failed.
            btn_bind.setEnabled(false);
            btn_bind.setText("正在绑定...");
        }

        @Override
        public void onFinish() {
            btn_bind.setEnabled(true);
            btn_bind.setText("绑 定");
        }
    };

}
