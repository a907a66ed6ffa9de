/*
 * Runs the user registration screen: four text watchers copy each input into a field and a
 * validity flag, and the submit button is enabled only while all four flags are true. The resend
 * button asks the server for an SMS code, signing the city, client type and mobile with an MD5
 * token. On reply code 100 it starts a 60-second countdown that keeps the mobile field locked.
 * Submit sends a second MD5-signed request with every field. On code 100 it sets result 1 and
 * moves to the login screen; otherwise the inputs are unlocked again.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.InputChecker;

public class RegisterActivity extends TitleActivity {
    @ViewInjector(id = R.id.register_mobile)
    EditText mobileEdit;

    @ViewInjector(id = R.id.register_auth_resend)
    Button authResend;

    @ViewInjector(id = R.id.register_auth_code)
    EditText authCodeEdit;

    @ViewInjector(id = R.id.register_passwd)
    EditText passwdEdit;

    @ViewInjector(id = R.id.register_passwd2)
    EditText passwd2Edit;

    @ViewInjector(id = R.id.register_login)
    TextView loginView;

    @ViewInjector(id = R.id.register_protocol)
    TextView protocolView;

    @ViewInjector(id = R.id.register_submit)
    Button submit;

    /**
     * MD5 signature for the SMS-code request, rebuilt on every resend click from the current
     * mobile and city.
     */
    String token;

    /**
     * MD5 signature for the register request, rebuilt on every submit click.
     */
    String token2;

    String mobile;

    String code;

    String passwd;

    String passwd2;

    /**
     * Each is_*_set flag is written only by its own text watcher, and the submit button's enabled
     * state is always the AND of all four.
     */
    boolean is_mobile_set;

    boolean is_code_set;

    boolean is_passwd_set;

    boolean is_passwd2_set;

    String url;

    /**
     * Stays null until an SMS code request gets reply code 100; onDestroy cancels it only when it
     * exists.
     */
    TimeCount tc;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        initTitle("用户注册");
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobile = s.toString();
                // A valid mobile also enables the resend button, so an SMS code can be requested
                // before the other fields are filled.
                is_mobile_set = InputChecker.isMobile(mobile);
                authResend.setEnabled(is_mobile_set);
                submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);
            }
        });

        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                code = s.toString();
                // Needs more than 3 characters: "123" leaves submit disabled, "1234" counts as
                // set.
                is_code_set = code.length() > 3 ? true : false;
                submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);
            }
        });

        passwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwd = s.toString();
                // Needs more than 5 characters, so 6 or more; the confirm field below uses the
                // same length rule.
                is_passwd_set = passwd.length() > 5 ? true : false;
                submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);
            }
        });
        passwd2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwd2 = s.toString();
                is_passwd2_set = passwd2.length() > 5 ? true : false;
                submit.setEnabled(is_mobile_set && is_code_set && is_passwd_set && is_passwd2_set);
            }
        });
        authResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds key=value pairs in the fixed order CITY_ID, CLIENT_TYPE, MOBILE, then
                // appends HomeActivity.key and hashes the whole string. For city 1 and mobile
                // 13800000000 the input is "CITY_ID=1&CLIENT_TYPE=android&MOBILE=13800000000&"
                // plus the key. Any change to order or spelling changes the hash.
                token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
                        + "&CLIENT_TYPE=android&MOBILE=" + mobile + "&" + HomeActivity.key);
                new NewUserApi().sendsmscode(token, mobile, code_handler);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same scheme as the SMS token with six keys in the order APASSWD,
                // CITY_ID, CLIENT_TYPE, MOBILE, PASSWD, VERIFYCODE. The values are the ones last
                // stored by the text watchers.
                token2 = MD5Util.getMD5String("APASSWD=" + passwd2 + "&CITY_ID="
                        + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&MOBILE=" + mobile
                        + "&PASSWD=" + passwd + "&VERIFYCODE=" + code + "&" + HomeActivity.key);
                new NewUserApi().register(token2, mobile, passwd, passwd2, code, submit_handler);
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                // Finishing removes the registration screen, so going back from login does not
                // return to it.
                finish();
            }
        });
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The portal's address comes from the setting gartelor.portal; the given address is its default.
                i.putExtra("url", System.getProperty("gartelor.portal", "http://m.portal.example") + "/news/list/57");
                i.setClass(RegisterActivity.this, WebViewActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching the views of a
        // destroyed activity.
        if (tc != null) {
            tc.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks can reach the activity's buttons and fields directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tc.cancel();
            // Unlocks the mobile field and resend button once the countdown ends; they stay
            // disabled from the send request until this point.
            mobileEdit.setEnabled(true);
            authResend.setEnabled(true);
            authResend.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            // Integer division drops the fraction, so 59400 ms remaining shows as 59.
            authResend.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Field initializers run before onCreate, so both handlers already exist when the click
     * listeners first use them.
     */
    private GartelorJsonHttpResponseHandler submit_handler = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // called before request is started
            mobileEdit.setEnabled(false);
            authCodeEdit.setEnabled(false);
            passwdEdit.setEnabled(false);
            passwd2Edit.setEnabled(false);
            submit.setEnabled(false);
            submit.setText("正在注册..");
        }

        @Override
        public void onSuccess(JSONObject response) {

            showMsg(response.getString("msg"));
            // Only reply code 100 counts as success; any other code shows the server's msg and
            // restores the form with its button label. Submit can be re-enabled without
            // rechecking, because the fields and flags did not change while locked.
            if (response.getIntValue("code") != 100) {
                mobileEdit.setEnabled(true);
                authCodeEdit.setEnabled(true);
                passwdEdit.setEnabled(true);
                passwd2Edit.setEnabled(true);
                submit.setEnabled(true);
                submit.setText("立即注册");
            } else {
                // Result 1 tells a caller that started this screen for a result that registration
                // succeeded, before the login screen opens.
                setResult(1);
                finish();
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Shows the failure text and unlocks every input so the user can retry.
            showMsg(content);
            mobileEdit.setEnabled(true);
            authCodeEdit.setEnabled(true);
            passwdEdit.setEnabled(true);
            passwd2Edit.setEnabled(true);
            submit.setEnabled(true);
            submit.setText("立即注册");
        }
    };

    private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // called before request is started
            mobileEdit.setEnabled(false);
            // Locking the mobile field keeps the number that was just signed and sent from being
            // edited while the request is in flight.
            authResend.setEnabled(false);
            authResend.setText("正在发送..");
        }

        @Override
        public void onSuccess(JSONObject response) {

            showMsg(response.getString("msg"));
            // On any code other than 100 the inputs unlock right away. On 100 they stay locked,
            // and TimeCount's onFinish unlocks them after 60 seconds with 1-second ticks.
            if (response.getIntValue("code") != 100) {
                mobileEdit.setEnabled(true);
                authResend.setEnabled(true);
                authResend.setText("重新发送");
            } else {
                tc = new TimeCount(60000, 1000);// 构造CountDownTimer对象
                tc.start();// 开始计时
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Restores the mobile field and the resend button so another SMS code can be
            // requested.
            showMsg(content);
            mobileEdit.setEnabled(true);
            authResend.setEnabled(true);
            authResend.setText("重新发送");
        }
    };
}
