/*
 * Shows a profile screen with the user name, car number and phone from the application's user
 * info, plus the order count, total distance and total money over the path_order table of the
 * shared database. onCreate binds the views, fills the data and wires the clicks, in that order,
 * because initData and initEvent use the fields that initViewBind sets. onResume calls initData
 * again, so the totals are re-read whenever the screen returns to the foreground, such as after
 * editing the user info. The update row shows a progress dialog, asks UpdateUtils for a version
 * check and handles the reply on a Handler.
 */
package com.hg.shuke.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.bean.VersionInfo;
import com.hg.shuke.dialog.UpdateDialog;
import com.hg.shuke.utils.DialogUtils;
import com.hg.shuke.utils.SystemUtils;
import com.hg.shuke.utils.UpdateUtils;
import com.king.app.updater.AppUpdater;
import com.leaf.library.StatusBarUtil;

public class MyActivity extends AppCompatActivity {

    private TextView distance;
    private TextView orderCount;
    private TextView money;

    private ImageView back;
    private LinearLayout editUserInfo;
    private TextView userName;
    private TextView carNumber;
    private TextView phone;
    /**
     * Application object holding the user info, the open database and the cached version info. It
     * is set first in onCreate because every later step reads it.
     */
    private SKApplication skApplication;
    private LinearLayout checkUpdate;
    private LinearLayout about;
    private LinearLayout ruleSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skApplication = (SKApplication) getApplication();
        setContentView(R.layout.activity_my);
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setDarkMode(this);
        initViewBind();
        initData();
        initEvent();
    }

    private void initData() {
        // Each of these three lines shows fixed placeholder text when the stored value is null or
        // empty, since TextUtils.isEmpty treats both alike.
        userName.setText(TextUtils.isEmpty(skApplication.getUserInfoBean().getName()) ? "匿名用户" : skApplication.getUserInfoBean().getName());
        carNumber.setText(TextUtils.isEmpty(skApplication.getUserInfoBean().getCarNumber()) ? "未设置车牌" : skApplication.getUserInfoBean().getCarNumber());
        phone.setText(TextUtils.isEmpty(skApplication.getUserInfoBean().getPhone()) ? "未设置手机号" : skApplication.getUserInfoBean().getPhone());
        SQLiteDatabase db = skApplication.getDb();
        // count(1) always yields one row, so moveToFirst succeeds even on an empty table and the
        // view shows "0".
        Cursor cur = db.rawQuery("select count(1) from path_order", null);
        if (cur.moveToFirst()) {
            orderCount.setText(cur.getString(0));
        }
        cur.close();
        Cursor cur1 = db.rawQuery("select sum(distance) from path_order", null);
        if (cur1.moveToFirst()) {
            // The summed value is divided by 1000 and shown with two decimals, so a total of 12340
            // appears as "12.34".
            distance.setText(String.format("%.2f", cur1.getDouble(0) / 1000));
        }
        cur1.close();
        Cursor cur2 = db.rawQuery("select sum(money) from path_order", null);
        if (cur2.moveToFirst()) {
            // This follows the same pattern with a divisor of 100, so a sum of 1999 is shown as
            // "19.99".
            money.setText(String.format("%.2f", cur2.getDouble(0) / 100));
        }
        cur2.close();

    }

    private void initEvent() {
        about.setOnClickListener(e -> startActivity(new Intent(MyActivity.this, AboutActivity.class)));
        back.setOnClickListener(e -> finish());
        editUserInfo.setOnClickListener(e -> startActivity(new Intent(MyActivity.this, EditUserInfoActivity.class)));
        ruleSetting.setOnClickListener(e -> startActivity(new Intent(MyActivity.this, RuleSettingActivity.class)));
        checkUpdate.setOnClickListener(e -> {
            DialogUtils.showProgressDialog(MyActivity.this, "正在查询更新", null);
            // The no-argument Handler binds to the looper of the thread that creates it, which is
            // the main thread inside this click, so handleMessage can change views directly.
            UpdateUtils.checkUpdate(new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    // The progress dialog is dismissed for every message, including codes other
                    // than 1 and 9, which otherwise do nothing.
                    DialogUtils.dismissProgressDialog();
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            findViewById(R.id.new_version).setVisibility(View.GONE);
                            Toast.makeText(MyActivity.this, "当前已是最新版", Toast.LENGTH_LONG).show();
                            break;
                        case 9:
                            // Code 9 carries a VersionInfo in msg.obj. The new-version marker is
                            // shown and a dialog offers either to download the APK from its URL or
                            // to close.
                            findViewById(R.id.new_version).setVisibility(View.VISIBLE);
                            VersionInfo obj = (VersionInfo) msg.obj;
                            new UpdateDialog(MyActivity.this, obj, new UpdateDialog.OnDialogKeyListener() {
                                @Override
                                public void onOneClick(UpdateDialog dialog) {
                                    new AppUpdater(MyActivity.this, obj.getApkUrl()).start();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onTowClick(UpdateDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                            break;
                    }
                }
            });
        });
        findViewById(R.id.order_info).setOnClickListener(e -> startActivity(new Intent(MyActivity.this, OrderHistoryActivity.class)));
    }

    private void initViewBind() {
        back = findViewById(R.id.back);
        editUserInfo = findViewById(R.id.edit_user_info);
        userName = findViewById(R.id.user_name);
        carNumber = findViewById(R.id.car_number);
        phone = findViewById(R.id.phone);
        orderCount = findViewById(R.id.order_count);
        money = findViewById(R.id.money);
        checkUpdate = findViewById(R.id.check_update);
        distance = findViewById(R.id.distance);
        about = findViewById(R.id.about);
        ruleSetting = findViewById(R.id.rule_setting);
        // The top bar is padded by the status bar height, so its content starts below the status
        // bar that is drawn over the transparent window.
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        findViewById(R.id.top).setPadding(0, statusBarHeight, 0, 0);
        // The marker is shown from the cached version info at start. Only a later check that
        // answers with code 1 hides it again.
        if (skApplication.getVersionInfo().isHasNew()) {
            findViewById(R.id.new_version).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

}
