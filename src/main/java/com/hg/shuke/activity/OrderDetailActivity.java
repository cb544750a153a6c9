/*
 * Shows one recorded trip from the path_order row whose id comes in the launching intent: its date
 * and time span, distance, fare breakdown and addresses, with its route on an AMap map. onCreate
 * must run initViewBind before initMap, because the MapView gets its onCreate there and getMap
 * comes after it. initMap must in turn run before initData, which adds markers and a polyline to
 * aMap. The route comes from the latLng column of path_point as "lat:lng" pairs joined by ";". It
 * is drawn as a blue line and the camera is fitted to it. The lifecycle overrides forward each
 * event to the MapView, which needs them to run and to release its resources.
 */
package com.hg.shuke.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.bean.OrderBean;
import com.hg.shuke.utils.DateUtils;
import com.hg.shuke.utils.PathSmoothTool;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends AppCompatActivity {

    private MapView mapView;
    private AMap aMap;
    private SKApplication skApplication;
    private TextView title;
    private SQLiteDatabase db;
    private ImageView back;
    /**
     * Filled from the database in initData. Its id starts as the intent extra and both queries use
     * it.
     */
    private OrderBean orderBean = new OrderBean();
    /**
     * Track points parsed from path_point. Both the polyline and the camera bounds read this list.
     */
    private List<LatLng> pointList = new ArrayList<>();
    /**
     * Smoother used by pathOptimize. Its intensity of 4 is set once in onCreate.
     */
    private PathSmoothTool mpathSmoothTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skApplication = (SKApplication) getApplication();
        setContentView(R.layout.activity_order_detail);
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setDarkMode(this);
        mpathSmoothTool = new PathSmoothTool();
        mpathSmoothTool.setIntensity(4);
        // Without an "id" extra the id is -1. If no row matches, no title or markers are set,
        // while the text views still show whatever orderBean holds.
        orderBean.setId(getIntent().getIntExtra("id", -1));
        initViewBind(savedInstanceState);
        initEvent();
        initMap();
        initData();
    }


    private void initEvent() {
        back.setOnClickListener(e -> finish());
    }

    private void initData() {
        db = skApplication.getDb();
        // 基本信息
        Cursor cur = db.rawQuery("select * from path_order where id = " + orderBean.getId(), null);
        // Only the first matching row is read. The title joins the creation date with the start
        // and end times.
        if (cur.moveToFirst()) {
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
            orderBean.setStartingPrice(cur.getInt(cur.getColumnIndex("startingPrice")));
            orderBean.setPrice(cur.getInt(cur.getColumnIndex("price")));
            orderBean.setPassMoney(cur.getInt(cur.getColumnIndex("passMoney")));
            orderBean.setStartingLength(cur.getDouble(cur.getColumnIndex("startingLength")));
            orderBean.setDate(DateUtils.longToDate(orderBean.getCreateTime(), DateUtils.DATE_S3));
            String start = DateUtils.longToDate(orderBean.getStartTime(), DateUtils.DATE_E2);
            String end = DateUtils.longToDate(orderBean.getEndTime(), DateUtils.DATE_E2);
            title.setText(orderBean.getDate() + " : " + start + " - " + end);
            LatLng fromLatLng = new LatLng(orderBean.getsLat(), orderBean.getsLng());
            LatLng toLatLng = new LatLng(orderBean.geteLat(), orderBean.geteLng());
            // Each marker gets its own freshly inflated view with its own icon, and
            // BitmapDescriptorFactory.fromView turns that view into the marker bitmap.
            View inflate = LayoutInflater.from(this).inflate(R.layout.ic_position_layout, mapView, false);
            ImageView icMarker = inflate.findViewById(R.id.ic_marker);
            icMarker.setImageResource(R.drawable.ic_from);
            aMap.addMarker(new MarkerOptions().snippet("DefaultMarker").icon(BitmapDescriptorFactory.fromView(inflate))
                    .position(fromLatLng));
            inflate = LayoutInflater.from(this).inflate(R.layout.ic_position_layout, mapView, false);
            icMarker = inflate.findViewById(R.id.ic_marker);
            icMarker.setImageResource(R.drawable.ic_to);
            aMap.addMarker(new MarkerOptions().snippet("DefaultMarker").icon(BitmapDescriptorFactory.fromView(inflate))
                    .position(toLatLng));
        }
        cur.close();
        TextView orderDistance = findViewById(R.id.order_distance);
        // Distance is divided by 1000 and shown with two decimals, so 8760 becomes "8.76".
        orderDistance.setText(String.format("%.2f", orderBean.getDistance() / 1000));
        TextView orderMoney = findViewById(R.id.order_money);
        // Money, starting price, price and pass money are each divided by 100f, so 2550 is shown
        // as "25.50".
        orderMoney.setText(String.format("%.2f", orderBean.getMoney() / 100f));
        TextView startAddress = findViewById(R.id.start_address);
        startAddress.setText(orderBean.getStartAddress());
        TextView endAddress = findViewById(R.id.end_address);
        endAddress.setText(orderBean.getEndAddress());
        TextView sPrice = findViewById(R.id.starting_price);
        sPrice.setText(String.format("%.2f", orderBean.getStartingPrice() / 100f));
        TextView price = findViewById(R.id.price);
        price.setText(String.format("%.2f", orderBean.getPrice() / 100f));
        TextView passPrice = findViewById(R.id.pass_money);
        passPrice.setText(String.format("%.2f", orderBean.getPassMoney() / 100f));
        TextView sLength = findViewById(R.id.starting_length);
        // The starting length uses Java's default double text, so 3.0 appears as "3.0" and is not
        // formatted like the other values.
        sLength.setText(orderBean.getStartingLength() + "");


        // 轨迹点
        Cursor cursor = db.rawQuery("select * from path_point where orderId = " + orderBean.getId(), null);
        // Only the first path_point row for the order is read. A latLng text of
        // "30.1:120.2;30.2:120.3" gives two points, with latitude before the colon. An empty or
        // null string leaves the list empty.
        if (cursor.moveToFirst()) {
            String pointsStr = cursor.getString(cursor.getColumnIndex("latLng"));
            if (!TextUtils.isEmpty(pointsStr)) {
                String[] split = pointsStr.split(";");
                for (String point : split) {
                    String[] latLng = point.split(":");
                    LatLng latlng = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                    pointList.add(latlng);
                }
            }
        }
        cursor.close();
        // The parsed points are drawn unchanged as one blue polyline 20 px wide.
        PolylineOptions polylineOption = new PolylineOptions().addAll(pointList);
        polylineOption.width(20f);
        polylineOption.color(Color.BLUE);
        aMap.addPolyline(polylineOption);
        // The camera fits all track points with 200 px padding. This replaces the zoom level 18
        // set in initMap. With no track points there are no bounds, and the camera stays.
        if (!pointList.isEmpty())
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(pointList), 200));
    }

    /**
     * Smooths a point list with the PathSmoothTool, draws the result as a blue polyline 20 px wide
     * and returns it. aMap must already be set by initMap.
     */
    public List<LatLng> pathOptimize(List<LatLng> originlist) {
        List<LatLng> pathoptimizelist = mpathSmoothTool.pathOptimize(originlist);
        PolylineOptions mOriginoptions = new PolylineOptions().addAll(pathoptimizelist);
        mOriginoptions.width(20f);
        mOriginoptions.color(Color.BLUE);
        aMap.addPolyline(mOriginoptions);
        return pathoptimizelist;
    }

    private void initViewBind(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        // MapView.onCreate must receive the saved state before getMap is called in initMap.
        mapView.onCreate(savedInstanceState);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        findViewById(R.id.top).setPadding(0, statusBarHeight, 0, 0);
    }

    private void initMap() {
        // The AMap is fetched once and kept in the field for all later map calls.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        // Hides the built-in zoom buttons on the map.
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Builds the smallest bounds that include every point. A null list returns a builder with
     * nothing included, and initData checks for an empty list before calling this.
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        //包含指定的经纬度点的最小经纬度范围
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointList == null) {
            return b.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            LatLng latlng = pointList.get(i);
            b.include(latlng);
        }
        return b.build();
    }


}
