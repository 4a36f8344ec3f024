package com.wellator.streetmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.wellator.streetmap.utils.HttpCallback;
import com.wellator.streetmap.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VipActivity extends Activity {

    private String TAG = VipActivity.class.getName();
    /**
     * Price option sent with orders and used to build the Price_ key; item_1, item_2 and item_3
     * set it to "0", "1" and "2", and "1" is the starting choice.
     */
    private String priceType = "1"; // 当前选择
    private VideoView video_bg;
    private WebView pay_view;
    /**
     * Set from a successful createOrder response and read later by the dialog buttons; it stays
     * null if no order was created.
     */
    private String orderId; // 当前orderid
    /**
     * True from a buy tap until the next onResume, so the confirmation dialog appears once after
     * the user comes back, for example from the payment app.
     */
    private boolean payFlag = false; // 支付状态

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity);

        // 视频控件
        video_bg = findViewById(R.id.video_bg);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 视频不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏显示：设置布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The four parent-align rules stretch the video over the whole layout so it serves as a
        // full-screen background.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        video_bg.setLayoutParams(params);
        // 播放动画
        playVideoBg(); // 播放框架背景
        // Restarts the same clip whenever it ends, which makes it loop; exceptions are printed
        // instead of propagating.
        video_bg.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    playVideoBg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 按钮
        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 网页
        pay_view = findViewById(R.id.pay_view);
        WebSettings webSettings = pay_view.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The app's files directory serves as both the WebView database path and the app cache
        // path.
        String databasePath = this.getFilesDir().getAbsolutePath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(databasePath);
        webSettings.setAppCacheEnabled(true);
        pay_view.setWebViewClient(new MyWebViewClient());

        // 功能页面
        final ImageView item_1_bg = findViewById(R.id.item_1_bg);
        final ImageView item_2_bg = findViewById(R.id.item_2_bg);
        final ImageView item_3_bg = findViewById(R.id.item_3_bg);
        RelativeLayout item_1 = findViewById(R.id.item_1);
        item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option sets priceType and swaps backgrounds so that only the chosen item
                // shows vip_p.
                priceType = "0";
                item_1_bg.setImageResource(R.drawable.vip_p);
                item_2_bg.setImageResource(R.drawable.vip_n);
                item_3_bg.setImageResource(R.drawable.vip_n);
            }
        });
        RelativeLayout item_2 = findViewById(R.id.item_2);
        item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceType = "1";
                item_1_bg.setImageResource(R.drawable.vip_n);
                item_2_bg.setImageResource(R.drawable.vip_p);
                item_3_bg.setImageResource(R.drawable.vip_n);
            }
        });
        RelativeLayout item_3 = findViewById(R.id.item_3);
        item_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceType = "2";
                item_1_bg.setImageResource(R.drawable.vip_n);
                item_2_bg.setImageResource(R.drawable.vip_n);
                item_3_bg.setImageResource(R.drawable.vip_p);
            }
        });

        ImageView btn_buy = findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the order request, so it stays true even when createOrder returns
                // early or the request fails.
                payFlag = true;
                createOrder();
            }
        });

        // 显示价格
        int vip_m = QukanUtils.getValueInt("Price_0");
        int vip_l = QukanUtils.getValueInt("Price_1");
        int vip_j = QukanUtils.getValueInt("Price_2");
        TextView price_m = findViewById(R.id.vip_month);
        TextView price_l = findViewById(R.id.vip_long);
        TextView price_j = findViewById(R.id.vip_jidu);
        price_m.setText(String.valueOf(vip_m/100));
        price_l.setText(String.valueOf(vip_l/100));
        price_j.setText(String.valueOf(vip_j/100));

        // 协议
        TextView web_vip = findViewById(R.id.web_vip);
        web_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
                intent.putExtra("TITLE", "会员付费协议");
                intent.putExtra("URL", "http://docs.example/static/MemberAgreement.html");
                startActivity(intent);
            }
        });
        TextView web_pravicy = findViewById(R.id.web_pravicy);
        web_pravicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
                intent.putExtra("TITLE", "隐私政策");
                intent.putExtra("URL", "http://docs.example/static/PrivacyAgreement.html");
                startActivity(intent);
            }
        });
    }

    private void playVideoBg() {
        // 背景动画
        video_bg.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/local_video_vip"));
        video_bg.requestFocus();
        video_bg.start();
    }

    @Override
    protected void onResume() {
        // The background video is started again each time the activity returns to the front.
        playVideoBg();
        if (payFlag == true) {
            payFlag = false;
            // Clearing the flag first limits the dialog to one showing per buy tap.
            showDialog();
        }
        super.onResume();
    }

    private void showDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("订单确认");
        builder.setInfo("请确认您是否已支付完成，点击下方按钮确认");
        // Both buttons run the same check, so the server's answer decides the outcome, not which
        // button was pressed.
        builder.setButtonCancel("未完成支付", true,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrder(orderId);
            }
        });
        builder.setButtonConfirm("已完成支付", true,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrder(orderId);
            }
        });
        builder.create().show();
    }

    /**
     * Uses the stored PhoneNum; only when that is null or empty and QukanUtils.FLAVOR_DOUYIN
     * equals "common" does it ask TelephonyManager for the line number.
     */
    private String getPhoneNum() {
        String PhoneNum = QukanUtils.getValueString("PhoneNum");
        if ("common".equals(QukanUtils.FLAVOR_DOUYIN) && (PhoneNum == null || PhoneNum.length() == 0)) {
            TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Returns an empty string only when all three permissions are missing; holding any one
            // of them is enough to go on to getLine1Number.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (phone != null) {
                PhoneNum = phone.getLine1Number();
            }
        }
        // A null or empty number shows a toast here, and both callers stop on it.
        if (PhoneNum == null || PhoneNum.length() == 0) {
            QukanUtils.showToast("未获取到手机号，请先登录后支付");
        }
        // 去掉国际区号前缀
        if (PhoneNum != null && PhoneNum.startsWith("+")) {
            // The first three characters are removed from any number starting with "+", so
            // "+12345" becomes "345".
            PhoneNum = PhoneNum.substring(3, PhoneNum.length());
        }
        return PhoneNum;
    }

    private void createOrder() {
        String PhoneNum = getPhoneNum();
        // No order is requested without a phone number.
        if (PhoneNum == null || PhoneNum.length() == 0) {
            return;
        }
        // 下单
        HttpUtils.getInstance().requestOrder(PhoneNum, priceType, new HttpCallback() {
            @Override
            public void onResponse(JsonObject response) {
                Log.d(TAG, "" + response);
                int code = response.get("code").getAsInt();
                // Code 0 means the order was created; ret.OrderId is kept for checkOrder and
                // appended to the checkout URL loaded into pay_view.
                if (code == 0) {
                    JsonObject ret = response.getAsJsonObject("ret");
                    orderId = ret.get("OrderId").getAsString();
                    Log.d(TAG, "------onResponse orderid = " + orderId);
                    pay_view.loadUrl("https://checkout.example/pays/qu.html?orderid=" + orderId);

                    // Reports the submitted order to MobclickAgent with its id, price type under
                    // the key tpye, and the price divided by 100.
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("orderid", orderId);
                    param.put("tpye", priceType);
                    param.put("price", String.valueOf(QukanUtils.getValueInt("Price_" + priceType)/100));
                    MobclickAgent.onEvent(APPAplication.getContext(), "__submit_payment", param);
                } else {
                    QukanUtils.showToast("创建订单失败:" + code);
                }
            }

            @Override
            public void onFailure(String param) {
                Log.d(TAG, "" + param);
                QukanUtils.showToast("网络错误，创建订单失败");
            }
        });
    }

    /**
     * Asks the server whether the given order is paid, sending the phone number and the current
     * priceType.
     */
    private void checkOrder(String orderId) {
        String PhoneNum = getPhoneNum();
        if (PhoneNum == null || PhoneNum.length() == 0) {
            return;
        }
        HttpUtils.getInstance().checkOrder(PhoneNum, orderId, priceType, new HttpCallback() {
            @Override
            public void onResponse(JsonObject response) {
                // 响应含会话信息，只记录返回码
                Log.d(TAG, "" + response.get("code"));
                int code = response.get("code").getAsInt();
                if (code == 0) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("orderid", orderId);
                    param.put("tpye", priceType);
                    param.put("price", String.valueOf(QukanUtils.getValueInt("Price_" + priceType)/100));
                    MobclickAgent.onEvent(APPAplication.getContext(), "__finish_payment", param);

                    // 支付成功
                    QukanUtils.setValueString("PhoneNum", QukanUtils.getRspValueString(response, "PhoneNum"));
                    QukanUtils.setValueString("Session", QukanUtils.getRspValueString(response, "Session"));
                    QukanUtils.setValueInt("VipTime", QukanUtils.getRspValueInt(response, "VipTime"));
                    QukanUtils.showToast("支付订单成功");
                    finish();
                } else {
                    QukanUtils.showToast("支付订单失败");
                }
            }

            @Override
            public void onFailure(String param) {
                Log.d(TAG, "" + param);
                QukanUtils.showToast("网络错误，支付订单失败");
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Sent as the Referer header when tenpay pages are loaded.
         */
        String referer = "http://checkout.example";

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "------onPageFinished url = " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "------shouldOverrideUrlLoading url = " + url);
            try {
                // Payment app schemes are not web pages, so they go to the system with
                // ACTION_VIEW, and returning true stops the WebView from loading them.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception ex) {
                // startActivity throws when no app handles the scheme; the user gets a toast, and
                // returning false lets the WebView handle the URL itself.
                if (url.startsWith("weixin://")) {
                    QukanUtils.showToast("微信未安装");
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    QukanUtils.showToast("支付宝未安装");
                }
                return false;
            }
            // Tenpay URLs are loaded again with the Referer header added, and returning true
            // cancels the original load, which lacks that header.
            if (url.contains("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                //设置H5校验值
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
                return true;
            }
            // All other URLs load inside the same view rather than in an outside browser.
            view.loadUrl(url);
            return true;
        }
    }
}
