/*
 * Binds a phone number to the current account in two server steps: request an SMS code, then
 * submit the number and code. Text watchers keep mobile and code in fields. They enable the send
 * button once the number passes InputChecker.isMobile, and the bind button once both inputs are
 * valid. onClick builds an MD5 token for each request and passes one of two shared response
 * handlers, which lock inputs while a request runs and restore them on error. A successful code
 * request starts a 60-second countdown on the send button; a successful bind cancels it and closes
 * the screen.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.InputChecker;

public class BindingPhoneActivity extends TitleActivity implements View.OnClickListener {
    @ViewInjector(click = true, id = R.id.auth_resend)
    private Button auth_resend;

    @ViewInjector(click = true, id = R.id.binding)
    private Button binding;

    @ViewInjector(id = R.id.phone_number)
    private EditText phone_number; // 手机号码

    @ViewInjector(id = R.id.auth_code)
    private EditText auth_code; // 验证码

    private String mobile;
    private String code;
    private boolean is_mobile_set;
    private boolean is_code_set;
    /**
     * Null until the first successful code request, and replaced on each later one.
     */
    TimeCount tc;
    String token;
    /**
     * Only code 100 closes the screen. Any other code or a transport failure shows the message and
     * unlocks both inputs for another try.
     */
    private GartelorJsonHttpResponseHandler submit_handler = new GartelorJsonHttpResponseHandler() {

	    @Override
	    public void onStart() {
		    phone_number.setEnabled(false); // 防止用户输入
		    auth_code.setEnabled(false);
		    binding.setText("正在绑定..");
	    }

	    @Override
	    public void onSuccess(JSONObject response) {
		    showMsg(response.getString("msg"));
		    int code = response.getIntValue("code");
		    if (code != 100) {
		        phone_number.setEnabled(true);
		        auth_code.setEnabled(true);
		        binding.setText("立即绑定");
		    } else {
		        // The countdown is stopped before finish so its later ticks do not keep updating
		        // views of a closed screen.
		        if (tc != null) {
		            tc.cancel();
		        }
		        finish();
		    }
	    }

	    @Override
	    public void onFailure(Throwable error, String content) {
	        showMsg(content);
	        phone_number.setEnabled(true);
	        auth_code.setEnabled(true);
	        binding.setText("立即绑定");
	    }
    };
    /**
     * On success the send button and phone field stay disabled, and the countdown takes over the
     * button text.
     */
    private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {

        @Override
        public void onStart() {
            phone_number.setEnabled(false); // 防止用户输入
            auth_resend.setEnabled(false);
            auth_resend.setText("正在发送..");
        }

        @Override
        public void onSuccess(JSONObject response) {
            showMsg(response.getString("msg"));
            int code = response.getIntValue("code");
            if (code != 100) {
                phone_number.setEnabled(true);
                auth_resend.setEnabled(true);
                auth_resend.setText("重新发送");
            } else {
                // 60000 ms in total with 1000 ms ticks gives about sixty label updates before
                // onFinish re-enables sending.
                tc = new TimeCount(60000, 1000);
                tc.start();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            showMsg( content);
            phone_number.setEnabled(true);
            auth_resend.setEnabled(true);
            auth_resend.setText("重新发送");
        }
};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("绑定手机");
        phone_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobile = s.toString();
                // Each change checks the whole text again, so an edit that makes the number
                // invalid disables sending and binding again.
                is_mobile_set = InputChecker.isMobile(mobile);

                auth_resend.setEnabled(is_mobile_set);
                binding.setEnabled(is_mobile_set && is_code_set);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        auth_code.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            code = s.toString();
	            // Any code of four or more characters counts as set. 123 keeps binding disabled;
	            // 1234 enables it if the number is valid.
	            is_code_set = (code.length() > 3);
	            binding.setEnabled(is_mobile_set && is_code_set);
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
        case R.id.auth_resend:
            // The send-code token covers the city id, client type, mobile, user token and user id,
            // plus HomeActivity.key. The user id is read through
            // GartelorApplication.getAppContext, and the user token through getApplication.
            token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&MOBILE=" + mobile + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
            NewUserApi cApi = new NewUserApi();
            cApi.smsbingingcode(token, mobile, code_handler);
            break;
        case R.id.binding:
            // The bind token signs the code as MOBILECODE and the number as NEWMOBILE, with the
            // same user fields and key.
            token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&MOBILECODE=" + code + "&NEWMOBILE=" + mobile + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
            NewUserApi api = new NewUserApi();
            api.bingingmobile(token, mobile, code, submit_handler);
            break;
        default:
            break;
        }
    }
    /**
     * Drives the resend button's countdown label, reading and writing the activity's views as an
     * inner class.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tc.cancel();
            phone_number.setEnabled(true);
            auth_resend.setEnabled(true);
            auth_resend.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division shows whole seconds, so 59,400 ms left displays 59.
            auth_resend.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }

    }
}
