/*
 * Robolectric tests for the place search screen opened from the start and end fields of
 * MainActivity: keyword search, the ways a search is triggered, and the search_history table.
 * setUp launches main and gives it a location in Beijing before each test, so results come from
 * that city. open clicks a field and returns the ChoicePositionActivity it starts. titles reads
 * the result list through its adapter, pick simulates an item click, and history returns
 * search_history titles newest first.
 */
package com.hg.shuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hg.shuke.activity.ChoicePositionActivity;
import com.hg.shuke.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.reset();
        main = AppHost.launch();
        AppHost.fix(39.908720, 116.397480);
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    private ChoicePositionActivity open(int field) {
        main.findViewById(field).performClick();
        return AppHost.next(main, ChoicePositionActivity.class);
    }

    /**
     * Returns an empty list while the adapter is unset, as before any search.
     */
    private static List<String> titles(ChoicePositionActivity search) {
        ListView list = search.findViewById(R.id.result_lv);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(MainScreenTest.text(adapter.getView(i, null, list).findViewById(R.id.title)));
        }
        return titles;
    }

    /**
     * A null view is passed, and position doubles as the item id.
     */
    private static void pick(ChoicePositionActivity search, int position) {
        ((ListView) search.findViewById(R.id.result_lv)).performItemClick(null, position, position);
    }

    private static List<String> history() {
        List<String> titles = new ArrayList<>();
        // Orders by createTime descending, so index 0 is the newest; try-with-resources closes the
        // cursor.
        try (Cursor c = AppHost.app().getDb().rawQuery("select title from search_history order by createTime desc", null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /** A typed keyword lists the city's matching places; picking one sets the end and records it in history. */
    @Test
    public void typedKeywordPicksEnd() {
        ChoicePositionActivity search = open(R.id.please_input_end);
        assertTrue(titles(search).isEmpty());
        ((EditText) search.findViewById(R.id.search_key)).setText("站");
        AppHost.idle();
        assertEquals(Arrays.asList("北京站", "北京西站", "北京南站"), titles(search));
        // Index 1 picks the second result: the end field takes its title, the screen finishes, and
        // it becomes the only history row.
        pick(search, 1);
        assertEquals("北京西站", MainScreenTest.text(main.findViewById(R.id.please_input_end)));
        assertTrue(search.isFinishing());
        assertEquals(Arrays.asList("北京西站"), history());
    }

    /** The search button and the keyboard's search key run the keyword; an empty keyword searches nothing. */
    @Test
    public void searchKeysAndEmptyKeyword() {
        ChoicePositionActivity search = open(R.id.please_input_start);
        EditText key = search.findViewById(R.id.search_key);
        // The text changes twice in a row; after the button only the latest keyword's results are
        // listed.
        key.setText("站");
        key.setText("颐和");
        search.findViewById(R.id.search_tx).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("颐和园", "北京大学"), titles(search));
        key.setText("故宫");
        // The keyboard's search action runs the keyword the same way the button does.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle();
        assertEquals(Arrays.asList("故宫博物院"), titles(search));
        // An empty keyword runs no search, so the previous results stay listed and can still be
        // picked.
        key.setText("");
        search.findViewById(R.id.search_tx).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("故宫博物院"), titles(search));
        pick(search, 0);
        assertEquals("故宫博物院", MainScreenTest.text(main.findViewById(R.id.please_input_start)));
    }

    /** Issue 7 rule: history shows the newest 20 first, keeps the newest 20, and a place picked again gets a new time. */
    @Test
    public void historyKeepsNewest20AndRefreshesRepick() {
        SQLiteDatabase db = AppHost.app().getDb();
        // 21 rows with createTime 1 to 21, so place 21 is the newest and place 1 the oldest.
        for (int i = 1; i <= 21; i++) {
            ContentValues row = new ContentValues();
            row.put("title", "地点" + i);
            row.put("detail", "地址" + i);
            row.put("lat", 39.9 + i / 1000.0);
            row.put("lng", 116.4);
            row.put("createTime", i);
            db.insert("search_history", null, row);
        }
        ChoicePositionActivity search = open(R.id.please_input_end);
        List<String> shown = titles(search);
        // Only 20 are listed, from place 21 at index 0 down to place 2 at index 19.
        assertEquals(20, shown.size());
        assertEquals("地点21", shown.get(0));
        assertEquals("地点2", shown.get(19));
        // Picking the oldest listed place gives it a new time, so it moves to the top. The table
        // still holds 20 rows, and place 1 has been removed.
        pick(search, 19);
        assertEquals("地点2", MainScreenTest.text(main.findViewById(R.id.please_input_end)));
        List<String> kept = history();
        assertEquals(20, kept.size());
        assertEquals("地点2", kept.get(0));
        assertFalse(kept.contains("地点1"));
    }
}
