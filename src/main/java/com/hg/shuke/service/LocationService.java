/*
 * Runs as a foreground service that keeps an AMap location client reporting every 10 seconds and
 * turns each new fix into an in-app broadcast of a "lat:lon" string. While SKApplication.onOrder
 * is set, each fix is also speed-checked against the previous one and appended to the
 * application's current PathRecord, which updates that trip's distance and fare. The listener
 * keeps the last broadcast fix in currentLat, currentLon and beforeAddPointTime between callbacks.
 * onStartCommand restarts location updates and onDestroy stops them; binding hands out one
 * LocationBinder that exposes the service.
 */
package com.hg.shuke.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.hg.shuke.ILocationServiceAIDL;
import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.utils.MapUtils;
import com.hg.shuke.utils.PathSmoothTool;

/**
 * @description 定位服务类
 */
public class LocationService extends Service {

	public Binder mBinder;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	private PathSmoothTool mpathSmoothTool;
	/**
	 * This is the last broadcast position. Both values start at 0.0, so the first speed check
	 * measures from latitude 0, longitude 0.
	 */
	private Double currentLon = 0.0;
	private Double currentLat = 0.0;
	/**
	 * Time of the last broadcast fix in milliseconds. At 0, the first check divides by the whole
	 * time since the epoch, so the first fix passes the speed limit.
	 */
	private long beforeAddPointTime = 0l;


	private Notification notification;
	@Override
	public void onCreate() {

		super.onCreate();
		mpathSmoothTool = new PathSmoothTool();
		mpathSmoothTool.setIntensity(4);

		// Notification channels exist only from Android O, and this channel id matches the one
		// given to the builder below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID",
					"CHANNEL_ONE_ID", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
		}
		
		// Tapping the notification opens this app's details screen in system settings; the older
		// branch targets the legacy settings component instead.
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			notificationIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			notificationIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			notificationIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// NotificationCompat names the channel only where channels exist (Android O and later).
		notification = new NotificationCompat.Builder(this, "CHANNEL_ONE_ID")
				.setTicker("HG")
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle("安行计程")
				.setContentIntent(pendingIntent)
				.setContentText("定位服务启动，点击查看详情可以关闭。")
				.setAutoCancel(true)
				.build();
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1, notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The default onStartCommand calls onStart, so on Android O and later every start command
		// repeats startForeground with the same id and notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(1, notification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		// Each start command restarts updates, and START_STICKY asks the system to recreate the
		// service after it is killed.
		startLocation();
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	//定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {

            sendLocationBroadcast(location);
        }
        
        /**
         * 发送位置广播
         */
        private void sendLocationBroadcast(AMapLocation location) {

        	if(location == null){
        		return;
        	}
			// An exact repeat of the last broadcast position is ignored: no record point is added,
			// no broadcast is sent, and the time stamp stays the same.
			if(location.getLongitude()  == currentLon && location.getLatitude() == currentLat){
				return;
			}

        	if (SKApplication.onOrder) {

				// 与上一个点之间的速度（米/秒），过大视为漂移点丢弃
				double speed = AMapUtils.calculateLineDistance(new LatLng(currentLat, currentLon), MapUtils.parseLatLng(location)) /
						((System.currentTimeMillis() - beforeAddPointTime) / 1000.0);
				// Example: 500 m in 10 s is 50 m/s and is kept; 5000 m in 10 s is 500 m/s and is
				// dropped. A dropped fix also skips the broadcast and the update of the last
				// position, so the next fix is measured from the last accepted one.
				if (speed > 340f) {
					return;
				}
        		//开始记录点
        		SKApplication.skApplication.getPathRecord().addPoint(MapUtils.parseLatLng(location)); 
        	}

            //将经纬度拼接为"纬度:经度"字符串，通过广播发送
            StringBuffer sb = new StringBuffer();

            sb.append(location.getLatitude() + ":" + location.getLongitude());
            
            Intent localIntent = new Intent("location_in_background");
            localIntent.putExtra("result", sb.toString());
            // setPackage limits delivery to receivers inside this app.
            localIntent.setPackage(LocationService.this.getPackageName());
			LocationService.this.sendBroadcast(localIntent);

			// These values are saved last, after the broadcast, so the next fix is compared with
			// this one whether or not an order is running.
			beforeAddPointTime = System.currentTimeMillis();
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();
        }
    };

	/**
	 *  获取binder对象
	 */
	public class LocationBinder extends ILocationServiceAIDL.Stub {

		@Override
		public void onFinishBind() {
		}

		public LocationService getMyService() {
			return LocationService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Created once and returned to every client that binds.
		if(mBinder == null){
			mBinder = new LocationBinder();
		}
		return mBinder;
	}
	
	/**
	 * 启动定位
	 */
	void startLocation(){
		// Stops any running updates before the option and listener are set again on the reused
		// client.
		stopLocation();
		if(mLocationClient == null){
			try {
				mLocationClient = new AMapLocationClient(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
				// No client, so no updates; the next start tries again.
				return;
			}
		}
		// A fresh option is built each time: continuous fixes every 10000 ms in high-accuracy
		// mode, with cached locations off and addresses requested.
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setOnceLocation(false);
		mLocationOption.setLocationCacheEnable(false);
		mLocationOption.setInterval(10000);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.setLocationListener(locationListener);
		mLocationClient.startLocation();
	}
	
	/**
	 * 停止定位
	 */
	void stopLocation(){
		// Does nothing if the client was never created, as when its construction threw.
		if(mLocationClient != null){
			mLocationClient.stopLocation();
		}
	}

}
