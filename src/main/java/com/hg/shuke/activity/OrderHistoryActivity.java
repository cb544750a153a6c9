/*
 * Lists saved trips from path_order, newest first, in pages of 20 rows, and loads the next page
 * when the list is scrolled to its end. getOrderPage reads the page at pageIndex, maps each row to
 * an OrderBean and advances pageIndex. initData puts the first page into orderBeanList and gives
 * that same list to the adapter. The scroll listener then appends later pages to it and notifies
 * the adapter. Each bean's showDate is cleared when its date equals that of the row before, even
 * across page borders.
 */
package com.hg.shuke.activity;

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
import com.hg.shuke.adapter.OrderListViewAdapter;
import com.hg.shuke.bean.OrderBean;
import com.hg.shuke.utils.DateUtils;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends AppCompatActivity {

    private static final int PAGE_SIZE = 20;
    private ListView orderListView;
    /**
     * The adapter holds this list instance, so later pages must be added to it in place. Assigning
     * a new list after initData would leave the adapter showing the old one.
     */
    private List<OrderBean> orderBeanList = new ArrayList<>();
    private SQLiteDatabase db;
    private OrderListViewAdapter orderListViewAdapter;
    private SKApplication skApplication;
    private TextView loadingMore;
    private ImageView back;
    private LinearLayout emptyData;

    /**
     * Zero-based index of the next page to query. It rises after every query, including queries
     * that return no rows.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skApplication = (SKApplication) getApplication();
        setContentView(R.layout.activity_order_history);
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setDarkMode(this);
        // initViewBind comes first because getOrderPage uses loadingMore. initEvent comes after
        // initData because the scroll listener uses the adapter built there.
        initViewBind();
        initData();
        initEvent();
    }


    private void initData() {
        db = skApplication.getDb();
        orderBeanList = getOrderPage();
        // Only the first page decides whether the empty placeholder replaces the list.
        if (orderBeanList.size() == 0) {
            emptyData.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.GONE);
        }
        orderListViewAdapter = new OrderListViewAdapter(this, R.layout.activity_order_history_item, orderBeanList);
        orderListView.setAdapter(orderListViewAdapter);
    }

    private void initEvent() {
        back.setOnClickListener((e) -> {
            finish();
        });
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //空闲或惯性滑动状态
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    //判断最后一个视图是否出现
                    if (orderListView.getLastVisiblePosition() >= (orderListView.getCount() - 1)) {
                        // When the last row is visible once scrolling stops or flings, the next
                        // page is appended. Past the end of the data the query returns no rows and
                        // the list stays the same.
                        orderBeanList.addAll(getOrderPage());
                        orderListViewAdapter.notifyDataSetChanged();
                    }
                }
            }

            //滑动时
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }


    private void initViewBind() {
        orderListView = findViewById(R.id.order_list);
        loadingMore = findViewById(R.id.loading_more);
        back = findViewById(R.id.back);
        emptyData = findViewById(R.id.empty_data);
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        findViewById(R.id.top).setPadding(0, statusBarHeight, 0, 0);
    }

    private List<OrderBean> getOrderPage() {
        loadingMore.setVisibility(View.VISIBLE);
        List<OrderBean> orderBeans = new ArrayList<>();
        // The offset is PAGE_SIZE times pageIndex. On the third call pageIndex is 2, so the query
        // reads rows 41 to 60 in descending createTime order.
        Cursor cur = db.rawQuery("select * from path_order order by createTime desc limit " + PAGE_SIZE + " offset " + PAGE_SIZE * pageIndex, null);
        if (cur.moveToFirst()) {
            do {
                OrderBean orderBean = new OrderBean();
                orderBean.setCreateTime(cur.getLong(cur.getColumnIndex("createTime")));
                orderBean.setStartTime(cur.getLong(cur.getColumnIndex("startTime")));
                orderBean.setStartAddress(cur.getString(cur.getColumnIndex("startAddress")));
                orderBean.setEndAddress(cur.getString(cur.getColumnIndex("endAddress")));
                orderBean.setsLat(cur.getDouble(cur.getColumnIndex("sLat")));
                orderBean.setsLng(cur.getDouble(cur.getColumnIndex("sLng")));
                orderBean.seteLat(cur.getDouble(cur.getColumnIndex("eLat")));
                orderBean.seteLng(cur.getDouble(cur.getColumnIndex("eLng")));
                orderBean.setDistance(cur.getDouble(cur.getColumnIndex("distance")));
                orderBean.setEndTime(cur.getLong(cur.getColumnIndex("endTime")));
                orderBean.setMoney(cur.getLong(cur.getColumnIndex("money")));
                orderBean.setId(cur.getInt(cur.getColumnIndex("id")));
                // The date string formatted from createTime is the value that rows are compared by
                // below.
                orderBean.setDate(DateUtils.longToDate(orderBean.getCreateTime(), DateUtils.DATE_S3));
                // Compares with the previous row, which for the first row of a page is the last
                // row of the pages already shown.
                List<OrderBean> previous = orderBeans.size() > 0 ? orderBeans : orderBeanList;
                // For two orders in a row on the same date, the second has showDate set to false
                // and the first is left as it was.
                if(previous.size() > 0){
                    OrderBean temp = previous.get(previous.size() - 1);
                    if(orderBean.getDate().equals(temp.getDate())){
                        orderBean.setShowDate(false);
                    }
                }
                orderBeans.add(orderBean);
            } while (cur.moveToNext());
        }
        cur.close();
        pageIndex++;
        loadingMore.setVisibility(View.GONE);
        return orderBeans;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
