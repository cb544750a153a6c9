/*
 * Runs the AMap navigation view as a metered trip screen, showing the distance and fare kept in
 * SKApplication's path record, starting from the rule's starting price. The "type" extra picks the
 * mode: 0 starts route navigation, 1 starts aimless mode, and any other value starts neither.
 * onDestroy uses the same field to stop the matching mode before destroying the AMapNavi
 * singleton. Each SDK location update refreshes the two figures, lifecycle calls are forwarded to
 * the navigation view, and most other listener callbacks are empty.
 */
package com.hg.shuke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.utils.PathSmoothTool;

public class GPSNaviActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {



    AMapNaviView mAMapNaviView;
    private TextView orderDistance, orderMoney;
    private SKApplication skApplication;
    private PathSmoothTool mpathSmoothTool;
    AMapNavi mAMapNavi;
    /**
     * Mode from the "type" extra; it is -1 when absent, which starts no guidance and is handled
     * like aimless mode on destroy.
     */
    private Integer type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to SKApplication, so that class must be the app's
        // declared application.
        skApplication = (SKApplication) getApplicationContext();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_basic_navi);
        initViewBind();
        // initMap must run before the type check, since it obtains the mAMapNavi used by startNavi
        // and startAimlessMode.
        initMap(savedInstanceState);
        type = getIntent().getIntExtra("type", -1);
        mpathSmoothTool = new PathSmoothTool();
        mpathSmoothTool.setIntensity(4);

        if (type == 0) {
            mAMapNavi.startNavi(1);
        } else if (1 == type) {
            // Any active route guidance is stopped before aimless mode starts.
            mAMapNavi.stopNavi();
            mAMapNavi.startAimlessMode(3);
        }

    }


    private void initViewBind() {
        orderDistance = findViewById(R.id.navi_order_distance);
        orderMoney = findViewById(R.id.order_money);
        // The starting price is stored in hundredths, so 1000 shows as "10.00" until the first
        // location update replaces it with the path record's fee.
        orderMoney.setText(String.format("%.2f", skApplication.getRuleBean().getStartingPrice() / 100f));
    }

    /**
     * 初始化导航视图和导航对象
     */
    private void initMap(Bundle savedInstanceState) {
        mAMapNaviView = findViewById(R.id.navi_view);
        // The navigation view needs the saved state here, plus the onResume, onPause and onDestroy
        // calls that the overrides below forward to it.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        AMapNaviViewOptions aMapNaviViewOptions = mAMapNaviView.getViewOptions();
        aMapNaviViewOptions.setAfterRouteAutoGray(true);
        aMapNaviViewOptions.setSettingMenuEnabled(false);
        // Sets the view's anchor point to the fractions 0.5 and 0.6 of the view.
        aMapNaviViewOptions.setPointToCenter(0.5D,0.6D);
        aMapNaviViewOptions.setRouteListButtonShow(false);
        try {
            mAMapNavi = AMapNavi.getInstance(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // Registering this activity routes the SDK's location, route and guidance callbacks to the
        // methods below.
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.setEmulatorNaviSpeed(60);
        AMapCarInfo carInfo = new AMapCarInfo();
        // The car number comes from the user info edited in EditUserInfoActivity.
        carInfo.setCarNumber(skApplication.getUserInfoBean().getCarNumber());
        mAMapNavi.setCarInfo(carInfo);
        // Announced each time the screen is created, whatever the mode.
        mAMapNavi.playTTS("安行计程，开始为您计费。", true);
        mAMapNavi.setUseInnerVoice(true, true);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the view is destroyed, type 0 stops route guidance and every other value,
        // including -1, calls stopAimlessMode. AMapNavi.destroy then releases the singleton, so
        // the next getInstance builds a new one.
        mAMapNaviView.onDestroy();
        if (type == 0) {
            mAMapNavi.stopNavi();
        } else {
            mAMapNavi.stopAimlessMode();
        }
        AMapNavi.destroy();
    }

    /**
     * 导航创建失败
     */
    @Override
    public void onInitNaviFailure() {
        // Only a message is shown; the screen stays open.
        Toast.makeText(this, "init navi Failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * 导航创建成功
     */
    @Override
    public void onInitNaviSuccess() {
    }


    /**
     * 定位变化时刷新里程和金额
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Without a path record there is nothing to display, so the screen shows a data-lost
        // message and closes.
        if (skApplication.getPathRecord() == null) {
            Toast.makeText(GPSNaviActivity.this, "数据丢失", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Distance is divided by 1000 and money by 100, both shown to two decimals: a record of
        // 1500 and 1234 displays "1.50" and "12.34". The figures are kept in the path record; this
        // callback only redisplays them whenever the SDK reports a location.
        orderDistance.setText(String.format("%.2f", skApplication.getPathRecord().getDistance() / 1000f));
        orderMoney.setText(String.format("%.2f", skApplication.getPathRecord().getmMoney() / 100f));
    }



    /**
     * 播放提示音回调
     */
    @Override
    public void onPlayRing(int status) {

    }

    /**
     * 导航信息更新
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

    }

    /**
     * 地图模式更新
     */
    @Override
    public void onNaviMapMode(int naviMode) {

    }


    /**
     * 驾车路线计算失败通知
     *
     * @param errorcode 算路失败返回的错误码
     */
    @Override
    public void onCalculateRouteFailure(int errorcode) {



    }

    /**
     * 交通设施信息更新
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo amapNaviTrafficFacilityInfo) {

    }

    /**
     * 交通设施信息更新
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    /**
     * 显示转弯回调
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    /**
     * 隐藏转弯回调
     */
    @Override
    public void hideCross() {

    }

    /**
     * 显示车道信息
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    /**
     * 显示车道信息
     */
    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {

    }

    /**
     * 隐藏车道信息
     */
    @Override
    public void hideLaneInfo() {

    }

    /**
     * 路线计算成功
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
    }

    /**
     * 导航播报信息回调函数
     *
     * @param s             播报文字
     */
    @Override
    public void onGetNavigationText(String s) {

    }

    /**
     * 导航播报信息回调函数。
     * @param broadcastType 播报类型
     * @param s 播报文字
     */
    @Override
    public void onGetNavigationText(int broadcastType, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {
    }


    /**
     * 当使用导航皮肤样式时，点击退出按钮会回调此方法
     */
    @Override
    public void onNaviCancel() {
        // Exiting from the navigation skin's button closes the activity, which then runs the
        // cleanup in onDestroy.
        finish();
    }

    /**
     * 返回按钮点击回调
     */
    @Override
    public boolean onNaviBackClick() {
        // Returning false means the activity does not claim the back click itself.
        return false;
    }


    /**
     * GPS开关状态回调
     */
    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    /**
     * 已到达某个途经点
     */
    @Override
    public void onArrivedWayPoint(int i) {

    }

    /**
     * 当使用导航皮肤样式时，点击设置按钮会回调此方法
     */
    @Override
    public void onNaviSetting() {

    }

    /**
     * 当使用导航皮肤样式时，如果UI上面的转弯按钮可见，点击后会回调此方法
     */
    @Override
    public void onNaviTurnClick() {
    }

    /**
     * 当使用导航皮肤样式时，如果UI上面的下一个道路按钮可见，点击后会回调此方法
     */
    @Override
    public void onNextRoadClick() {

    }


    /**
     * 当使用导航皮肤样式时，点击扫描区域会回调此方法
     */
    @Override
    public void onScanViewButtonClick() {
    }


    /**
     * 返回巡航模式的统计信息
     */
    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    /**
     * 传回巡航模式的拥堵信息
     */
    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    /**
     * 提示GPS信号弱
     */
    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    /**
     * 高速服务区提示更新
     */
    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    /**
     * 路况更新回调
     */
    @Override
    public void onTrafficStatusUpdate() {

    }


    /**
     * 导航开始回调
     */
    @Override
    public void onStartNavi(int type) {

    }


    /**
     * 当使用导航皮肤样式时，点选地图后会回调此方法
     */
    @Override
    public void onLockMap(boolean b) {

    }

    /**
     * 导航View加载完成时回调
     */
    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    /**
     * 展示模型路口放大图
     */
    @Override
    public void showModeCross(AMapModelCross aModelCross) {

    }

    /**
     * 隐藏模型放大区域
     */
    @Override
    public void hideModeCross() {

    }

    /**
     * 显示电子眼车速及统计距离视图
     */
    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    /**
     * 区间测速信息更新回调接口：显示区间测速视图
     *
     * @param aMapNaviCameraInfo        当前路线上第一个区间测速电子眼
     * @param aMapNaviCameraInfo1       当前路线上第二个区间测速电子眼
     * @param cruiseCameraSpeed         限制速度
     */
    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int cruiseCameraSpeed) {

    }

    /**
     * 主辅路切换通知
     */
    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    /**
     * 地图类型改变通知
     */
    @Override
    public void onMapTypeChanged(int mapType) {

    }

}
