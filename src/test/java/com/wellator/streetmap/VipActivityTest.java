package com.wellator.streetmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import server.StreetMapServer;

public class VipActivityTest extends AppTestCase {
    /**
     * buy takes the order id as the rest of the loaded URL after this prefix, so it must match the
     * address the activity loads.
     */
    private static final String CHECKOUT = "https://checkout.example/pays/qu.html?orderid=";

    private ActivityController<VipActivity> controller;
    private VipActivity vip;

    private void open() {
        // Stores the prices under Price_0 to Price_2. The first test expects them shown as 18, 98
        // and 45, from 1800, 9800 and 4500 cents.
        for (int i = 0; i < 3; i++) {
            QukanUtils.setValueInt("Price_" + i, StreetMapServer.PRICES[i]);
        }
        controller = Robolectric.buildActivity(VipActivity.class).setup();
        vip = controller.get();
    }

    private WebView payView() {
        return vip.findViewById(R.id.pay_view);
    }

    /** Taps buy and returns the new order's id, read off the checkout page the view loads. */
    private String buy() throws Exception {
        // Keeps the last loaded URL, so the wait below ends only on a new load and not on a page
        // that an earlier buy left.
        String before = shadowOf(payView()).getLastLoadedUrl();
        vip.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> {
            String url = shadowOf(payView()).getLastLoadedUrl();
            return url != null && !url.equals(before);
        });
        String url = shadowOf(payView()).getLastLoadedUrl();
        assertTrue(url.startsWith(CHECKOUT));
        return url.substring(CHECKOUT.length());
    }

    /** Comes back from the payment app and answers the confirm dialog. */
    private void returnAndConfirm(int button) throws Exception {
        // Pausing and then resuming acts as the trip out to the payment app and back; the confirm
        // dialog must be showing afterwards.
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clears earlier toasts, so the wait below ends only on the toast this answer brings.
        ShadowToast.reset();
        dialog.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static int drawableOf(VipActivity vip, int id) {
        // Compares drawables by the resource id Robolectric records as their source.
        return shadowOf(((ImageView) vip.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buysAPlanAndStoresTheLoginOncePaid() throws Exception {
        storeLogin("13700000001");
        open();
        assertEquals("18", ((TextView) vip.findViewById(R.id.vip_month)).getText().toString());
        assertEquals("98", ((TextView) vip.findViewById(R.id.vip_long)).getText().toString());
        assertEquals("45", ((TextView) vip.findViewById(R.id.vip_jidu)).getText().toString());
        // item_3 is the quarter plan; choosing it must mark only its own background as selected.
        vip.findViewById(R.id.item_3).performClick();
        assertEquals(R.drawable.vip_n, drawableOf(vip, R.id.item_1_bg));
        assertEquals(R.drawable.vip_n, drawableOf(vip, R.id.item_2_bg));
        assertEquals(R.drawable.vip_p, drawableOf(vip, R.id.item_3_bg));

        // This first order is never marked paid, so the check fails: the screen stays open and
        // there is no membership.
        buy();
        returnAndConfirm(R.id.btn_confirm);
        assertEquals("支付订单失败", ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        assertFalse(QukanUtils.isVip());

        // The second order is paid on the server before coming back, so even the cancel button
        // leads to the success toast and a stored membership.
        server.markPaid(buy());
        returnAndConfirm(R.id.btn_cancel);
        assertEquals("支付订单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
        assertTrue(QukanUtils.isVip());
        // VipTime is in seconds since the epoch. The quarter plan adds 90 days of 86400 s each, so
        // the remainder rounds to 90.
        long left = QukanUtils.getValueInt("VipTime") - System.currentTimeMillis() / 1000;
        assertEquals(90, Math.round(left / 86400.0));
    }

    @Test
    public void findsThePhoneNumberBeforeOrdering() throws Exception {
        open();
        // This tap comes before READ_PHONE_STATE is granted and shows no toast, as the count of 1
        // below proves.
        vip.findViewById(R.id.btn_buy).performClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted, an empty line number and no stored login, the buy is
        // refused with a toast and nothing is loaded.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("");
        vip.findViewById(R.id.btn_buy).performClick();
        assertEquals("未获取到手机号，请先登录后支付", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(payView()).getLastLoadedUrl());

        // After a paid order the number is stored as 13700000002, without the +86 prefix.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613700000002");
        server.markPaid(buy());
        returnAndConfirm(R.id.btn_confirm);
        assertEquals("13700000002", QukanUtils.getValueString("PhoneNum"));
    }

    @Test
    public void refusedOrderToastsItsCode() throws Exception {
        QukanUtils.setValueString("PhoneNum", "13700000003");
        open();
        // Sets priceType by reflection to a plan the server does not know; the server's refusal
        // code 5 ends up in the toast.
        ReflectionHelpers.setField(vip, "priceType", "9");
        vip.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("创建订单失败:5", ShadowToast.getTextOfLatestToast());

        ReflectionHelpers.setField(vip, "priceType", "0");
        // The next reply is an HTTP 500 with no body, which gives the network-error toast instead
        // of a code.
        server.failNext(500);
        ShadowToast.reset();
        vip.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络错误，创建订单失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsPaymentAppsOutAndKeepsOtherLinks() {
        open();
        WebView view = payView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An alipays: link is taken over and sent out as a VIEW intent carrying the same data.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/pay"));
        Intent out = nextStarted(vip);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("alipays://platformapi/pay", out.getDataString());

        // With activity checking on, nothing resolves weixin:, so the link is not taken over and
        // the not-installed toast is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(view, "weixin://wap/pay"));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        // A wx.tenpay.com page is loaded with the checkout site as Referer. Other https links are
        // loaded in the view itself, and both cases return true.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://wx.tenpay.com/pay?id=1"));
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("http://checkout.example", headers.get("Referer"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://checkout.example/next"));
        assertEquals("https://checkout.example/next", shadowOf(view).getLastLoadedUrl());

        // Each link opens an activity whose TITLE extra names the agreement or the privacy policy.
        vip.findViewById(R.id.web_vip).performClick();
        assertEquals("会员付费协议", nextStarted(vip).getStringExtra("TITLE"));
        vip.findViewById(R.id.web_pravicy).performClick();
        assertEquals("隐私政策", nextStarted(vip).getStringExtra("TITLE"));
    }
}
