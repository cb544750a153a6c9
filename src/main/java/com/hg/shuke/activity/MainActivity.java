/*
 * Runs the main map screen of a trip-fare app, from choosing a start and a destination to closing
 * a trip. A background location service broadcasts "lat:lon" fixes that update the current
 * position, and until the user takes over the map they also move the start point and trigger
 * throttled reverse geocoding. The user picks the start or end point with a centre picker or a
 * search screen, then asks the navigation engine for driving routes; up to three route cards show
 * time, distance, tolls and an estimated fare. Starting navigation creates an order row in SQLite
 * and opens the navigation screen. On return, a reverse geocode of the current position closes the
 * order, which is saved with its smoothed path. The code relies on privacy consent before init,
 * view binding before events, and permissions before map setup.
 */
package com.hg.shuke.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.bean.VersionInfo;
import com.hg.shuke.dialog.NaviTipDialog;
import com.hg.shuke.dialog.OrderFinishDialog;
import com.hg.shuke.dialog.PrivacyDialog;
import com.hg.shuke.dialog.UpdateDialog;
import com.hg.shuke.record.PathRecord;
import com.hg.shuke.service.LocationService;
import com.hg.shuke.utils.AnimationUtils;
import com.hg.shuke.utils.DialogUtils;
import com.hg.shuke.utils.MapUtils;
import com.hg.shuke.utils.PathSmoothTool;
import com.hg.shuke.utils.UpdateUtils;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.callback.UpdateCallback;
import com.leaf.library.StatusBarUtil;
import com.lihang.ShadowLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the navigation engine's listener, so route calculation results arrive here;
 * onCalculateRouteSuccess is the only navigation callback with a body.
 */
public class MainActivity extends AppCompatActivity implements AMapNaviListener {
    private static final String TAG = "MainActivity";

    private TextView pleaseInputEnd;
    private TextView pleaseInputStart;
    /**
     * Start address, filled by reverse geocoding or a search pick. While it is empty,
     * toGPSActivity refuses to start a trip; once it is non-empty, the splash countdown in initAd
     * ends early.
     */
    String fromAddress;
    private String toAddress;
    private MapView mapView;
    private AMap aMap;
    private Marker fromMarker;
    /**
     * Start point. It follows each location broadcast while moveMap is false; otherwise it comes
     * from the picker centre or a search result.
     */
    private LatLng fromLatLng;

    private Marker toMarker;
    private LatLng toLatLng;
    /**
     * True while the order-closing reverse geocode is in flight. handleRegeocodeSearch then
     * retries on error and closes the order on success, and loadOrder uses it to skip a second
     * start.
     */
    private boolean onOrderFinishLoading = false;
    private GeocodeSearch geocoderSearch;
    private PathSmoothTool mpathSmoothTool;
    /**
     * Static copy of the city from the latest successful reverse geocode.
     */
    public static String cityName;

    View adView;

    private Button jump;

    /**
     * Empty car number handed to the navigation engine's car info.
     */
    private String carNumber = "";

    /**
     * Selects which point, start (0) or end (1), that geocode results, centre picks and search
     * picks are applied to.
     */
    private int editTarget = 0;
    private int EDIT_TARGET_FROM = 0;
    private int EDIT_TARGET_END = 1;

    /**
     * Once true (map touch, search tap, aimless start, search pick), location broadcasts stop
     * moving the camera and the start point; reset sets it back to false.
     */
    private boolean moveMap = false;
    /**
     * True while the centre picker drives the edited point. Camera-finish geocoding needs it, and
     * setAddress shows the marker only when it is false.
     */
    private boolean canMove = true;

    /**
     * Endpoint lists are cleared and refilled on each route request; nothing in this class adds to
     * wayList, so requests carry no via points.
     */
    private List<NaviLatLng> startList = new ArrayList<>();
    private List<NaviLatLng> wayList = new ArrayList<>();
    private List<NaviLatLng> endList = new ArrayList<>();

    private SKApplication skApplication;
    private SQLiteDatabase db;

    private ImageView my;
    private ImageView order;

    private BitmapDescriptor fromIcon;
    private BitmapDescriptor toIcon;

    private ImageView picFrom;
    private ImageView picTo;

    private TextView closeChoicePath;

    private ImageView pickerImageView;

    private LinearLayout choiceFromEnd;
    private LinearLayout choicePath;

    private LinearLayout driveRouteQuery;
    private LinearLayout startAimless;
    private View includeView;

    private ShadowLayout path01;
    private ShadowLayout path02;
    private ShadowLayout path03;

    /**
     * Id of the highlighted route; -1 means none, and startNvi then refuses to navigate.
     */
    private int routeID = -1;

    /**
     * Alpha for the chosen route's overlay; the other routes are dimmed to 0.3.
     */
    private final static float ROUTE_SELECTED_TRANSPARENCY = 1f;
    private final static float ROUTE_UNSELECTED_TRANSPARENCY = 0.3f;

    private AMapNavi mAMapNavi;

    /**
     * Set once location permission counts as granted; toGPSActivity refuses to start a trip while
     * it is false.
     */
    private boolean hasPromissions = false;
    /**
     * Created in initEvent, before init passes it to the update check.
     */
    private Handler mHandler;
    private MyLocationStyle myLocationStyle;

