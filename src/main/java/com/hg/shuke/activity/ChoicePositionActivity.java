/*
 * Lets the user pick a place by keyword and hands the chosen point back to MainActivity. On open,
 * it lists up to 20 recent picks stored in the search_history table. Searches go to the AMap POI
 * service within MainActivity.cityName, and onPoiSearched replaces the shared pois list with the
 * results. That one list backs both the adapter and item clicks, so a click position maps to the
 * row shown. A pick is passed to MainActivity.mainActivity.setAddress, saved to history, and the
 * screen closes.
 */
package com.hg.shuke.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.adapter.SearchResultAdapter;
import com.hg.shuke.utils.DialogUtils;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

import java.util.ArrayList;

public class ChoicePositionActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener {


    private ListView searchListView;
    private TextView searchTextView;
    private EditText searchKey;
    private LinearLayout searchTop;
    private ImageView back;
    private double lat, lng;
    private ArrayList<PoiItem> pois=new ArrayList<>();
    /**
     * Time of the last text edit in milliseconds; starting at 0 lets the first edit pass the
     * 2-second gap check.
     */
    private long beforeChangeTime=0;
    private SQLiteDatabase db;
    private SKApplication skApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skApplication=(SKApplication)getApplication();
        setContentView(R.layout.activity_choice_position);
        Intent intent = getIntent();
        lat = intent.getDoubleExtra("lat", 0);
        lng = intent.getDoubleExtra("lng", 0);
        fullScreen();
        initViewBind();
        initEvent();

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        db = skApplication.getDb();
        Cursor cursor = db.rawQuery("select * from search_history order by createTime desc limit 20",null);
        if (cursor.moveToFirst()){
            do {
                // Each history row is rebuilt into a PoiItem from its stored id, lat/lng, title
                // and detail (as snippet), so history and search results share one adapter and one
                // click path.
                LatLonPoint latLonPoint = new LatLonPoint(cursor.getDouble(cursor.getColumnIndex("lat")),cursor.getDouble(cursor.getColumnIndex("lng")));
                PoiItem poiItem = new PoiItem(cursor.getString(cursor.getColumnIndex("id")), latLonPoint, cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("detail")));
                pois.add(poiItem);
            }while (cursor.moveToNext());
            // The adapter is set only when history has rows; with an empty table the list has no
            // adapter until a search answers.
            SearchResultAdapter searchResultAdapter = new SearchResultAdapter(this, R.layout.search_resuslt_item, pois);
            searchListView.setAdapter(searchResultAdapter);
        }
        cursor.close();

    }

    /**
     * 获得历史记录的数量
     * @return long 历史记录数量
     */
    private long getHistoryNum() {
        Cursor cursor = db.rawQuery("select count(*) from search_history", null);
        // count(*) returns exactly one row, so moveToFirst is not checked.
        cursor.moveToFirst();
        long historyNum = cursor.getLong(0);
        cursor.close();
        return historyNum;
    }

    /**
     * 添加历史
     *
     * @param item 项
     */
    private void addHistory(PoiItem item) {
        // With 25 rows, the subquery skips the 20 newest by createTime (offset 20, at most 1000
        // rows) and deletes the five oldest; trimming happens before the current pick is written.
        if (getHistoryNum() > 20) {
            //数据超过20条，删除最早的数据
            db.execSQL("delete from search_history where id in (select id from search_history order by createTime desc limit 20,1000)");
        }
        //更新数据
        ContentValues contentValues = new ContentValues();
        contentValues.put("createTime", System.currentTimeMillis());
        // Rows are matched by detail, the POI snippet, so picking a place already in history only
        // refreshes its createTime and moves it to the top instead of adding a second row.
        int update = db.update("search_history", contentValues, "detail = ?", new String[]{item.getSnippet()});
        if (update < 1) {
            //无此数据，插入数据
            ContentValues values = new ContentValues();
            values.put("title", item.getTitle());
            values.put("detail", item.getSnippet());
            values.put("createTime", System.currentTimeMillis());
            values.put("lat", item.getLatLonPoint().getLatitude());
            values.put("lng", item.getLatLonPoint().getLongitude());
            db.insert("search_history", null, values);
        }
    }

    private void initEvent() {
        searchTextView.setOnClickListener(v->{
            // The dialog is shown before the query; query closes it at once on empty input.
            DialogUtils.showProgressDialog(ChoicePositionActivity.this, "正在搜索...", () -> {
                Toast.makeText(ChoicePositionActivity.this, "连接失败", Toast.LENGTH_LONG).show();
            });
            query(searchKey.getText().toString());
        });
        back.setOnClickListener((v)-> finish() );
        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // For edits at times T, T+1 s and T+4 s: T queries because the stored time starts
                 // at 0, T+1 s is skipped, and T+4 s queries. A skipped edit is not retried once
                 // typing stops, and no progress dialog is shown for these searches.
                 if (System.currentTimeMillis()-beforeChangeTime>2000){
                     query(searchKey.getText().toString());
                 }
                 // Updated on every edit, skipped or not, so the gap is measured from the previous
                 // keystroke rather than from the previous search.
                 beforeChangeTime=System.currentTimeMillis();
            }
        });
        searchKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId== EditorInfo.IME_ACTION_SEARCH) { // 搜索键SEARCH
                DialogUtils.showProgressDialog(ChoicePositionActivity.this, "正在搜索...", () -> {
                    Toast.makeText(ChoicePositionActivity.this, "连接失败", Toast.LENGTH_LONG).show();
                });
               query(searchKey.getText().toString());
            }
            // Returning false does not consume the editor action, for the search key or any other.
            return false;
        });
        searchListView.setOnItemClickListener((parent, view, position, id) -> {
                // The item comes from pois at the clicked position, which holds whatever the list
                // shows, history or results; MainActivity.mainActivity must already be set when a
                // place is picked.
                MainActivity.mainActivity.setAddress(pois.get(position));
                addHistory(pois.get(position));
                finish();
        });
    }

    private void initViewBind() {
        searchListView = findViewById(R.id.result_lv);
        searchTextView = findViewById(R.id.search_tx);
        searchKey = findViewById(R.id.search_key);
        searchTop = findViewById(R.id.search_top);
        back = findViewById(R.id.back);
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        searchTop.setPadding(0, statusBarHeight, 0, 0);
        searchKey.setFocusable(true);
        searchKey.setFocusableInTouchMode(true);
        // Focus goes to the search box so typing can start as soon as the screen opens.
        searchKey.requestFocus();
    }


    /**
     * 开始进行poi搜索
     */
    private void query(String key) {
        // Empty or null keys are ignored without calling the search service, and a search dialog
        // shown for them is closed.
        if (TextUtils.isEmpty(key)){
            DialogUtils.dismissProgressDialog();
            return ;
        }
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，
        // 第三个参数表示poi搜索区域
        String searchType = "120201|120302|141400|141200|170100|060101|050101|110101|150500|150200";
        PoiSearch.Query query = new PoiSearch.Query(key,
                searchType, MainActivity.cityName);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // searchPOIAsyn returns at once; results arrive in onPoiSearched, which also closes
            // the progress dialog.
            poiSearch.searchPOIAsyn();

        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    private void fullScreen() {
        StatusBarUtil.setTransparentForWindow(this);
        // Uses StatusBarUtil's dark mode here; the top bar is padded in initViewBind to sit below
        // the transparent status bar.
        StatusBarUtil.setDarkMode(this);
    }


    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Every callback clears the list and rebuilds the adapter, so previous history or results
        // are replaced even when rCode reports failure. Only 1000, the services SDK's success
        // code, comes with a result, so a failure leaves the list empty.
        DialogUtils.dismissProgressDialog();
        pois.clear();
        for (int i = 0; rCode == 1000 && i < result.getPois().size(); i++) {
            pois.add(result.getPois().get(i));
        }
        // A new adapter over the same pois list keeps list positions aligned with the item click
        // handler.
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(this, R.layout.search_resuslt_item, pois);
        searchListView.setAdapter(searchResultAdapter);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

}
