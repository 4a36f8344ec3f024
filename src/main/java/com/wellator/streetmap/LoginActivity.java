/*
 * A phone login screen with an SMS verification code and a one-second countdown. A Handler loop
 * started in onCreate decrements codeTime and redraws the code button label every second until
 * onDestroy removes it. The code button checks the cooldown and the phone length, starts a 300
 * second cooldown and requests a code. The login button checks the phone, the code and the
 * agreement checkbox, then sends a login request. On success it logs an analytics event, stores
 * the returned PhoneNum, Session and VipTime through QukanUtils and closes the screen. Two links
 * open the user agreement and the privacy page in BrowserActivity.
 */
package com.wellator.streetmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.wellator.streetmap.utils.HttpCallback;
import com.wellator.streetmap.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
    private String TAG = LoginActivity.class.getName();
    private Context context;
    /**
     * Seconds left before another code may be requested; 0 means a request is allowed. It starts
     * at 0 and is set to MAX_TIME when a request is sent.
     */
    private int codeTime;
    /**
     * The cooldown length in ticks; since the loop runs once per second, 300 ticks last five
     * minutes.
     */
    private int MAX_TIME = 300;
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        context = this;

        ImageView back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final MyEditText phoneNum = findViewById(R.id.phone_num);

        final MyEditText codeNum = findViewById(R.id.code_num);

        final CheckBox checkBox = findViewById(R.id.btn_checkbox);

        final TextView code_tips = findViewById(R.id.code_tips);
        mHandler = new Handler();
        // Counts the verification code cooldown down once per second, until the screen is destroyed
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check keeps the counter from dropping below 0 while the loop keeps running.
                if (codeTime > 0) {
                    codeTime--;
                }

                if (codeTime == 0) {
                    code_tips.setText("获取验证码");
                } else {
                    code_tips.setText("再次获取(" + String.valueOf(codeTime) + "S)");
                }
                // The first tick runs 100 ms after onCreate and each later tick 1000 ms after the
                // previous one, so the label shows "获取验证码" almost at once.
                mHandler.postDelayed(this, 1000);
            }
        }, 100);

        RelativeLayout btnCode = findViewById(R.id.btn_code);
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneNum.getText().toString();

                // The cooldown is checked before the phone number, so while it runs every tap only
                // shows the wait message.
                if (codeTime > 0) {
                    Toast.makeText(view.getContext(), "请稍后重新获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the length is checked; 11 characters of any kind pass.
                if (phone.length() != 11) {
                    Toast.makeText(view.getContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cooldown starts before the response arrives, so even a failed request blocks
                // a retry for the full 300 seconds.
                codeTime = MAX_TIME;

                HttpUtils.getInstance().requestCode(phone, new HttpCallback() {
                    @Override
                    public void onResponse(JsonObject object) {
                        Log.d(TAG, "onResponse");
                        // A response code of 0 means success; the returned VerifyCode is then
                        // saved under the key "VerifyCode".
                        if (QukanUtils.getRspValueCode(object) == 0) {
                            QukanUtils.setValueString("VerifyCode", QukanUtils.getRspValueString(object, "VerifyCode"));
                        } else {
                            QukanUtils.showToast("网络错误，请重试");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d(TAG, "onFailure: " + msg);
                        QukanUtils.showToast("网络错误，请重试");
                    }
                });

            }
        });

        ImageView btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phoneStr = phoneNum.getText().toString();
                String codeStr = codeNum.getText().toString();

                // The checks run in this order: an 11 character phone, a 4 character code, then
                // the agreement checkbox. Each failure shows its own message and stops before any
                // request is sent.
                if (phoneStr.length() != 11) {
                    Toast.makeText(view.getContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (codeStr.length() != 4) {
                    Toast.makeText(view.getContext(), "请填写四位验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!checkBox.isChecked()) {
                    QukanUtils.showToast("请阅读使用协议、隐私协议，并打上勾");
                    return;
                }

                HttpUtils.getInstance().requestLogin(phoneStr, codeStr, new HttpCallback() {
                    @Override
                    public void onResponse(JsonObject object) {
                        Log.d(TAG, "onResponse");
                        // The event uses the phone as entered as its userid, while the value
                        // stored below under "PhoneNum" comes from the response.
                        if (QukanUtils.getRspValueCode(object) == 0) {
                            //友盟登陆事件
                            Map<String, String> mapValue = new HashMap<>();
                            mapValue.put("userid", phoneStr);
                            MobclickAgent.onEvent(APPAplication.getContext(), "__login", mapValue);

                            QukanUtils.setValueString("PhoneNum", QukanUtils.getRspValueString(object, "PhoneNum"));
                            QukanUtils.setValueString("Session", QukanUtils.getRspValueString(object, "Session"));
                            QukanUtils.setValueInt("VipTime", QukanUtils.getRspValueInt(object, "VipTime"));
                            // The screen closes only after all three values are saved, so whatever
                            // runs next can read the session.
                            finish();
                        } else {
                            QukanUtils.showToast("网络错误，请重试");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d(TAG, "onFailure: " + msg);
                        QukanUtils.showToast("网络错误，请重试");
                    }
                });
            }
        });

        TextView btnUser = findViewById(R.id.btn_user);
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("TITLE", "使用条款");
                intent.putExtra("URL", "http://street.example/static/UserAgreement.html");
                context.startActivity(intent);
            }
        });

        TextView btnPrivacy = findViewById(R.id.btn_privacy);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("TITLE", "隐私政策");
                intent.putExtra("URL", "http://street.example/static/PrivacyAgreement.html");
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This removes the self-posting countdown Runnable and every other pending message.
        // Without it, the loop would keep running and writing to code_tips after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
