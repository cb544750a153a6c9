/*
 * Robolectric tests for fare rules: creating, activating, editing and deleting them through
 * RuleSettingActivity and RuleDetailActivity, plus the form's validation and fare preview. fill
 * writes values in FIELDS order, and save clicks save and checks the toast. stored() flattens the
 * rule table and user_info.ruleId into one string, so one assertion checks both the rows and the
 * active rule. Prices are stored in cents and lengths as reals: a form entry of 12 becomes 1200,
 * and 3 reads back as 3.0.
 */
package com.hg.shuke;

import static com.hg.shuke.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.activity.MyActivity;
import com.hg.shuke.activity.RuleDetailActivity;
import com.hg.shuke.activity.RuleSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleTest {

    /**
     * Form order used by fill and by the error arrays below: title, starting price, starting
     * length, price per kilometre.
     */
    private static final int[] FIELDS = {R.id.title, R.id.starting_price, R.id.starting_length, R.id.price};

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Needs at least FIELDS.length values; fewer throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity detail, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) detail.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /**
     * Rows are written as "id title startingPrice startingLength price", joined by ';', followed
     * by " active " and user_info's ruleId. The ruleId part is '-' when there is no user_info row
     * or the ruleId is null. With no rule rows group_concat gives null, and in SQLite a null in ||
     * makes the whole result null.
     */
    private static String stored() {
        return DatabaseUtils.stringForQuery(AppHost.app().getDb(), "select (select group_concat(id || ' ' || title || ' '"
                + " || startingPrice || ' ' || startingLength || ' ' || price, ';') from rule) || ' active '"
                + " || ifnull((select ruleId from user_info), '-')", null);
    }

    /**
     * Each save is checked through the toast it raises, whether a success or a validation error.
     */
    private static void save(Activity detail, String message) {
        detail.findViewById(R.id.save).performClick();
        assertEquals(message, AppHost.toast());
    }

    /**
     * Binds position into row through the adapter, recycling row when one is given, and returns
     * that row's rule_use switch as bound.
     */
    private static Checkable use(ListView list, int position, View row) {
        return list.getAdapter().getView(position, row, list).findViewById(R.id.rule_use);
    }

    /** Add rules (each made active), switch rows on and off (a recycled row keeps the active rule), open one to edit,
     * delete one after a long press and confirming. */
    @Test
    public void addSwitchEditAndDeleteRules() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.my).performClick();
        MyActivity my = AppHost.next(main, MyActivity.class);
        my.findViewById(R.id.rule_setting).performClick();
        RuleSettingActivity setting = AppHost.next(my, RuleSettingActivity.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.empty_data).getVisibility());
        // Both add buttons are used. The first save creates rule 1 and the second creates rule 2,
        // and each save makes its rule active, so user_info ends at 2.
        for (int button : new int[]{R.id.add_rule, R.id.add}) {
            setting.findViewById(button).performClick();
            RuleDetailActivity detail = AppHost.next(setting, RuleDetailActivity.class);
            fill(detail, button == R.id.add ? new String[]{"夜间", "12", "3", "2.5"} : new String[]{"白天", "10", "3.5", "2"});
            save(detail, "已保存");
            detail.finish();
        }
        assertEquals("1 白天 1000 3.5 200;2 夜间 1200 3.0 250 active 2", stored());
        assertEquals(250, AppHost.app().getRuleBean().getPrice());

        // The setting screen is resumed before the list is read; after that the empty placeholder
        // is hidden.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(setting);
        ListView list = setting.findViewById(R.id.order_list);
        assertEquals(View.GONE, setting.findViewById(R.id.empty_data).getVisibility());
        // Position 0 holds rule 2, the active one, so the list is not in ascending id order.
        View night = list.getAdapter().getView(0, null, list);
        assertTrue(use(list, 0, night).isChecked());
        // Rebinding the night row's view to position 1 only binds it; the active rule must stay 2.
        use(list, 1, list.getAdapter().getView(0, null, list));
        assertTrue(stored().endsWith("active 2"));
        View day = list.getAdapter().getView(1, null, list);
        assertEquals("白天", text(day, R.id.rule_title));
        assertFalse(use(list, 1, day).isChecked());
        // Tapping the day switch makes rule 1 active and unchecks the night row. A second tap
        // clears the active rule, so the rule bean becomes null.
        day.findViewById(R.id.rule_use).performClick();
        assertEquals("白天", AppHost.app().getRuleBean().getTitle());
        assertFalse(use(list, 0, night).isChecked());
        assertTrue(stored().endsWith("active 1"));
        day.findViewById(R.id.rule_use).performClick();
        assertTrue(stored().endsWith("active -"));
        assertNull(AppHost.app().getRuleBean());

        // Tapping the row body, not the switch, opens the detail screen for that rule.
        day.findViewById(R.id.rule_item).performClick();
        assertEquals("白天", text(AppHost.next(setting, RuleDetailActivity.class), R.id.title));
        // Day is made active again before it is deleted, so the deletion must also clear the
        // active rule.
        day.findViewById(R.id.rule_use).performClick();
        AppHost.idle();
        View item = list.getChildAt(1).findViewById(R.id.rule_item);
        // A hand-made touch-down, then a wait of tap timeout plus long-press timeout, then
        // touch-up forms a long press. It must open the confirm dialog and start no activity.
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
        item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle();
        assertNull(shadowOf(setting).getNextStartedActivity());
        AlertDialog dialog = AppHost.shown(setting, AlertDialog.class);
        assertEquals("删除后无法恢复！确认删除吗？", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Confirming removes rule 1: rule 2 alone remains, nothing is active, and the list drops
        // to one row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("2 夜间 1200 3.0 250 active -", stored());
        assertNull(AppHost.app().getRuleBean());
        assertEquals(1, list.getCount());
    }

    /** A rule opens with its preview; a non-number, each empty field and range stop the save; a good save updates it. */
    @Test
    public void ruleFormChecksEveryFieldAndRange() {
        AppHost.launch();
        // Rule 1 is seeded directly: 1000 cents start price, 3.5 km start length, 200 cents per
        // kilometre.
        AppHost.app().getDb().execSQL("insert into rule (title, startingPrice, startingLength, price) values ('白天', 1000, 3.5, 200)");
        Intent intent = new Intent(AppHost.app(), RuleDetailActivity.class).putExtra("id", 1);
        RuleDetailActivity detail = Robolectric.buildActivity(RuleDetailActivity.class, intent).setup().get();
        assertEquals("3.50", text(detail, R.id.starting_length));
        assertEquals("起步价 10.00 元，起步里程 3.5 公里，超出起步里程部分：每公里 2.00 元。", text(detail, R.id.rule_review0));
        assertEquals("3公里费用为10.00元：10.00 + 0 x 2.00 = 10.00", text(detail, R.id.rule_review1));
        // The 3 km preview is within the start length, so only the start price applies. At 13 km
        // the fare is 10.00 + (13 - 3.5) x 2.00 = 10.00 + 19.00 = 29.00.
        assertEquals("13公里费用为29.00元：10.00 + (13 - 3.5) x 2.00 = 29.00", text(detail, R.id.rule_review2));

        String[] good = {"夜间", "400", "1", "100"};
        // A lone "." is not a number and is rejected before any range check.
        fill(detail, "夜间", ".", "1", "100");
        save(detail, "请输入正确的数字");
        String[] empty = {"请输入名称", "请输入起步价", "请输入起步里程", "请输入里程费"};
        String[] range = {"起步价需要在 1 - 400 元内", "起步里程需要在 1 - 100 公里内", "里程费需要在 1 - 100 元内"};
        String[][] outOfRange = {{"0.99", "400.01"}, {"0.99", "100.01"}, {"0.99", "100.01"}};
        // Each field is blanked to get its empty message. The three numeric fields (i > 0) are
        // also set just below and just above their ranges (1-400, 1-100, 1-100), with good
        // restored before every attempt.
        for (int i = 0; i < FIELDS.length; i++) {
            fill(detail, good);
            ((TextView) detail.findViewById(FIELDS[i])).setText("");
            save(detail, empty[i]);
            for (int j = 0; i > 0 && j < 2; j++) {
                fill(detail, good);
                ((TextView) detail.findViewById(FIELDS[i])).setText(outOfRange[i - 1][j]);
                save(detail, range[i - 1]);
            }
        }
        // No failed save changed rule 1 or set an active rule.
        assertEquals("1 白天 1000 3.5 200 active -", stored());
        fill(detail, good);
        save(detail, "已保存");
        // The good values replace rule 1: 400 becomes 40000 cents, 1 becomes 1.0 and 100 becomes
        // 10000, and saving makes the rule active.
        assertEquals("1 夜间 40000 1.0 10000 active 1", stored());
        assertEquals(10000, AppHost.app().getRuleBean().getPrice());
        // At 11 km the preview reads 400.00 + (11 - 1.0) x 100.00 = 1400.00.
        assertEquals("11公里费用为1400.00元：400.00 + (11 - 1.0) x 100.00 = 1400.00", text(detail, R.id.rule_review2));
    }
}
