/*
 * Covers MainActivity's buttons and VR list, BrowserActivity, and TestActivity. Each VR row holds
 * two cells, each a poster followed by a title in the same parent. The helpers find a poster by
 * going from a title to its parent's first child. A poster opens BrowserActivity for a member and
 * VipActivity otherwise.
 */
package com.wellator.streetmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestCase {

    /** The poster above a title of a VR row: the adapter sets its id to the entry index. The list takes the fragment tag id. */
    private static View poster(MainActivity main, int row, int titleId) {
        // row lays the list out first, since findViewHolderForAdapterPosition only finds rows that
        // have been laid out.
        View title = row((RecyclerView) main.findViewById(R.id.vr_fragment), row).findViewById(titleId);
        return ((ViewGroup) title.getParent()).getChildAt(0);
    }

    /**
     * Goes from the poster back up to its cell and reads the title there, so both helpers point at
     * the same cell.
     */
    private static String title(MainActivity main, int row, int titleId) {
        View cell = (View) poster(main, row, titleId).getParent();
        return ((TextView) cell.findViewById(titleId)).getText().toString();
    }

    @Test
    public void mainOpensLoginAndFamilyAndTheVrList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.btn_family).performClick();
        assertEquals(FamilyActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Two rows are expected; row 1 holds 西湖 on the left and 外滩 on the right.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.vr_fragment)).getAdapter().getItemCount());
        assertEquals("西湖", title(main, 1, R.id.textView1));
        assertEquals("外滩", title(main, 1, R.id.textView2));
        poster(main, 1, R.id.textView2).performClick();
        // With no VipTime stored the user is not a member, so the poster leads to VipActivity.
        assertEquals(VipActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void vrEntryOfEachCellOpensForAMember() {
        // A VipTime one hour ahead makes isVip true for the whole test.
        QukanUtils.setValueInt("VipTime", (int) (System.currentTimeMillis() / 1000) + 3600);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        poster(main, 1, R.id.textView1).performClick();
        Intent left = nextStarted(main);
        assertEquals(BrowserActivity.class.getName(), left.getComponent().getClassName());
        assertEquals("西湖", left.getStringExtra("TITLE"));
        assertEquals("http://street.example/vr/xihu.html", left.getStringExtra("URL"));
        poster(main, 1, R.id.textView2).performClick();
        Intent right = nextStarted(main);
        assertEquals("外滩", right.getStringExtra("TITLE"));
        assertEquals("http://street.example/vr/waitan.html", right.getStringExtra("URL"));
        poster(main, 0, R.id.textView2).performClick();
        // Row 0's right cell is 长城, which shows that each cell opens its own entry.
        assertEquals("长城", nextStarted(main).getStringExtra("TITLE"));
    }

    @Test
    public void browserShowsTheTitleLoadsTheUrlAndGoesBack() {
        Intent intent = new Intent().putExtra("TITLE", "故宫").putExtra("URL", "http://street.example/vr/gugong.html");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("故宫", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
        WebView web = browser.findViewById(R.id.web_view);
        // The shadow records the URL passed to loadUrl, which is the URL extra unchanged.
        assertEquals("http://street.example/vr/gugong.html", shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.btn_back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void testScreenLoadsItsPageHoldsLinksAndShowsLoadErrors() {
        TestActivity test = Robolectric.setupActivity(TestActivity.class);
        WebView web = test.findViewById(R.id.pay_view);
        test.findViewById(R.id.btn_buy).performClick();
        assertEquals("https://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true and the last loaded URL stays the first page, so a
        // tapped link does not navigate away.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.baidu.com/s"));
        assertEquals("https://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://www.baidu.com/");
        // A load error replaces the page with an error message loaded as data.
        assertEquals("加载失败,请检查网络", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
