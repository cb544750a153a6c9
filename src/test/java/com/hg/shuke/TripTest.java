/*
 * Robolectric tests for trips: the need for a rule, route choice cards, starting a trip, metering
 * distance and fare from locations, and settling an order. rule() seeds one active rule, and
 * pickEnd, click and startNavi drive the main screen the way a user would. fixLater spaces
 * locations in real time because the speed check measures real time. Results are read from views
 * and from the path_order and path_point tables; navigation screens are reached with AppHost.next.
 */
package com.hg.shuke;

import static com.hg.shuke.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hg.shuke.activity.GPSNaviActivity;
import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.activity.RuleSettingActivity;
import com.hg.shuke.data.DatabaseHelper;
import com.hg.shuke.dialog.OrderFinishDialog;
import com.hg.shuke.record.PathRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * Base location used by most tests; ends and later locations are given as offsets from it.
     */
    private static final double LAT = 39.908720, LNG = 116.397480;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(AppHost.app()).getWritableDatabase();
    }

    /** The active rule: 10 yuan up to 0.5 km, then 2 yuan a km. */
    private static void rule() {
        // The user_info row's ruleId 1 makes this rule the active one.
        db().execSQL("insert into rule (startingPrice, startingLength, price, title) values (1000, 0.5, 200, 'r')");
        db().execSQL("insert into user_info (ruleId) values (1)");
    }

    /**
     * Idles after every click so posted work, such as a route query, finishes before the next
     * assertion.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    /** The user drags the map to the end point and confirms it with a second tap on the pin. */
    private static void pickEnd(MainActivity main, double lat, double lng) {
        click(main, R.id.pic_to);
        MapView map = main.findViewById(R.id.map);
        // A touch-down on the map comes before the camera move, in the way a drag begins.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        AppHost.idle();
        click(main, R.id.pic_to);
    }

    /**
     * Clicks the first view that shows the start-navigation label; throws if none is shown.
     */
    private static void startNavi(MainActivity main) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "开始导航", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Real time of the previous location. It is static, so it carries over between tests, which is
     * why each test's first fixLater passes 0.
     */
    private static long last;

    /** A fix the given real time after the previous one (LocationService's speed check uses real time). */
    private static void fixLater(double lat, double lng, long ms) throws InterruptedException {
        // Sleeps until ms after the previous location, and not at all if that moment has passed:
        // with last + 1100 and 300 ms already gone, it sleeps 800 ms.
        Thread.sleep(Math.max(0, last + ms - System.currentTimeMillis()));
        AppHost.fix(lat, lng);
        last = System.currentTimeMillis();
    }

    /**
     * Assumes a ColorDrawable background; any other drawable throws ClassCastException.
     */
    private static int background(MainActivity main, int id) {
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    /** Without a rule, route choice and cruising open the rule list with a toast. */
    @Test
    public void needsRule() {
        MainActivity main = AppHost.launch();
        AppHost.fix(LAT, LNG);
        click(main, R.id.drive_route_query);
        AppHost.next(main, RuleSettingActivity.class);
        assertEquals("请先设置规则", AppHost.toast());
        click(main, R.id.start_aimless);
        AppHost.next(main, RuleSettingActivity.class);
        assertEquals("请先设置规则", AppHost.toast());
    }

    /** Route cards: durations in seconds, minutes and hours, fares below and above the start. */
    @Test
    public void routeChoice() {
        rule();
        MainActivity main = AppHost.launch();
        AppHost.fix(LAT, LNG);
        // A route query with no end picked only raises the toast.
        click(main, R.id.drive_route_query);
        assertEquals("请选择终点", AppHost.toast());
        // This end gives cards of 0.42 km and 0.60 km. The first is under the 0.5 km start length,
        // so it costs 10.00; the second is over it and costs 10.19.
        pickEnd(main, LAT + 0.0027, LNG + 0.0035);
        click(main, R.id.drive_route_query);
        assertEquals(View.VISIBLE, main.findViewById(R.id.path3).getVisibility());
        assertEquals("51秒 0.42KM 10.00元 过路费 0 元 0", text(main, R.id.time1) + " " + text(main, R.id.length1)
                + " " + text(main, R.id.money1) + " " + text(main, R.id.pass_money1) + " " + text(main, R.id.traffic1));
        assertEquals("1.2分钟 0.60KM 10.19元", text(main, R.id.time2) + " " + text(main, R.id.length2) + " " + text(main, R.id.money2));
        int selected = main.getColor(R.color.colorPrimary03);
        assertEquals(selected, background(main, R.id.path1));
        // The selected card takes colorPrimary03 and the others return to white04.
        click(main, R.id.path2);
        assertEquals(selected, background(main, R.id.path2));
        assertEquals(main.getColor(R.color.white04), background(main, R.id.path1));
        click(main, R.id.close_choice_path);
        assertEquals(View.GONE, main.findViewById(R.id.choice_path).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.choice_from_end).getVisibility());
        // An end 0.5° to the north yields a single route, so path2 hides and duration switches to
        // hours.
        pickEnd(main, LAT + 0.5, LNG);
        click(main, R.id.drive_route_query);
        assertEquals(View.GONE, main.findViewById(R.id.path2).getVisibility());
        assertEquals("1.9小时 120.19元", text(main, R.id.time1) + " " + text(main, R.id.money1));
    }

    /** The start checks, the order row, and the navigation screen following the trip. */
    @Test
    public void startTrip() throws InterruptedException {
        rule();
        AppHost.agreed();
        AppHost.serveLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cruising before permissions are granted only raises the toast.
        click(main, R.id.start_aimless);
        assertEquals("未授权、请到设置授予定位权限", AppHost.toast());
        AppHost.grantPermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // new int[4] is all zeros, which is PERMISSION_GRANTED for each requested permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[4]);
        AppHost.startServices();
        click(main, R.id.start_aimless);
        // With permissions granted but no location yet, cruising asks the user to wait.
        assertEquals("无法获取位置信息,请稍后。", AppHost.toast());
        fixLater(LAT, LNG, 0);
        pickEnd(main, LAT + 0.0027, LNG);
        click(main, R.id.drive_route_query);
        startNavi(main);
        // Starting navigation writes the order row at once, with the start address and the rule's
        // starting price.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "path_order", "startAddress = '东长安街' and startingPrice = 1000"));
        GPSNaviActivity nav = AppHost.next(main, GPSNaviActivity.class);
        assertEquals("10.00", text(nav, R.id.order_money));
        // 0.0027° north is about 300 m in 1.1 s, roughly 273 m/s, so it counts. The distance is
        // 0.30, still under the 0.5 km start length, so the fare stays 10.00.
        fixLater(LAT + 0.0027, LNG, 1100);
        assertEquals("0.30 10.00", text(nav, R.id.navi_order_distance) + " " + text(nav, R.id.order_money));
    }

    /** Metering: no trip records nothing; a repeat and a fix over 340 m/s are dropped. */
    @Test
    public void metering() throws InterruptedException {
        rule();
        MainActivity main = AppHost.launch();
        // Both locations arrive before any trip starts and must add nothing to its distance.
        fixLater(LAT - 0.0027, LNG, 0);
        fixLater(LAT, LNG, 1100);
        click(main, R.id.start_aimless);
        GPSNaviActivity nav = AppHost.next(main, GPSNaviActivity.class);
        // The repeated point is dropped. 0.0045° is about 500 m, which counts and gives 0.50.
        fixLater(LAT, LNG, 1100);
        fixLater(LAT + 0.0045, LNG, 1100);
        assertEquals("0.50", text(nav, R.id.navi_order_distance));
        // The jump to +0.0126 is 0.0081° (about 900 m) in 1.1 s, over 340 m/s, so it is dropped.
        // +0.0072 is 0.0027° (about 300 m) past the last kept point: 0.80 km, and 10.00 + 0.30 x
        // 2.00 = 10.60.
        fixLater(LAT + 0.0126, LNG, 1100);
        fixLater(LAT + 0.0072, LNG, 1100);
        assertEquals("0.80 10.60", text(nav, R.id.navi_order_distance) + " " + text(nav, R.id.order_money));
    }

    /** Fare rule: PathRecord.addDistance below, at and above the starting length, cut to whole cents. */
    @Test
    public void fareByDistance() {
        rule();
        // The application's init runs only after the rule is inserted, before any PathRecord is
        // built.
        AppHost.app().init();
        PathRecord record = new PathRecord(new LatLng(LAT, LNG), "a");
        // 400 m, then 500 m in total, are within the 0.5 km start length, so the fare is 1000
        // cents. 1252 m is 752 m over: 1000 + 0.752 x 200 = 1150.4, cut to 1150.
        record.addDistance(400);
        long below = record.getmMoney();
        record.addDistance(100);
        long at = record.getmMoney();
        record.addDistance(752);
        assertEquals("1000 1000 1150", below + " " + at + " " + record.getmMoney());
    }

    /** Back from navigation, as Android does it. */
    private static Dialog back(Activity nav, MainActivity main) {
        // Replays Android's order when leaving navigation: finish and pause it, resume main, then
        // destroy it. The order finish dialog is then looked up on main.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        nav.finish();
        host.callActivityOnPause(nav);
        host.callActivityOnResume(main);
        host.callActivityOnDestroy(nav);
        AppHost.idle();
        return AppHost.shown(main, OrderFinishDialog.class);
    }

    /** Settlement: keep going keeps the order; finish saves it and its track once. */
    @Test
    public void settlement() throws InterruptedException {
        rule();
        MainActivity main = AppHost.launch();
        // The trip runs from 31.2317,121.4726 to 31.2284,121.4753, about 447 m, under the 0.5 km
        // start length, so the fare stays 10.00.
        fixLater(31.2317, 121.4726, 0);
        pickEnd(main, 31.2284, 121.4753);
        click(main, R.id.drive_route_query);
        startNavi(main);
        GPSNaviActivity nav = AppHost.next(main, GPSNaviActivity.class);
        // 2.1 s keeps the roughly 447 m hop near 213 m/s, under the 340 m/s limit.
        fixLater(31.2284, 121.4753, 2100);
        Dialog dialog = back(nav, main);
        // One string holds distance, fare, both addresses, the rule's start price, the per-km
        // price, the tolls and the start length.
        assertEquals("0.45 10.00 人民大道 人民大道201号 10.00 2.00 0.00 0.5", text(dialog, R.id.order_distance) + " "
                + text(dialog, R.id.order_money) + " " + text(dialog, R.id.start_address) + " " + text(dialog, R.id.end_address)
                + " " + text(dialog, R.id.starting_price) + " " + text(dialog, R.id.price) + " "
                + text(dialog, R.id.pass_money) + " " + text(dialog, R.id.starting_length));
        // Keep going reopens navigation for the same order; backing out again shows the dialog
        // again.
        dialog.findViewById(R.id.keep_navi).performClick();
        nav = AppHost.next(main, GPSNaviActivity.class);
        dialog = back(nav, main);
        dialog.findViewById(R.id.finish_order).performClick();
        // Even after the keep-going detour, finishing writes one order and one track row. The
        // track stores lat:lng pairs joined by ';'.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "path_order"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "path_point"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "path_order",
                "endAddress = '人民大道201号' and cast(distance as int) = 447 and money = 1000"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "path_point", "latLng like '31.2317:121.4726;%;31.2284:121.4753'"));
        // After settling, the end field is back to its prompt and the route cards are hidden.
        assertEquals("请选择目的地", text(main, R.id.please_input_end));
        assertEquals(View.GONE, main.findViewById(R.id.choice_path).getVisibility());
    }
}
