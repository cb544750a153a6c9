/*
 * Holds app-wide state that other code reads through getters: the database, the current user, the
 * rule that user has chosen, the trip in progress and the installed version. onCreate stores the
 * instance in a static field so code without a Context can reach it. init must run before getDb
 * returns a database and before the user and rule reflect stored rows. It reads the first
 * user_info row, then the rule that row's ruleId names, then the installed package's version.
 * startLocationService starts LocationService in the form each Android version requires.
 */
package com.hg.shuke;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.hg.shuke.bean.RuleBean;
import com.hg.shuke.bean.UserInfoBean;
import com.hg.shuke.bean.VersionInfo;
import com.hg.shuke.data.DatabaseHelper;
import com.hg.shuke.record.PathRecord;
import com.hg.shuke.service.LocationService;

/**
 * SKApplication.全局应用状态
 */
public class SKApplication extends Application {

    /**
     * Null until onCreate runs; Android creates the Application before any activity, so screens
     * can rely on it being set.
     */
    public static SKApplication skApplication;

    // 是否在行程中
    public static boolean onOrder = false;

    // 规则已修改，规则列表需刷新
    public boolean updateRuleTag = false;

    /**
     * Null until init runs.
     */
    private SQLiteDatabase db;

    /**
     * init replaces this object, so a reference taken before init keeps the old, empty one.
     */
    private UserInfoBean userInfoBean = new UserInfoBean();

    // 当前使用的规则，没有时为 null
    private RuleBean ruleBean;

    // 进行中的行程
    private PathRecord pathRecord;

    /**
     * Created once and filled in place by init; if the package lookup fails, its code stays 0 and
     * its name stays null.
     */
    private VersionInfo versionInfo = new VersionInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        skApplication = this;
    }

    /**
     * Opens the database and loads the user, the user's rule and the installed version. Called
     * once privacy consent is given.
     */
    public void init() {
        db = DatabaseHelper.getInstance(this).getWritableDatabase();
        // Reset first, so a repeated call keeps no stale user or rule when the table is empty or
        // the rule row is gone.
        userInfoBean = new UserInfoBean();
        ruleBean = null;
        Cursor cursor = db.rawQuery("select * from user_info limit 1", null);
        if (cursor.moveToFirst()) {
            userInfoBean.setName(cursor.getString(cursor.getColumnIndex("userName")));
            userInfoBean.setCarNumber(cursor.getString(cursor.getColumnIndex("carNumber")));
            userInfoBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            int ruleIndex = cursor.getColumnIndex("ruleId");
            // The isNull check keeps a NULL ruleId as null rather than a number, so the rule
            // lookup below is skipped.
            userInfoBean.setRuleId(cursor.isNull(ruleIndex) ? null : cursor.getInt(ruleIndex));
        }
        cursor.close();
        // A rule is looked up only when one is set; if no rule row has that id, ruleBean stays
        // null.
        if (userInfoBean.getRuleId() != null) {
            cursor = db.rawQuery("select * from rule where id = ?", new String[]{String.valueOf(userInfoBean.getRuleId())});
            if (cursor.moveToFirst()) {
                ruleBean = new RuleBean();
                ruleBean.setStartingPrice(cursor.getLong(cursor.getColumnIndex("startingPrice")));
                ruleBean.setPrice(cursor.getLong(cursor.getColumnIndex("price")));
                ruleBean.setStartingLength(cursor.getDouble(cursor.getColumnIndex("startingLength")));
                ruleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                ruleBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            }
            cursor.close();
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists only from API 28 (P); older versions fall back to the int
            // versionCode, which widens to long.
            versionInfo.setVersionCode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
            versionInfo.setVersionName(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动定位服务，Android O 起为前台服务
     */
    public void startLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        // From Android O a background app may not simply start a service, so the foreground form
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public RuleBean getRuleBean() {
        return ruleBean;
    }

    /**
     * Changes only the in-memory rule; neither the rule table nor user_info is written here.
     */
    public void setRuleBean(RuleBean ruleBean) {
        this.ruleBean = ruleBean;
    }

    public PathRecord getPathRecord() {
        return pathRecord;
    }

    public void setPathRecord(PathRecord pathRecord) {
        this.pathRecord = pathRecord;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
