/*
 * Runs the launch screen: the first launch shows a privacy and terms dialog, later launches go
 * straight to a splash ad, and every path then reaches checkSession. checkSession validates the
 * stored phone number and session with the server and rewrites the locally stored PhoneNum,
 * Session, VipTime and, on success, the three prices. Both the server reply and a network failure
 * end in enterMain, which opens MainActivity and finishes this screen. The ad callbacks, the
 * dialog buttons and the HTTP callback drive this flow, sharing only QukanUtils' stored values and
 * the ad container.
 */
package com.wellator.streetmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.JsonObject;
import com.wellator.streetmap.utils.HttpCallback;
import com.wellator.streetmap.utils.HttpUtils;

public class SplashActivity extends Activity {
    private String TAG = SplashActivity.class.getName();

    /**
     * Host for the ad's splash view, set in onCreate; the ad callback checks it for null before
     * adding a view.
     */
    private LinearLayout mSplashContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        mSplashContainer = findViewById(R.id.ads_view);

        // "IsFirst" defaults to true when unset, so a fresh install gets the dialog; once the user
        // agrees it is stored as false and later launches show the ad directly.
        if (QukanUtils.getValueBoolean("IsFirst", true)) {
            showAllowPrivacy();
        } else {
            showAd();
        }
    }

    /**
     * Hands off to checkSession when ads are not needed, on load error, on timeout, on a null ad,
     * on an unusable view, and when a shown ad is skipped or runs out of time.
     */
    private void showAd() {
        if (!QukanUtils.isNeedAds()) {
            checkSession();
            return;
        }

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        // The slot asks for a 1080x1920 image in preload mode, and the trailing 5000 is passed as
        // the load timeout that leads to onTimeout.
        adNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId("887575050")
                .setImageAcceptedSize(1080, 1920)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build(), new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.d(TAG, "------loadSplashAd onError message = " + message);
                checkSession();
            }

            @Override
            @MainThread
            public void onTimeout() {
                Log.d(TAG, "------loadSplashAd onTimeout");
                checkSession();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "------loadSplashAd onSplashAdLoad");
                // A null ad is treated like a load error so launch still proceeds.
                if (ad == null) {
                    checkSession();
                    return;
                }

                //获取SplashView
                View view = ad.getSplashView();
                // The ad is shown only when it has a view, the container exists and the activity
                // is not finishing; removeAllViews keeps a single splash view in the container.
                if (view != null && null != mSplashContainer && !SplashActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    checkSession();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "------loadSplashAd onAdClicked");

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "------loadSplashAd onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "------loadSplashAd onAdSkip");
                        checkSession();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "------loadSplashAd onAdTimeOver");
                        checkSession();
                    }
                });
            }
        }, 5000);
    }

    /**
     * Each of the two spans covers six characters from a 《 bracket, for example the first 《
     * through 》 of 《隐私政策》; the text must keep exactly these two bracketed titles, and editing text
     * before or inside them shifts the spans.
     */
    private void showAllowPrivacy() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("        感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" +
                "1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n" +
                "2. 约定我们的限制责任、免责条款;\n" +
                "3.其他以颜色或加粗进行标识的重要条款。\n" +
                "        如您对以上协议有任何疑问，可通过人工客服或发邮件至support@app.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!");
        int start = sb.toString().indexOf("《");
        // Opens BrowserActivity with a TITLE and URL extra; updateDrawState gives the link the
        // link colour and removes the underline.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
                intent.putExtra("TITLE", "隐私政策");
                intent.putExtra("URL", "http://app.example/static/PrivacyAgreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link));
                ds.setUnderlineText(false);
            }
        }, start, start + 6, 0);
        // lastIndexOf finds the second bracket, 《用户协议》, because the text holds only two of them.
        start = sb.toString().lastIndexOf("《");
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
                intent.putExtra("TITLE", "用户协议");
                intent.putExtra("URL", "http://app.example/static/UserAgreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link));
                ds.setUnderlineText(false);
            }
        }, start, start + 6, 0);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("使用条款与隐私政策");
        builder.setInfo(sb, TextView.BufferType.SPANNABLE);
        // Declining only shows a toast; IsFirst stays true, so the dialog returns on the next
        // launch.
        builder.setButtonCancel("不同意", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QukanUtils.showToast("需要同意相关协议才能使用APP哦");
            }
        });
        // IsFirst is stored as false before showAd, so even if the ad or session check fails the
        // dialog is not shown again.
        builder.setButtonConfirm("同意并继续", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QukanUtils.setValueBoolean("IsFirst", false);
                showAd();
            }
        });
        builder.create().show();
    }

    /**
     * Every outcome of the request, success, an error code or a failure, ends in enterMain; no
     * retry is made here.
     */
    private void checkSession() {
        String telNum = QukanUtils.getValueString("PhoneNum");
        String Session = QukanUtils.getValueString("Session");
        // An empty session clears the stored phone, session and VipTime first; telNum was read
        // before this reset, so the request still carries the phone number as it was stored.
        if (Session == null || Session.length() == 0) {
            QukanUtils.setValueString("PhoneNum", "");
            QukanUtils.setValueString("Session", "");
            QukanUtils.setValueInt("VipTime", 0);
        }

        HttpUtils.getInstance().checkSession(telNum, Session, new HttpCallback() {
            @Override
            public void onResponse(JsonObject resp) {
                Log.d(TAG, "------onResponse");
                int retCode = QukanUtils.getRspValueCode(resp);
                // Code 0 replaces the stored values with the server's; any other code clears them
                // and shows a network error toast.
                if (retCode == 0) {
                    QukanUtils.setValueString("PhoneNum", QukanUtils.getRspValueString(resp, "PhoneNum"));
                    QukanUtils.setValueString("Session", QukanUtils.getRspValueString(resp, "Session"));
                    QukanUtils.setValueInt("VipTime", QukanUtils.getRspValueInt(resp, "VipTime"));

                    // The response must hold ret.GoodsPrice with keys "0", "1" and "2", which are
                    // stored as Price_0, Price_1 and Price_2; a missing key makes get return null
                    // and the getAsInt call throw.
                    JsonObject priceObj = resp.getAsJsonObject("ret").getAsJsonObject("GoodsPrice");
                    QukanUtils.setValueInt("Price_0", priceObj.get("0").getAsInt());
                    QukanUtils.setValueInt("Price_1", priceObj.get("1").getAsInt());
                    QukanUtils.setValueInt("Price_2", priceObj.get("2").getAsInt());
                } else {
                    QukanUtils.setValueString("PhoneNum", "");
                    QukanUtils.setValueString("Session", "");
                    QukanUtils.setValueInt("VipTime", 0);
                    QukanUtils.showToast("网络错误，请重试");
                }
                // Reached on both branches, so a rejected session still opens the main screen,
                // only with cleared login values.
                enterMain();
            }

            @Override
            public void onFailure(String reason) {
                QukanUtils.showToast("网络错误，请重试");
                QukanUtils.setValueString("PhoneNum", "");
                QukanUtils.setValueString("Session", "");
                QukanUtils.setValueInt("VipTime", 0);
                enterMain();
            }
        });
    }

    /**
     * finish removes the splash screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void enterMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