    /**
     * Route overlays keyed by the engine's route id; clearRoute removes each one from the map
     * before emptying the array.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<RouteOverLay>();

    /**
     * Keeps the service instance handed back by the binder once bindService in initMap connects.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationService = ((LocationService.LocationBinder) service).getMyService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private LocationService locationService;
    /**
     * Time of the last broadcast-triggered reverse geocode; starting at 0 lets the first fix
     * through at once.
     */
    private long preRefresh = 0;
    /**
     * Handles the service's location broadcasts. The payload "result" is "lat:lon"; for example,
     * "30.5:114.3" sets currentLat to 30.5 and currentLon to 114.3. A null or blank payload is
     * ignored.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_in_background")) {
                String inputLocation = intent.getStringExtra("result");
                if (inputLocation == null || inputLocation.trim().equals("")) {

                } else {
                    // The first part is the latitude and the second the longitude.
                    String[] str = inputLocation.split(":");
                    currentLat = Double.parseDouble(str[0]);
                    currentLon = Double.parseDouble(str[1]);
                    // Only while the user has not taken over the map does a fix recentre the
                    // camera and replace the start point.
                    if (!moveMap) {
                        // 改变视角
                        fromLatLng = new LatLng(currentLat, currentLon);
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(fromLatLng));
                        // Limits geocoding to once per 20 000 ms. A fix at t=5 s after one
                        // geocoded at t=0 only moves the camera; a fix at t=21 s geocodes again.
                        if (System.currentTimeMillis() - preRefresh > 20000) {
                            preRefresh = System.currentTimeMillis();
                            LatLonPoint latLonPoint = new LatLonPoint(currentLat, currentLon);
                            // Searches within 200 m of the fix; the result reaches
                            // handleRegeocodeSearch, which with editTarget on the start writes the
                            // start address.
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
                        }
                    }
                }
            }
        }
    };
    /**
     * Boxed so that null means no fix has arrived yet; onResume, toGPSActivity and toMyLocation
     * test for that.
     */
    private Double currentLat;
    private Double currentLon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 检测隐私协议
        initPrivacy(savedInstanceState);

