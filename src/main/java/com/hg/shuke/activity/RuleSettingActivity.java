/*
 * Lists saved fare rules newest first, twenty at a time, from the SQLite "rule" table. getRulePage
 * reads the page at pageIndex and then advances it, so each call returns the next page; the scroll
 * listener appends pages, and updateData resets pageIndex to zero to rebuild from the top. The add
 * buttons open RuleDetailActivity without an id to create a rule, and onResume reloads only when
 * the application's updateRuleTag flag was set by a save there.
 */
package com.hg.shuke.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.adapter.RuleListViewAdapter;
import com.hg.shuke.bean.RuleBean;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class RuleSettingActivity extends AppCompatActivity {
    private final static int PAGE_SIZE = 20;

    private ListView ruleListView;
    private RuleListViewAdapter ruleListViewAdapter;

    private SKApplication skApplication;
    private TextView loadingMore;
    private LinearLayout emptyData;
    private SQLiteDatabase db;
    /**
     * The adapter is built over this list object, and later loads clear it or add to it in place,
     * then notify the adapter, instead of assigning a new list.
     */
    private List<RuleBean> ruleBeanList = new ArrayList<>();
    /**
     * Number of pages already read; the next query skips PAGE_SIZE times this many rows.
     */
    private int pageIndex = 0;

    private TextView addRule;
    private ImageView back;
    private ImageView add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skApplication = (SKApplication) getApplication();
        db = skApplication.getDb();
        setContentView(R.layout.activity_rule_setting);
        StatusBarUtil.setTransparentForWindow(RuleSettingActivity.this);
        StatusBarUtil.setDarkMode(RuleSettingActivity.this);

        initViewBind();
        initData();
        initEvent();

    }


    private void initData() {
        ruleBeanList = getRulePage();
        // Cleared because the list was just read fresh, so a flag left from earlier saves does not
        // cause a second reload in onResume.
        skApplication.updateRuleTag = false;

        // Only switches to the empty view here; checkEmpty also switches back once rules exist.
        if (ruleBeanList.size() == 0) {
            emptyData.setVisibility(View.VISIBLE);
            ruleListView.setVisibility(View.GONE);
        }

        ruleListViewAdapter = new RuleListViewAdapter(RuleSettingActivity.this, R.layout.activity_rule_item, ruleBeanList, this);
        ruleListView.setAdapter(ruleListViewAdapter);
    }

    private void initEvent() {
        back.setOnClickListener((View view) -> {
            finish();
        });

        ruleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

                    // Loads more when scrolling settles or flings with the last row visible; a
                    // page is requested even after a short one, and then adds nothing.
                    if (ruleListView.getLastVisiblePosition() >= (ruleListView.getCount() - 1)) {
                        ruleBeanList.addAll(getRulePage());
                        ruleListViewAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        addRule.setOnClickListener((View view) -> {
            startActivity(new Intent(RuleSettingActivity.this, RuleDetailActivity.class));
        });

        add.setOnClickListener((View view) -> {
            startActivity(new Intent(RuleSettingActivity.this, RuleDetailActivity.class));
        });

    }

    private void initViewBind() {
        ruleListView = findViewById(R.id.order_list);
        loadingMore = findViewById(R.id.loading_more);
        back = findViewById(R.id.back);
        emptyData = findViewById(R.id.empty_data);
        addRule = findViewById(R.id.add_rule);
        add = findViewById(R.id.add);

        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        View top = findViewById(R.id.top);
        top.setPadding(0, statusBarHeight, 0, 0);
    }

    private List<RuleBean> getRulePage() {
        loadingMore.setVisibility(View.VISIBLE);
        List<RuleBean> ruleBeans = new ArrayList<>();

        // Newest rules first by descending id; with pageIndex 2 the offset is 40, so rows 41 to 60
        // are returned.
        Cursor cursor = db.rawQuery("select * from rule order by id desc limit " + PAGE_SIZE + " offset " + PAGE_SIZE * (pageIndex), null);
        if (cursor.moveToFirst()) {
            do {
                RuleBean ruleBean = new RuleBean();
                ruleBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                ruleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                ruleBean.setStartingPrice(cursor.getLong(cursor.getColumnIndex("startingPrice")));
                ruleBean.setPrice(cursor.getLong(cursor.getColumnIndex("price")));
                ruleBean.setStartingLength(cursor.getDouble(cursor.getColumnIndex("startingLength")));
                ruleBeans.add(ruleBean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Advanced on every call, including one that returns no rows.
        pageIndex += 1;
        loadingMore.setVisibility(View.GONE);
        return ruleBeans;
    }

    /**
     * Rebuilds from the first page, since an edited or new rule may belong on any page already
     * shown.
     */
    private void updateData() {
        pageIndex = 0;
        ruleBeanList.clear();
        ruleBeanList.addAll(getRulePage());
        checkEmpty();
        ruleListViewAdapter.notifyDataSetChanged();
    }

    public void checkEmpty() {
        if (ruleBeanList.size() == 0) {
            emptyData.setVisibility(View.VISIBLE);
            ruleListView.setVisibility(View.GONE);
        } else {
            emptyData.setVisibility(View.GONE);
            ruleListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag lives on the application object, so a save made while this screen is paused
        // under RuleDetailActivity is still seen here.
        if (skApplication.updateRuleTag) {
            updateData();
            skApplication.updateRuleTag = false;
        }
    }
}
