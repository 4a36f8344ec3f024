/*
 * Drives SplashActivity through its launch paths: the first-run terms dialog, the splash ad for
 * non-members, the session check against the test server, and the hand-off to MainActivity. Each
 * path ends with the splash finishing and MainActivity started. A refused or failed session check
 * clears the stored login.
 */
package com.wellator.streetmap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StreetMapServer;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void firstRunAgreesThenShowsAdChecksSessionAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("使用条款与隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        TextView info = dialog.findViewById(R.id.tv_info);
        // The dialog text carries two clickable spans: the first opens 隐私政策 and the second 用户协议.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
        links[0].onClick(info);
        assertEquals("隐私政策", nextStarted(splash).getStringExtra("TITLE"));
        links[1].onClick(info);
        assertEquals("用户协议", nextStarted(splash).getStringExtra("TITLE"));

        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("需要同意相关协议才能使用APP哦", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Cancel keeps the dialog up, shows a toast and leaves IsFirst at true.
        assertTrue(QukanUtils.getValueBoolean("IsFirst", true));

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm dismisses the dialog and stores IsFirst as false; after idling, the ad view
        // holds one child and nothing has started yet.
        assertFalse(QukanUtils.getValueBoolean("IsFirst", true));
        shadowOf(getMainLooper()).idle();
        LinearLayout ads = splash.findViewById(R.id.ads_view);
        assertEquals(1, ads.getChildCount());
        assertEquals(null, nextStarted(splash));

        // Only after the ad's SHOW_MILLIS does the splash finish and open MainActivity, having
        // stored the three prices the server sends as Price_0 to Price_2.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.SHOW_MILLIS));
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(StreetMapServer.PRICES[0], QukanUtils.getValueInt("Price_0"));
        assertEquals(StreetMapServer.PRICES[1], QukanUtils.getValueInt("Price_1"));
        assertEquals(StreetMapServer.PRICES[2], QukanUtils.getValueInt("Price_2"));
    }

    @Test
    public void laterRunOfMemberSkipsDialogAndAdAndKeepsSession() throws Exception {
        QukanUtils.setValueBoolean("IsFirst", false);
        // Logs in through the server so the stored Session is one it accepts, then makes the user
        // a member for an hour.
        storeLogin("13800000001");
        String session = QukanUtils.getValueString("Session");
        QukanUtils.setValueInt("VipTime", (int) (System.currentTimeMillis() / 1000) + 3600);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // No dialog and an empty ad view: a member skips the ad, and the accepted session stays
        // stored.
        assertEquals(0, ((LinearLayout) splash.findViewById(R.id.ads_view)).getChildCount());
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("13800000001", QukanUtils.getValueString("PhoneNum"));
        assertEquals(session, QukanUtils.getValueString("Session"));
    }

    @Test
    public void refusedSessionOrServerDownClearsLoginAndStillOpensMain() throws Exception {
        QukanUtils.setValueBoolean("IsFirst", false);
        launchWithStoredLogin("unknown-session");
        int port = server.port();
        // The second launch runs with the server down. The finally restarts it on the same port,
        // because streetmap.url is set only once and later tests still use it.
        server.stop();
        try {
            launchWithStoredLogin("any-session");
        } finally {
            server = new StreetMapServer(port);
        }
    }

    private void launchWithStoredLogin(String session) throws Exception {
        QukanUtils.setValueString("PhoneNum", "13800000002");
        QukanUtils.setValueString("Session", session);
        QukanUtils.setValueInt("VipTime", (int) (System.currentTimeMillis() / 1000) + 3600);
        // Reset so the toast checked below comes from this launch. A refused session and an
        // unreachable server both show the network error toast and clear PhoneNum, Session and
        // VipTime.
        ShadowToast.reset();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", QukanUtils.getValueString("PhoneNum"));
        assertEquals("", QukanUtils.getValueString("Session"));
        assertEquals(0, QukanUtils.getValueInt("VipTime"));
    }
}