        // Published even before consent, so the static field points at the newest instance.
        mainActivity = this;
    }

    /**
     * If "agreePrivacy" is stored in "SP", init runs at once. Otherwise the dialog's first button
     * stores the flag synchronously with commit and then runs init, and the second finishes the
     * activity without setting any content.
     */
    private void initPrivacy(Bundle savedInstanceState) {
        SharedPreferences sf = getApplicationContext().getSharedPreferences("SP", Context.MODE_PRIVATE);
        if (sf.getBoolean("agreePrivacy", false)) {
            init(savedInstanceState);
            return;
        }

        PrivacyDialog privacyDialog = new PrivacyDialog(this, new PrivacyDialog.OnDialogKeyListener() {
            @Override
            public void onOneClick(PrivacyDialog dialog) {
                dialog.dismiss();
                sf.edit().putBoolean("agreePrivacy", true).commit();
                init(savedInstanceState);
            }

            @Override
            public void onTowClick(PrivacyDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        privacyDialog.show();
    }

    /**
     * The order matters here. Privacy flags reach the navigation SDK before any AMapNavi use. The
     * layout is set before views are bound. Marker icons exist before initMap may need them.
     * initEvent creates mHandler and geocoderSearch before the update check and the permission
     * path use them.
     */
    private void init(Bundle savedInstanceState) {
        NaviSetting.updatePrivacyShow(this, true, true);
        NaviSetting.updatePrivacyAgree(this, true);

        mpathSmoothTool = new PathSmoothTool();
        // Sets the smoothing strength used when saveOrder optimises the recorded track.
        mpathSmoothTool.setIntensity(4);

        skApplication = (SKApplication) getApplication();
        setContentView(R.layout.activity_main);
        skApplication.init();

        initViewBind(savedInstanceState);
        initResource();

        initAd();
        fullScreen();
        initData();
        initEvent();
        requestPermissions();

        // Results come back through mHandler, whose handler acts only on what == 9, by showing the
        // update dialog.
        UpdateUtils.checkUpdate(mHandler);
    }

    private void initData() {
        // Database shared with the application; addOrder and saveOrder write to it.
        db = skApplication.getDb();
    }

    private void initViewBind(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        // The map view must receive the saved state before getMap is used; onResume, onPause,
        // onSaveInstanceState and onDestroy forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);

        my = findViewById(R.id.my);
        order = findViewById(R.id.order);

        adView = findViewById(R.id.adView);
        jump = findViewById(R.id.jump);

        pleaseInputStart = findViewById(R.id.please_input_start);
        pleaseInputEnd = findViewById(R.id.please_input_end);

        pickerImageView = findViewById(R.id.picker_image_view);

        picFrom = findViewById(R.id.pic_from);
        picTo = findViewById(R.id.pic_to);

        choiceFromEnd = findViewById(R.id.choice_from_end);
        choicePath = findViewById(R.id.choice_path);
        closeChoicePath = findViewById(R.id.close_choice_path);

        driveRouteQuery = findViewById(R.id.drive_route_query);
        startAimless = findViewById(R.id.start_aimless);
        includeView = findViewById(R.id.paths_include);
        path01 = includeView.findViewById(R.id.path1);
        path02 = includeView.findViewById(R.id.path2);
        path03 = includeView.findViewById(R.id.path3);

        // The splash overlay starts visible; initAd hides it.
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the start and end icons from the same layout, each with its own drawable. They serve
     * both the two markers and the start and end bitmaps of route overlays.
     */
    private void initResource() {
        // Inflating against mapView with attach set to false resolves layout params without adding
        // the view to the map.
        View marker = LayoutInflater.from(this).inflate(R.layout.ic_position_layout, mapView, false);
        ImageView imageView = marker.findViewById(R.id.ic_marker);
        imageView.setImageResource(R.drawable.ic_from);
        fromIcon = BitmapDescriptorFactory.fromView(marker);

        marker = LayoutInflater.from(this).inflate(R.layout.ic_position_layout, mapView, false);
        imageView = marker.findViewById(R.id.ic_marker);
        imageView.setImageResource(R.drawable.ic_to);
        toIcon = BitmapDescriptorFactory.fromView(marker);
    }

    private void initEvent() {
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the update dialog is shown on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 9) {
                    showUpdateDialog(msg);
                }
            }
        };
        my.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, MyActivity.class);
            startActivity(intent);
        });

        order.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, OrderHistoryActivity.class);
            startActivity(intent);
        });

        // Leaves route choice. The navigation instance is destroyed, which driveRouteQuery detects
        // with isDestroyed and recreates. Markers are shown, routes and cards are removed, and the
        // start and end selection panel returns.
        closeChoicePath.setOnClickListener(v -> {
            AMapNavi.destroy();
            fromMarker.setAlpha(1.0f);
            toMarker.setAlpha(1.0f);
            clearRoute();
            choicePath.setVisibility(View.GONE);
            choiceFromEnd.setVisibility(View.VISIBLE);
            driveRouteQuery.setVisibility(View.VISIBLE);
            startAimless.setVisibility(View.VISIBLE);
        });

        driveRouteQuery.setOnClickListener(v -> {
            // A trip needs a fare rule, so without a rule id the user is sent to rule settings
            // instead of a route query.
            if (skApplication.getUserInfoBean().getRuleId() == null) {
                Intent intent = new Intent(MainActivity.this, RuleSettingActivity.class);
                startActivity(intent);
                Toast.makeText(MainActivity.this, "请先设置规则", Toast.LENGTH_LONG).show();
                return;
            }
            driveRouteQuery();
        });

        // Works as a toggle. A tap while the picker is already editing the start confirms it: the
        // centre stops driving the point, the marker reappears and the picker hides. Any other tap
        // starts editing the start point at its current position.
        picFrom.setOnClickListener(v -> {
            if (canMove && editTarget == EDIT_TARGET_FROM) {
                canMove = false;
                picFrom.setImageResource(R.drawable.ic_choice);
                fromMarker.setAlpha(1.0f);

                pickerImageView.setVisibility(View.GONE);
                return;
            }
            if (fromLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(fromLatLng));
            }
            // The marker is hidden while the centre picker icon stands in for it; the end marker
            // is shown.
            fromMarker.setAlpha(0.0f);
            toMarker.setAlpha(1.0F);
            editTarget = EDIT_TARGET_FROM;
            pickerImageView.setImageResource(R.drawable.ic_from);
            pickerImageView.setVisibility(View.VISIBLE);
            picFrom.setImageResource(R.drawable.ic_finish);
            picTo.setImageResource(R.drawable.ic_choice);
            canMove = true;
        });

        // Same toggle as for the start, applied to the destination.
        picTo.setOnClickListener(v -> {
            if (canMove && editTarget == EDIT_TARGET_END) {
                canMove = false;
                picTo.setImageResource(R.drawable.ic_choice);
                toMarker.setAlpha(1.0f);

                pickerImageView.setVisibility(View.GONE);
                return;
            }
            if (toLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(toLatLng));
            }
            toMarker.setAlpha(0.0f);
            fromMarker.setAlpha(1.0f);
            editTarget = EDIT_TARGET_END;
            pickerImageView.setImageResource(R.drawable.ic_to);
            pickerImageView.setVisibility(View.VISIBLE);
            picTo.setImageResource(R.drawable.ic_finish);
            picFrom.setImageResource(R.drawable.ic_choice);
            canMove = true;
        });

        try {
            // Every reverse geocode, whether from a broadcast, the picker or order closing,
            // returns through this listener to handleRegeocodeSearch.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    handleRegeocodeSearch(regeocodeResult, i);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        } catch (com.amap.api.services.core.AMapException e) {
            e.printStackTrace();
        }
        // Opens the search screen to choose a start. moveMap stops broadcasts from overriding the
        // choice, and the start marker stays hidden until setAddress(PoiItem) applies the pick.
        pleaseInputStart.setOnClickListener(v -> {

            moveMap = true;
            editTarget = EDIT_TARGET_FROM;
            if (toLatLng != null && toMarker != null) {
                toMarker.setAlpha(1.0F);
            }
            fromMarker.setAlpha(0.0f);
            pickerImageView.setVisibility(View.GONE);
            picTo.setImageResource(R.drawable.ic_choice);
            picFrom.setImageResource(R.drawable.ic_choice);

            Intent intent = new Intent(MainActivity.this, ChoicePositionActivity.class);
            // Both search entries pass the current start coordinates, so fromLatLng has to be set
            // by a fix or a pick before the tap.
            intent.putExtra("lat", fromLatLng.latitude);
            intent.putExtra("lng", fromLatLng.longitude);
            startActivity(intent);
        });

        pleaseInputEnd.setOnClickListener(v -> {
            moveMap = true;
            editTarget = EDIT_TARGET_END;
            if (fromLatLng != null && fromMarker != null) {
                fromMarker.setAlpha(1.0f);
            }
            pickerImageView.setVisibility(View.GONE);
            picTo.setImageResource(R.drawable.ic_choice);
            picFrom.setImageResource(R.drawable.ic_choice);
            Intent intent = new Intent(MainActivity.this, ChoicePositionActivity.class);
            intent.putExtra("lat", fromLatLng.latitude);
            intent.putExtra("lng", fromLatLng.longitude);
            startActivity(intent);
        });

        try {
            // The engine is a singleton fetched with the application context; this activity
            // removes itself as a listener in onDestroy.
            mAMapNavi = AMapNavi.getInstance(getApplicationContext());
            AMapCarInfo aMapCarInfo = new AMapCarInfo();
            aMapCarInfo.setCarNumber(carNumber);
            mAMapNavi.setCarInfo(aMapCarInfo);
            mAMapNavi.addAMapNaviListener(this);
        } catch (com.amap.api.maps.AMapException e) {
            e.printStackTrace();
        }

        startAimless.setOnClickListener(v -> {
            // Clears any planned route; naviType 1 marks a trip without a destination, which
            // records no toll.
            mAMapNavi.selectRouteId(-1);
            moveMap = true;
            naviType = 1;
            toGPSActivity();
        });

        // The cards map to indexes 0 to 2; selectPath turns an index into a route id through the
        // card's tag.
        path01.setOnClickListener(v -> {
            selectPath(0);
        });

        path02.setOnClickListener(v -> {
            selectPath(1);
        });

        path03.setOnClickListener(v -> {
            selectPath(2);
        });
    }

    /**
     * 1000 is the services SDK's success code. On failure, only an order-closing request is
     * reissued at the current position, repeating until success or until the progress dialog's
     * callback clears the flag. On success, the province, city, country and district names are
     * removed from the formatted address, so only the part below district level remains. Then
     * setAddress applies it to the edited point.
     */
    private void handleRegeocodeSearch(RegeocodeResult regeocodeResult, int i) {
        if (i != 1000) {
            if (onOrderFinishLoading) {
                LatLonPoint latLonPoint = new LatLonPoint(currentLat, currentLon);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
            return;
        }
        cityName = regeocodeResult.getRegeocodeAddress().getCity();
        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress()
                .replace(regeocodeResult.getRegeocodeAddress().getProvince(), "")
                .replace(regeocodeResult.getRegeocodeAddress().getCity(), "")
                .replace(regeocodeResult.getRegeocodeAddress().getCountry(), "")
                .replace(regeocodeResult.getRegeocodeAddress().getDistrict(), "");

        setAddress(address);
        // An empty address leaves the flag set and the progress dialog up, so closing waits for a
        // later result or the dialog's callback.
        if (onOrderFinishLoading) {
            if (TextUtils.isEmpty(address)) {
                return;
            }
            DialogUtils.dismissProgressDialog();
            // The end point is the coordinate that was queried, not one taken from the returned
            // address.
            LatLng point = new LatLng(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(), regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());
            // If the application holds no record, one is created with this point as both start and
            // end.
            if (skApplication.getPathRecord() == null) {
                skApplication.setPathRecord(new PathRecord(point, address));
            }
            skApplication.getPathRecord().setmEndAddress(address);
            skApplication.getPathRecord().setEndpoint(point);
            skApplication.getPathRecord().setEndTime(new Date());
            onOrderFinishLoading = false;
            // The end point is also appended to the track, after the recorded points.
            skApplication.getPathRecord().addPoint(point);
            showFinishDialog();
        }
    }

    /**
     * Called from several places (permission result, onResume with no fix, toMyLocation), so the
     * map and listeners are set up only once, and so are the markers, the service binding and the
     * receiver registration, which onDestroy releases. The service start still runs on every call.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // Any touch on the map counts as taking over, so later fixes no longer recentre it.
            aMap.addOnMapTouchListener(event -> moveMap = true);

            aMap.addOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Geocodes only while the picker is active. The map centre becomes the edited
                    // point, and the asynchronous result names it through setAddress.
                    if (canMove && pickerImageView.getVisibility() != View.GONE) {
                        if (editTarget == EDIT_TARGET_FROM) {
                            fromLatLng = MapUtils.getMapCenterPoint(mapView, aMap);
                            LatLonPoint latLonPoint = new LatLonPoint(fromLatLng.latitude, fromLatLng.longitude);
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);

                        } else if (editTarget == EDIT_TARGET_END) {
                            toLatLng = MapUtils.getMapCenterPoint(mapView, aMap);
                            LatLonPoint latLonPoint = new LatLonPoint(toLatLng.latitude, toLatLng.longitude);
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
                        }
                    }
                }
            });
        }

        // Runs on every call, so the location style is rebuilt and the zoom is reset to 18 each
        // time.
        View marker = LayoutInflater.from(this).inflate(R.layout.ic_my_position_layout, mapView, false);
        myLocationStyle = new MyLocationStyle();
        // Asks for a location dot update every 2000 ms.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(marker));
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色
        myLocationStyle.myLocationType(5);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        if (fromMarker == null) {
            fromMarker = aMap.addMarker(new MarkerOptions().title("我的位置").snippet("DefaultMarker").icon(fromIcon).alpha(0));
            toMarker = aMap.addMarker(new MarkerOptions().snippet("DefaultMarker").icon(toIcon).alpha(0));

            bindService(new Intent(this, LocationService.class), mServiceConnection, BIND_AUTO_CREATE);
            IntentFilter locationChangeFilter = new IntentFilter();
            locationChangeFilter.addAction("location_in_background");
            // Only senders holding this app's signature permission reach the receiver.
            registerReceiver(locationChangeBroadcastReceiver, locationChangeFilter, "com.hg.shuke.permission.LOCATION_BROADCAST", null);
        }

        //启动定位服务
        skApplication.startLocationService();
    }

    /**
     * Splash countdown timer; onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Ticks first after 1 s and then every second, each tick on the UI thread. Because && binds
     * tighter than ||, the overlay hides when cnt reaches 0 while it is still visible, or as soon
     * as a start address exists. With cnt starting at 5 and no address, the fifth tick, about 5 s
     * in, hides it. The timer is then cancelled and the tip dialog opens 500 ms later, the length
     * of the hide animation.
     */
    private void initAd() {
        ImageView adImage = findViewById(R.id.adImage);
        Picasso.with(this).load(R.drawable.ad).into(adImage);

        // Skipping only hides the overlay; the timer keeps running until the condition below ends
        // it.
        jump.setOnClickListener(v -> {
            AnimationUtils.showAndHiddenAnimation(adView, AnimationUtils.AnimationState.STATE_GONE, 500);
        });

        timer = new Timer();
        timer.schedule(new TimerTask() {
            int cnt = 5;

            @Override
            public void run() {
                MainActivity.this.runOnUiThread(() -> {
                    cnt--;
                    if (cnt <= 0 && adView.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(fromAddress)) {
                        AnimationUtils.showAndHiddenAnimation(adView, AnimationUtils.AnimationState.STATE_GONE, 500);
                        timer.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NaviTipDialog naviTipDialog = new NaviTipDialog(MainActivity.this, dialog -> dialog.dismiss());
                                naviTipDialog.show();
                            }
                        }, 500);
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only when both the first and second entries (coarse and fine location) are denied is
            // the toast shown; otherwise location counts as granted. The map is set up either way.
            // An interrupted request gives empty results, which count as denied.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取位置失败，请在设置中授权", Toast.LENGTH_LONG).show();
            } else {
                // Either location permission is enough; the storage results do not count.
                hasPromissions = true;
            }
            initMap();
        }
    }

    /**
     * The map is set up straight away only if all four permissions are held. Otherwise all four
     * are requested with code 1, and onRequestPermissionsResult completes setup.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            hasPromissions = true;
            initMap();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, 1);
        }
    }

    /**
     * Makes the status bar transparent over the map, with dark icons.
     */
    private void fullScreen() {
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setDarkMode(this);
    }

    /**
     * Time of the last back-key toast, used for the double-press exit.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A second back key-up within 2 s exits. Other keys keep their own handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // Ending the process after finish stops everything the app runs.
            System.exit(0);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is null until init runs after consent, so nothing here may touch the map before
        // that.
        if (mapView == null) {
            return;
        }
        mapView.onResume();
        // With no fix yet, map setup runs again; its guards keep the one-time parts from
        // repeating.
        if ((currentLat == null || currentLon == null)) {
            initMap();
        }
        // The application flag marks a trip still in progress, so coming back to this screen
        // starts closing the order.
        if (SKApplication.onOrder) {
            loadOrder();
        }
    }

    /**
     * Returns at once if closing is already in progress. The callback given to the progress dialog
     * clears the flag and offers a retry that calls this method again. The flag is set before the
     * query is sent, so handleRegeocodeSearch treats the result as the trip's end.
     */
    private void loadOrder() {
        if (onOrderFinishLoading) {
            return;
        }

        DialogUtils.showProgressDialog(this, "正在结算", () -> {
            onOrderFinishLoading = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("联网超时");
            builder.setMessage("请勿关闭应用，会导致数据丢失，请点击重试。");
            builder.setCancelable(false);
            builder.setPositiveButton("重试", (dialog, which) -> loadOrder());
            builder.show();
        });

        onOrderFinishLoading = true;
        // 请求网络获取地址数据
        LatLonPoint latLonPoint = new LatLonPoint(currentLat, currentLon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * The first button ends the trip: it clears the in-progress flag, saves the order and resets
     * the screen. The second returns to navigation through toGPSActivity, which keeps the existing
     * record and adds the current point.
     */
    public void showFinishDialog() {
        new OrderFinishDialog(this, skApplication.getPathRecord(), new OrderFinishDialog.OnDialogKeyListener() {
            @Override
            public void onOneClick(OrderFinishDialog dialog) {
                SKApplication.onOrder = false;
                saveOrder();
                dialog.dismiss();
                reset();
            }

            @Override
            public void onTowClick(OrderFinishDialog dialog) {
                dialog.dismiss();
                toGPSActivity();
            }
        }).show();
    }

    private void saveOrder() {
        // Requires that addOrder has already given the record its row id.
        PathRecord pathRecord = skApplication.getPathRecord();
        // 存储结算信息
        ContentValues values = new ContentValues();
        values.put("endAddress", pathRecord.getmEndAddress());
        values.put("endTime", pathRecord.getEndTime().getTime());
        values.put("eLat", pathRecord.getEndpoint().latitude);
        values.put("eLng", pathRecord.getEndpoint().longitude);
        values.put("distance", pathRecord.getDistance());
        values.put("money", pathRecord.getmMoney());
        // Updates the row that addOrder inserted, with the row chosen by the record's numeric id.
        db.update("path_order", values, "id = " + pathRecord.getId(), null);

        // 存储行车路线点
        List<LatLng> list = pathRecord.getmPathLinePoints();
        // Stores the track as "lat:lng" pairs joined by ';', with no trailing separator. A start
        // at (1,2), one smoothed point (3,4) and an end at (5,6) give "1.0:2.0;3.0:4.0;5.0:6.0".
        StringBuilder latLngList = new StringBuilder();
        latLngList.append(pathRecord.getStartpoint().latitude).append(":").append(pathRecord.getStartpoint().longitude).append(";");
        // Only the recorded points are smoothed; the start and end are added unsmoothed around
        // them.
        list = mpathSmoothTool.pathOptimize(list);
        for (int i = 0; i < list.size(); i++) {
            LatLng latLng = list.get(i);
            latLngList.append(latLng.latitude).append(":").append(latLng.longitude).append(";");
        }
        latLngList.append(pathRecord.getEndpoint().latitude).append(":").append(pathRecord.getEndpoint().longitude);

        values = new ContentValues();
        values.put("orderId", pathRecord.getId());
        values.put("latLng", latLngList.toString());

        // The query only checks whether a track row exists for this order, so a second save
        // updates it instead of inserting a duplicate.
        Cursor cursor = db.query("path_point", new String[]{"id"}, "orderId = ?", new String[]{pathRecord.getId() + ""}, null, null, null);
        if (cursor.moveToFirst()) {
            db.update("path_point", values, "orderId = ?", new String[]{pathRecord.getId() + ""});
        } else {
            db.insert("path_point", null, values);
        }
        cursor.close();

        skApplication.setPathRecord(null);
    }

    /**
     * Runs once per record: a record with an id is already stored, so resuming a trip adds no row.
     * The insert copies the current rule's starting price, per-km price and starting length, so
     * the order keeps the rule in force when it began. SQLiteDatabase.insert returns the new row
     * id, or -1 on error.
     */
    private void addOrder() {
        PathRecord pathRecord = skApplication.getPathRecord();
        if (pathRecord.getId() != null) {
            return;
        }
        // 存储订单起点信息
        ContentValues values = new ContentValues();
        values.put("startAddress", pathRecord.getmStartAddress());
        values.put("createTime", pathRecord.getStartTime().getTime());
        values.put("startTime", pathRecord.getStartTime().getTime());
        values.put("sLat", pathRecord.getStartpoint().latitude);
        values.put("sLng", pathRecord.getStartpoint().longitude);
        values.put("passMoney", pathRecord.getmPassMoney());
        values.put("startingPrice", skApplication.getRuleBean().getStartingPrice());
        values.put("price", skApplication.getRuleBean().getPrice());
        values.put("startingLength", skApplication.getRuleBean().getStartingLength());
        pathRecord.setId(db.insert("path_order", null, values));
    }

    /**
     * Returns the screen to editing the start point with the picker visible and the destination,
     * routes and cards cleared, then recentres at zoom 18 on the current fix, which must exist.
     */
    private void reset() {
        skApplication.setPathRecord(null);
        toLatLng = null;
        clearRoute();
        editTarget = EDIT_TARGET_FROM;
        fromMarker.setAlpha(0.0f);
        toMarker.setAlpha(0.0f);
        toAddress = "";
        moveMap = false;
        canMove = true;
        pleaseInputEnd.setText("请选择目的地");

        pickerImageView.setImageResource(R.drawable.ic_from);
        picFrom.setImageResource(R.drawable.ic_finish);
        pickerImageView.setVisibility(View.VISIBLE);
        choicePath.setVisibility(View.GONE);
        choiceFromEnd.setVisibility(View.VISIBLE);
        driveRouteQuery.setVisibility(View.VISIBLE);
        startAimless.setVisibility(View.VISIBLE);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentLat, currentLon)));
    }

    /**
     * Lifecycle calls are forwarded only if init has created the map view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
        // fromMarker is set in the same one-time block that registers the receiver and binds the
        // service, so it shows there is something to undo.
        if (fromMarker != null) {
            unregisterReceiver(locationChangeBroadcastReceiver);
            unbindService(mServiceConnection);
        }
        if (mAMapNavi != null)
            mAMapNavi.removeAMapNaviListener(this);
        if (timer != null)
            timer.cancel();
    }

    /**
     * Applies a geocoded address to the edited point and moves its marker there. While the picker
     * still follows the centre, the marker stays hidden because the picker icon stands in for it.
     */
    private void setAddress(String address) {
        if (editTarget == EDIT_TARGET_FROM) {
            fromAddress = address;
            pleaseInputStart.setText(fromAddress);
            fromMarker.setPosition(fromLatLng);
            if (!canMove) {
                fromMarker.setAlpha(1.0f);
            }
        } else if (editTarget == EDIT_TARGET_END) {
            toAddress = address;
            pleaseInputEnd.setText(toAddress);
            toMarker.setPosition(toLatLng);
            if (!canMove) {
                toMarker.setAlpha(1.0f);
            }
        }
    }

    public static MainActivity mainActivity;

    /**
     * Applies a place chosen on the search screen to the point named by editTarget. It ends picker
     * mode (canMove false), stops location takeover (moveMap true) and centres the camera on the
     * place.
     */
    public void setAddress(PoiItem poiItem) {
        picTo.setImageResource(R.drawable.ic_choice);
        picFrom.setImageResource(R.drawable.ic_choice);
        moveMap = true;
        canMove = false;
        if (editTarget == EDIT_TARGET_FROM) {
            fromMarker.setAlpha(1.0f);
            fromAddress = poiItem.getTitle();
            fromLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            pleaseInputStart.setText(fromAddress);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(fromLatLng));

        } else if (editTarget == EDIT_TARGET_END) {
            toMarker.setAlpha(1.0f);
            toAddress = poiItem.getTitle();
            toLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            pleaseInputEnd.setText(toAddress);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(toLatLng));
            toMarker.setPosition(toLatLng);
        }

        // Runs for both targets, so fromLatLng has to be set even when the destination is the
        // point being picked.
        fromMarker.setPosition(fromLatLng);

        pickerImageView.setVisibility(View.GONE);
    }

    /**
     * Recreates the navigation instance if closing route choice destroyed it. The query needs a
     * destination, hides the picker, frames both points, and sends one start and one end to the
     * engine. The answer arrives asynchronously in onCalculateRouteSuccess, which dismisses the
     * progress dialog.
     */
    public void driveRouteQuery() {
        if (AMapNavi.isDestroyed()) {
            try {
                mAMapNavi = AMapNavi.getInstance(getApplicationContext());
                mAMapNavi.addAMapNaviListener(this);
            } catch (com.amap.api.maps.AMapException e) {
                e.printStackTrace();
            }
        }
        if (toLatLng == null) {
            Toast.makeText(MainActivity.this, "请选择终点", Toast.LENGTH_LONG).show();
            return;
        }
        pickerImageView.setVisibility(View.GONE);
        fromMarker.setAlpha(1.0f);
        toMarker.setAlpha(1.0f);

        picFrom.setImageResource(R.drawable.ic_choice);
        picTo.setImageResource(R.drawable.ic_choice);

        startAimless.setVisibility(View.GONE);
        driveRouteQuery.setVisibility(View.GONE);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(fromLatLng);
        builder.include(toLatLng);
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 200, 200, 400, 200));

        canMove = false;
        choicePath.setVisibility(View.VISIBLE);
        choiceFromEnd.setVisibility(View.GONE);
        DialogUtils.showProgressDialog(this, "正在查询路线", null);

        // Removes overlays from an earlier query before the new result is drawn.
        clearRoute();

        startList.clear();
        startList.add(new NaviLatLng(fromLatLng.latitude, fromLatLng.longitude));
        endList.clear();
        endList.add(new NaviLatLng(toLatLng.latitude, toLatLng.longitude));

        mAMapNavi.calculateDriveRoute(startList, endList, wayList, 10);
    }

    /**
     * Card tags are left in place; selectPath checks that each tagged id still has an overlay.
     */
    private void clearRoute() {
        for (int i = 0; i < routeOverlays.size(); i++) {
            RouteOverLay route = routeOverlays.valueAt(i);
            route.removeFromMap();
        }
        routeOverlays.clear();
        hidePathView();
    }

    /**
     * Navigation mode passed as "type" to the navigation screen: 0 for a chosen route, 1 for
     * aimless, -1 before any choice.
     */
    private int naviType = -1;

    /**
     * Takes a View so it can serve as a click handler; navigation starts only once a route card is
     * selected.
     */
    public void startNvi(View view) {
        if (routeID != -1) {
            mAMapNavi.selectRouteId(routeID);
            naviType = 0;
            toGPSActivity();
        } else {
            Toast.makeText(MainActivity.this, "请选择路线", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Three checks must pass before a trip starts: a fare rule exists, location permission is
     * held, and both a start address and a fix exist. An existing record is kept, so resuming a
     * trip continues it; the current position is appended as a track point. Then the in-progress
     * flag is set, a row is inserted if the record has none, and navigation opens.
     */
    private void toGPSActivity() {
        if (skApplication.getUserInfoBean().getRuleId() == null) {
            Intent intent = new Intent(MainActivity.this, RuleSettingActivity.class);
            startActivity(intent);
            Toast.makeText(MainActivity.this, "请先设置规则", Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPromissions) {
            Toast.makeText(this, "未授权、请到设置授予定位权限", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(fromAddress) || (currentLon == null || currentLat == null)) {
            Toast.makeText(this, "无法获取位置信息,请稍后。", Toast.LENGTH_LONG).show();
            return;
        }

        LatLng startPoint = new LatLng(currentLat, currentLon);
        if (skApplication.getPathRecord() == null) {
            skApplication.setPathRecord(new PathRecord(startPoint, fromAddress));
        }
        skApplication.getPathRecord().getmPathLinePoints().add(startPoint);
        if (naviType == 0) {
            // Type 0 is route navigation, so the toll comes from the chosen overlay. Other types,
            // such as the aimless mode set by startAimless, record no toll. The toll is in yuan, as
            // the route cards show it, and is kept in cents like the fare.
            skApplication.getPathRecord().setmPassMoney(routeOverlays.get(routeID).getAMapNaviPath().getTollCost() * 100);
        } else {
            skApplication.getPathRecord().setmPassMoney(0);
        }

        SKApplication.onOrder = true;
        addOrder();
        Intent intent = new Intent(getApplicationContext(), GPSNaviActivity.class);
        intent.putExtra("type", naviType);
        startActivity(intent);
    }

    /**
     * Arrival, waypoint and failure callbacks have no body here, and route failure does not
     * dismiss the query's progress dialog.
     */
    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    /**
     * Draws each returned id that the engine has a path for, hides the plain markers because
     * overlays draw their own start and end icons, and highlights the first route. The loop index
     * picks the card, so only the first three routes get one.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        int[] routerIds = aMapCalcRouteResult.getRouteid();
        HashMap<Integer, AMapNaviPath> paths = mAMapNavi.getNaviPaths();
        clearRoute();
        for (int i = 0; i < routerIds.length; i++) {
            AMapNaviPath path = paths.get(routerIds[i]);
            if (path != null) {
                drawRoutes(routerIds[i], path, i);
            }
        }
        DialogUtils.dismissProgressDialog();

        fromMarker.setAlpha(0);
        toMarker.setAlpha(0);
        aMap.setMapType(4);
        if (routerIds.length > 0) {
            selectPath(0);
        }
    }

    /**
     * Time example: 45 s gives "45秒", 1800 s gives "30.0分钟" and 5400 s gives "1.5小时".
     */
    private void drawRoutes(int routeId, AMapNaviPath path, int i) {
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
        RouteOverLay routeOverLay = new RouteOverLay(aMap, path, this);
        routeOverLay.setStartPointBitmap(fromIcon.getBitmap());
        routeOverLay.setEndPointBitmap(toIcon.getBitmap());
        routeOverLay.setTrafficLine(true);
        routeOverLay.setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
        routeOverLay.addToMap();
        routeOverlays.put(routeId, routeOverLay);

        final int allTime = path.getAllTime();
        String time = "~";
        if (allTime < 60) {
            time = allTime + "秒";
        } else if (allTime < 60 * 60) {
            time = String.format("%.1f", allTime / 60.0) + "分钟";
        } else if (allTime >= 60 * 60) {
            time = String.format("%.1f", allTime / 60.0 / 60.0) + "小时";
        }

        // Rule amounts are in cents and lengths in km. Beyond the starting length, the fare is the
        // starting price plus the toll in cents plus extra km times the price, truncated to whole
        // cents; within it, it is the starting price plus the toll. Example: starting price 1000,
        // price 300, starting length 3, 10 000 m and a 5 yuan toll give 1000 + 500 + 7×300 = 3600,
        // shown as "36.00元".
        double startingLength = SKApplication.skApplication.getRuleBean().getStartingLength();
        String money = String.format("%.2f", (path.getAllLength() / 1000.0f > startingLength ? (long) (SKApplication.skApplication.getRuleBean().getStartingPrice() + path.getTollCost() * 100 + (path.getAllLength() / 1000.0f - startingLength) * SKApplication.skApplication.getRuleBean().getPrice()) : SKApplication.skApplication.getRuleBean().getStartingPrice() + path.getTollCost() * 100) / 100f) + "元";
        String passMoney = "过路费 " + path.getTollCost() + " 元";
        String length = String.format("%.2f", path.getAllLength() / 1000.0) + "KM";
        String trafficLightNumber = "" + path.getTrafficLightCount();

        // Routes past the third are drawn on the map but get no card.
        switch (i) {
            case 0:
                initPath1(routeId, path.getLabels(), time, length, money, passMoney, trafficLightNumber);
                break;
            case 1:
                initPath2(routeId, path.getLabels(), time, length, money, passMoney, trafficLightNumber);
                break;
            case 2:
                initPath3(routeId, path.getLabels(), time, length, money, passMoney, trafficLightNumber);
                break;
        }
    }

    /**
     * Hides all three cards; clearRoute calls it so stale cards go away with their routes.
     */
    private void hidePathView() {
        path01.setVisibility(View.GONE);
        path02.setVisibility(View.GONE);
        path03.setVisibility(View.GONE);
    }

    /**
     * The card's tag carries the route id that selectPath reads back.
     */
    public void initPath1(int routeID, String path_tag, String time, String length, String money, String passMoney, String tfc) {
        path01.setTag(routeID);
        path01.setVisibility(View.VISIBLE);
        ((TextView) includeView.findViewById(R.id.path_tag1)).setText(path_tag);
        ((TextView) includeView.findViewById(R.id.money1)).setText(money);
        ((TextView) includeView.findViewById(R.id.pass_money1)).setText(passMoney);
        ((TextView) includeView.findViewById(R.id.length1)).setText(length);
        ((TextView) includeView.findViewById(R.id.traffic1)).setText(tfc);
        ((TextView) includeView.findViewById(R.id.time1)).setText(time);
    }

    /**
     * Same as initPath1, for the second card.
     */
    public void initPath2(int routeID, String path_tag, String time, String length, String money, String passMoney, String tfc) {
        path02.setTag(routeID);
        path02.setVisibility(View.VISIBLE);
        ((TextView) includeView.findViewById(R.id.path_tag2)).setText(path_tag);
        ((TextView) includeView.findViewById(R.id.money2)).setText(money);
        ((TextView) includeView.findViewById(R.id.pass_money2)).setText(passMoney);
        ((TextView) includeView.findViewById(R.id.length2)).setText(length);
        ((TextView) includeView.findViewById(R.id.traffic2)).setText(tfc);
        ((TextView) includeView.findViewById(R.id.time2)).setText(time);
    }

    /**
     * Same as initPath1, for the third card.
     */
    public void initPath3(int routeID, String path_tag, String time, String length, String money, String passMoney, String tfc) {
        path03.setTag(routeID);
        path03.setVisibility(View.VISIBLE);
        ((TextView) includeView.findViewById(R.id.path_tag3)).setText(path_tag);
        ((TextView) includeView.findViewById(R.id.money3)).setText(money);
        ((TextView) includeView.findViewById(R.id.pass_money3)).setText(passMoney);
        ((TextView) includeView.findViewById(R.id.length3)).setText(length);
        ((TextView) includeView.findViewById(R.id.traffic3)).setText(tfc);
        ((TextView) includeView.findViewById(R.id.time3)).setText(time);
    }

    /**
     * Resets every card to the plain background and dims the overlay of every tagged route still
     * in the array, then highlights the chosen card and takes its route id. Tags may point at
     * routes from an earlier query, which the null checks skip.
     */
    private void selectPath(int index) {
        path01.setLayoutBackground(getResources().getColor(R.color.white04));
        Integer routeId = (Integer) path01.getTag();
        if (routeId != null && routeOverlays.get(routeId) != null) {
            routeOverlays.get(routeId).setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
        }

        path02.setLayoutBackground(getResources().getColor(R.color.white04));
        routeId = (Integer) path02.getTag();
        if (routeId != null && routeOverlays.get(routeId) != null) {
            routeOverlays.get(routeId).setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
        }

        path03.setLayoutBackground(getResources().getColor(R.color.white04));
        routeId = (Integer) path03.getTag();
        if (routeId != null && routeOverlays.get(routeId) != null) {
            routeOverlays.get(routeId).setTransparency(ROUTE_UNSELECTED_TRANSPARENCY);
        }

        switch (index) {
            case 2:
                routeID = (Integer) path03.getTag();
                path03.setLayoutBackground(getResources().getColor(R.color.colorPrimary03));
                break;
            case 1:
                routeID = (Integer) path02.getTag();
                path02.setLayoutBackground(getResources().getColor(R.color.colorPrimary03));
                break;
            case 0:
                routeID = (Integer) path01.getTag();
                path01.setLayoutBackground(getResources().getColor(R.color.colorPrimary03));
                break;
        }

        if (routeID >= 0) {
            // Assumes the chosen card's route has an overlay in the current result.
            routeOverlays.get(routeID).setTransparency(ROUTE_SELECTED_TRANSPARENCY);
        }
    }

    /**
     * This and the remaining engine callbacks have no body; this screen acts only on route
     * results.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }


    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }


    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }


    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }


    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }


    @Override
    public void onPlayRing(int i) {

    }

    /**
     * Serves as a click handler: it recentres on the last fix, or reruns map setup when no fix has
     * arrived.
     */
    public void toMyLocation(View view) {
        if (currentLat != null && currentLon != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentLat, currentLon)));
        } else {
            initMap();
        }
    }

    /**
     * msg.obj carries the VersionInfo. An optional update starts the download and closes the
     * dialog. A compulsory one keeps the dialog open and feeds it start, progress and finish
     * events; the second button then finishes the activity, and every second-button press
     * dismisses the dialog.
     */
    private void showUpdateDialog(Message msg) {
        VersionInfo versionInfo = (VersionInfo) msg.obj;
        UpdateDialog updateDialog = new UpdateDialog(this, versionInfo, new UpdateDialog.OnDialogKeyListener() {
            @Override
            public void onOneClick(UpdateDialog updateDialog) {
                AppUpdater appUpdater = new AppUpdater(MainActivity.this, versionInfo.getApkUrl());
                if (!versionInfo.isCompulsion()) {
                    appUpdater.start();
                    updateDialog.dismiss();
                } else {
                    appUpdater.setUpdateCallback(new UpdateCallback() {
                        @Override
                        public void onStart(String url) {
                            updateDialog.onDownloadStart();
                        }

                        @Override
                        public void onProgress(long progress, long total, boolean isChange) {
                            updateDialog.onProgress(progress, total, isChange);
                        }

                        @Override
                        public void onFinish(File file) {
                            updateDialog.updateFinish();
                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDownloading(boolean isDownloading) {

                        }
                    });
                    appUpdater.start();
                }
            }

            @Override
            public void onTowClick(UpdateDialog updateDialog) {
                if (versionInfo.isCompulsion()) {
                    finish();
                }
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }
}
