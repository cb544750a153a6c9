/*
 * Robolectric tests of the order history and order detail screens. Orders are inserted straight
 * into path_order through the app's database rather than through a trip. setUp resets statics and
 * fixes a noon as the base time, and tearDown destroys main screens still open. One test checks
 * the empty view, row texts, date headers and the detail screen with its map centre. The other
 * checks paging of 20 rows and one date header per day.
 */
package com.hg.shuke;

import static com.hg.shuke.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.activity.OrderDetailActivity;
import com.hg.shuke.activity.OrderHistoryActivity;
import com.hg.shuke.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Milliseconds per day, 86,400,000; the long literal makes the products of DAY in the tests
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private long noon;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Parsed in the default time zone, so it matches the dates the screens format.
        noon = DateUtils.stringToDate("2024-03-10 12:00:00", DateUtils.DATE_S6).getTime();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Inserts one order that started 30 minutes before createTime and ended at it, and returns the
     * new row id.
     */
    private static long order(long createTime, String start) {
        ContentValues values = new ContentValues();
        values.put("createTime", createTime);
        values.put("startTime", createTime - 30 * 60000);
        values.put("endTime", createTime);
        values.put("startAddress", start);
        values.put("endAddress", "天安门");
        values.put("distance", 12345.0);
        // The screens show these values as 12.35 km, 12.34, 10.00, 2.00 and 0.50.
        values.put("money", 1234);
        values.put("startingPrice", 1000);
        values.put("price", 200);
        values.put("passMoney", 50);
        values.put("startingLength", 3.5);
        return AppHost.app().getDb().insert("path_order", null, values);
    }

    /** Empty view, then orders newest first with a date header each, and an order's detail. */
    @Test
    public void historyListsOrdersAndOpensDetail() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.order).performClick();
        OrderHistoryActivity history = AppHost.next(main, OrderHistoryActivity.class);
        // With no orders, the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_data).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.order_list).getVisibility());

        long id = order(noon, "东长安街");
        order(noon - DAY, "西单");
        ContentValues track = new ContentValues();
        track.put("orderId", id);
        // Track points are lat:lng pairs separated by ';'.
        track.put("latLng", "39.90:116.30;39.96:116.40;39.92:116.50");
        AppHost.app().getDb().insert("path_point", null, track);
        // The history screen is opened again so it reads the rows inserted since the first visit.
        main.findViewById(R.id.order).performClick();
        history = AppHost.next(main, OrderHistoryActivity.class);
        ListView list = history.findViewById(R.id.order_list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the newest order; 11:30 is its 12:00 end minus 30 minutes.
        assertEquals("2024-03-10 东长安街 天安门 11:30 12:00 12.35 12.34", text(row, R.id.date) + " "
                + text(row, R.id.start_address) + " " + text(row, R.id.end_address) + " " + text(row, R.id.start_time)
                + " " + text(row, R.id.end_time) + " " + text(row, R.id.distance) + " " + text(row, R.id.money));
        View older = list.getAdapter().getView(1, null, list);
        // The older order falls on the previous day, so its row shows its own date header.
        assertEquals(View.VISIBLE, older.findViewById(R.id.date).getVisibility());
        assertEquals("2024-03-09 西单", text(older, R.id.date) + " " + text(older, R.id.start_address));

        row.findViewById(R.id.order_item).performClick();
        OrderDetailActivity detail = AppHost.next(history, OrderDetailActivity.class);
        assertEquals("2024-03-10 : 11:30 - 12:00", text(detail, R.id.title));
        assertEquals("12.35 12.34 东长安街 天安门 10.00 2.00 0.50 3.5", text(detail, R.id.order_distance) + " "
                + text(detail, R.id.order_money) + " " + text(detail, R.id.start_address) + " " + text(detail, R.id.end_address)
                + " " + text(detail, R.id.starting_price) + " " + text(detail, R.id.price) + " "
                + text(detail, R.id.pass_money) + " " + text(detail, R.id.starting_length));
        // The centre is the middle of the track's bounds, not the mean of its points: latitudes
        // 39.90 to 39.96 give 39.93, while the mean would be 39.9267; longitudes 116.30 to 116.50
        // give 116.40.
        LatLng centre = ReflectionHelpers.getField(((MapView) detail.findViewById(R.id.map)).getMap(), "target");
        assertEquals(39.93, centre.latitude, 1e-9);
        assertEquals(116.40, centre.longitude, 1e-9);
    }

    /** 20 orders a page, the next page loaded only at the end of the list, one date header a day across pages. */
    @Test
    public void pagesOfTwentyAndOneDateHeaderPerDay() {
        AppHost.launch();
        for (int i = 0; i < 45; i++) {
            // i / 3 days back and i % 3 minutes earlier: orders 0, 1 and 2 fall on one day at
            // 12:00, 11:59 and 11:58, and order 3 starts the day before. Newest-first order
            // therefore equals i order, three orders a day over 15 days.
            order(noon - i / 3 * DAY - i % 3 * 60000, "第" + i + "单");
        }
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.order_list);
        // The list's own scroll listener is taken by reflection so paging can be driven without
        // real scrolling.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Going idle at the top loads nothing, so the first count is still 20.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Each step selects the last row and then flings: 20 grows to 40, then to 45 with the last
        // 5, then stays 45 because no rows remain.
        int[] counts = {20, 40, 45, 45};
        for (int count : counts) {
            assertEquals(count, list.getCount());
            list.setSelection(count - 1);
            AppHost.idle();
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        }
        View row = null;
        for (int i = 0; i < 45; i++) {
            // Passing the previous row back in checks that a recycled row resets its date
            // visibility. Row 20 (20 % 3 = 2) shares its day with row 18 on the page before, so
            // its header stays hidden across the page break.
            row = list.getAdapter().getView(i, row, list);
            assertEquals("第" + i + "单", text(row, R.id.start_address));
            assertEquals(i % 3 == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.date).getVisibility());
            assertEquals(DateUtils.longToDate(noon - i / 3 * DAY, DateUtils.DATE_S3), text(row, R.id.date));
        }
    }
}
