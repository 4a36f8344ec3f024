/*
 * Drives FamilyActivity through its family list and its place search, checking the rows shown and
 * the BrowserActivity intent that a tapped row starts. A search sets the text of the btn_search
 * field and lets the main looper run. The CITY extra of the starting intent narrows the results.
 */
package com.wellator.streetmap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FamilyActivityTest extends AppTestCase {

    /**
     * setup runs create, start and resume, so the lists are filled before the helpers read them.
     */
    private static FamilyActivity open(Intent intent) {
        return Robolectric.buildActivity(FamilyActivity.class, intent).setup().get();
    }

    private static View row(FamilyActivity family, int listId, int position) {
        return row((RecyclerView) family.findViewById(listId), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs any work the text change posted before the test reads the
     * suggestion list.
     */
    private static void search(FamilyActivity family, String keyword) {
        ((TextView) family.findViewById(R.id.btn_search)).setText(keyword);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listShowsTheEntriesAndOpensTheirStreetView() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_family).performClick();
        FamilyActivity family = open(nextStarted(main));
        // Three entries are expected; row 1 is the second, 小李, whose 56 watchers show as 56人正在围观 >
        // .
        assertEquals(3, ((RecyclerView) family.findViewById(R.id.list_view)).getAdapter().getItemCount());
        View row = row(family, R.id.list_view, 1);
        assertEquals("小李", text(row, R.id.user_name));
        assertEquals("56人正在围观 > ", text(row, R.id.people_title));
        assertEquals("上海市黄浦区中山东一路", text(row, R.id.user_pos));

        row.performClick();
        Intent browser = nextStarted(family);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("小李", browser.getStringExtra("TITLE"));
        // The URL has the same form AddressListAdapter builds, taken from that entry's lat and
        // lng.
        assertEquals("http://street.example/street/?lat=31.24&lng=121.49", browser.getStringExtra("URL"));
    }

    @Test
    public void searchShowsPlacesWithAPointAndOpensTheirStreetView() {
        FamilyActivity family = open(new Intent());
        search(family, "天");
        assertEquals(View.VISIBLE, family.findViewById(R.id.sugest_item).getVisibility());
        // Two rows are expected for 天, which the test name ties to places that have a point; row 1
        // is 天坛公园 at 39.882, 116.406.
        assertEquals(2, ((RecyclerView) family.findViewById(R.id.sugest_list)).getAdapter().getItemCount());
        View row = row(family, R.id.sugest_list, 1);
        assertEquals("天坛公园", text(row, R.id.address_label));
        assertEquals("天坛东里甲1号", text(row, R.id.address_text));

        row.performClick();
        Intent browser = nextStarted(family);
        assertEquals("天坛公园", browser.getStringExtra("TITLE"));
        assertEquals("http://street.example/street/?lat=39.882&lng=116.406", browser.getStringExtra("URL"));
    }

    @Test
    public void searchKeepsToTheCitySkipsAnEmptyKeywordAndBackHidesTheList() {
        FamilyActivity family = open(new Intent().putExtra("CITY", "上海"));
        search(family, "天");
        RecyclerView suggestions = family.findViewById(R.id.sugest_list);
        // With CITY set to 上海, the same keyword gives one row, 新天地.
        assertEquals(1, suggestions.getAdapter().getItemCount());
        assertEquals("新天地", text(row(family, R.id.sugest_list, 0), R.id.address_label));

        // The first back press with suggestions showing only hides them and leaves the screen
        // open. An empty keyword then leaves them hidden, and only the next back press finishes
        // the screen.
        family.onBackPressed();
        assertEquals(View.INVISIBLE, family.findViewById(R.id.sugest_item).getVisibility());
        search(family, "");
        assertEquals(View.INVISIBLE, family.findViewById(R.id.sugest_item).getVisibility());
        assertFalse(family.isFinishing());
        family.onBackPressed();
        assertTrue(family.isFinishing());
    }
}
