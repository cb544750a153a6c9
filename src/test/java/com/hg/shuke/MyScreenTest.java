/*
 * Robolectric tests for the My screen and the screens it opens. They cover the profile
 * placeholders and order totals, editing user info, the About page's links, back handling in the
 * web screen, and dialog timeouts. setUp launches a fresh MainActivity for every test. Later
 * screens are reached by clicking and taking the next started activity with AppHost.next. Table
 * rows are seeded or checked with SQL through AppHost.app().getDb().
 */
package com.hg.shuke;

import static com.hg.shuke.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.shuke.activity.AboutActivity;
import com.hg.shuke.activity.ChoicePositionActivity;
import com.hg.shuke.activity.EditUserInfoActivity;
import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.activity.MyActivity;
import com.hg.shuke.activity.OrderHistoryActivity;
import com.hg.shuke.activity.RuleSettingActivity;
import com.hg.shuke.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyScreenTest {

    /**
     * Relaunched in setUp for each test; openMy always starts from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.reset();
        main = AppHost.launch();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Each call clicks the my button again, so each call returns a new MyActivity instance rather
     * than reusing an earlier one.
     */
    private MyActivity openMy() {
        main.findViewById(R.id.my).performClick();
        return AppHost.next(main, MyActivity.class);
    }

    /**
     * Clicks the first view whose text contains label. If nothing matches, found.get(0) throws
     * IndexOutOfBoundsException.
     */
    private static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Placeholders for an empty profile, order totals, and the links to the other screens. */
    @Test
    public void myScreenShowsProfileTotalsAndLinks() {
        // Two orders, distance in metres and money in cents. 1500 + 2500.4 = 4000.4 m shows as
        // 4.00 km, and 1234 + 766 = 2000 cents shows as 20.00.
        AppHost.app().getDb().execSQL("insert into path_order (distance, money) values (1500, 1234), (2500.4, 766)");
        MyActivity my = openMy();
        assertEquals("匿名用户", text(my, R.id.user_name));
        assertEquals("未设置车牌", text(my, R.id.car_number));
        assertEquals("未设置手机号", text(my, R.id.phone));
        assertEquals("2", text(my, R.id.order_count));
        assertEquals("4.00", text(my, R.id.distance));
        assertEquals("20.00", text(my, R.id.money));
        // links and screens are parallel arrays: clicking links[i] must start the activity at
        // screens[i].
        int[] links = {R.id.edit_user_info, R.id.rule_setting, R.id.about, R.id.order_info};
        Class<?>[] screens = {EditUserInfoActivity.class, RuleSettingActivity.class, AboutActivity.class, OrderHistoryActivity.class};
        for (int i = 0; i < links.length; i++) {
            my.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Name, plate and phone are saved to the one user_info row and shown on the My screen. */
    @Test
    public void editUserInfoKeepsOneRow() {
        // Saving twice with different phone numbers checks that the second save updates the
        // existing row rather than adding one. The final group_concat holds a single row with the
        // second phone.
        for (String phone : new String[]{"13800000000", "13900000000"}) {
            MyActivity my = openMy();
            my.findViewById(R.id.edit_user_info).performClick();
            EditUserInfoActivity edit = AppHost.next(my, EditUserInfoActivity.class);
            ((TextView) edit.findViewById(R.id.user_name)).setText("张三");
            ((TextView) edit.findViewById(R.id.car_number)).setText("京A12345");
            ((TextView) edit.findViewById(R.id.phone)).setText(phone);
            edit.findViewById(R.id.save).performClick();
            // A successful save closes the edit screen.
            assertTrue(edit.isFinishing());
        }
        MyActivity my = openMy();
        assertEquals("张三", text(my, R.id.user_name));
        assertEquals("京A12345", text(my, R.id.car_number));
        assertEquals("13900000000", text(my, R.id.phone));
        my.findViewById(R.id.edit_user_info).performClick();
        // Reopening the editor pre-fills the stored phone.
        assertEquals("13900000000", text(AppHost.next(my, EditUserInfoActivity.class), R.id.phone));
        assertEquals("张三 京A12345 13900000000", DatabaseUtils.stringForQuery(AppHost.app().getDb(),
                "select group_concat(userName || ' ' || carNumber || ' ' || phone, ';') from user_info", null));
    }

    /** The version name; the privacy page opens in the web screen; the site opens outside. */
    @Test
    public void aboutShowsVersionAndOpensLinks() {
        MyActivity my = openMy();
        my.findViewById(R.id.about).performClick();
        AboutActivity about = AppHost.next(my, AboutActivity.class);
        assertEquals("v1.0.0", text(about, R.id.version));
        // The site link leaves the app through an ACTION_VIEW intent. The privacy link stays
        // inside and opens WebActivity with the page title and URL.
        tap(about, "官方网站");
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.app-maker.example"), site.getData());
        tap(about, "隐私政策");
        WebActivity web = AppHost.next(about, WebActivity.class);
        assertEquals("隐私政策", text(web, R.id.web_title));
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://www.app-maker.example/ax/privacy.html", shadowOf(view).getLastLoadedUrl());
    }

    /** Back steps through the page history, then closes on the first page, or with no history after a redirect. */
    @Test
    public void webBackStepsThroughHistoryThenCloses() {
        String index = "http://www.app-maker.example/ax/privacy.html";
        Intent intent = new Intent(AppHost.app(), WebActivity.class).putExtra("url", index).putExtra("title", "隐私政策");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        // Two history entries: the first back press steps to the index page and keeps the screen
        // open, and the second, made on the first page, finishes it.
        shadow.pushEntryToHistory(index);
        shadow.pushEntryToHistory("http://www.app-maker.example/ax/terms.html");
        web.findViewById(R.id.back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(index, view.getUrl());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());

        // Here the only history entry differs from the requested url, as after a redirect, so the
        // first back press closes the screen.
        WebActivity redirected = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf((WebView) redirected.findViewById(R.id.webView)).pushEntryToHistory("http://www.app-maker.example/ax/privacy-v2.html");
        redirected.findViewById(R.id.back).performClick();
        assertTrue(redirected.isFinishing());
    }

    /** DialogUtils rule: a dialog's 20 s timeout closes that dialog only, not one a later screen shows. */
    @Test
    public void dialogTimeoutClosesOnlyItsOwnDialog() {
        // A search shows a loading dialog, then its screen is finished before the 20 s timeout.
        // Ten seconds later a new WebActivity shows its own loading dialog.
        AppHost.fix(39.908720, 116.397480);
        main.findViewById(R.id.please_input_end).performClick();
        ChoicePositionActivity search = AppHost.next(main, ChoicePositionActivity.class);
        ((EditText) search.findViewById(R.id.search_key)).setText("站");
        search.findViewById(R.id.search_tx).performClick();
        AppHost.idle();
        search.finish();
        AppHost.idleFor(10000);
        Intent intent = new Intent(AppHost.app(), WebActivity.class).putExtra("url", "http://www.app-maker.example/ax/privacy.html");
        Robolectric.buildActivity(WebActivity.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // These 10 s bring the first dialog to its 20 s timeout. The web screen's dialog must
        // still be showing, and the failure toast must not appear.
        AppHost.idleFor(10000);
        assertTrue(loading.isShowing());
        assertNotEquals("连接失败", AppHost.toast());
    }
}
