/*
 * Edits the user's name, car number and phone. The fields are filled from the UserInfoBean held by
 * SKApplication. Saving writes them to the user_info table and then into that same bean, so
 * screens reading the bean, such as GPSNaviActivity for the car number, see the change without a
 * reload. Back discards edits; save stores them and closes.
 */
package com.hg.shuke.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

public class EditUserInfoActivity extends AppCompatActivity {

    private EditText userName, carNumber, phone;
    private ImageView back;
    private TextView save;
    private SQLiteDatabase db;
    private SKApplication skApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skApplication = (SKApplication) getApplication();
        setContentView(R.layout.activity_edit_user_info);
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setDarkMode(this);
        initViewBind();
        initData();
        initEvent();
    }

    private void initData() {
        db = skApplication.getDb();
        userName.setText(skApplication.getUserInfoBean().getName());
        carNumber.setText(skApplication.getUserInfoBean().getCarNumber());
        phone.setText(skApplication.getUserInfoBean().getPhone());

    }

    private void initEvent() {
        back.setOnClickListener((v) -> finish());
        // save() runs synchronously before finish, so the table and bean are updated by the time
        // the screen closes.
        save.setOnClickListener((v) -> {
            save();
            finish();
        });
    }

    private void initViewBind() {
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);
        userName = findViewById(R.id.user_name);
        carNumber = findViewById(R.id.car_number);
        phone = findViewById(R.id.phone);
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        findViewById(R.id.top).setPadding(0, statusBarHeight, 0, 0);
    }

    private void save() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userName", userName.getText().toString());
        contentValues.put("carNumber", carNumber.getText().toString());
        contentValues.put("phone", phone.getText().toString());
        //查询是否存在预存信息
        Cursor cursor = db.rawQuery("select count(1) from user_info", null);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) == 0) {
                db.insert("user_info", null, contentValues);
            } else {
                db.update("user_info", contentValues, null, null);
            }
        }
        cursor.close();
        // Mirrors the entered values into the shared bean so other screens read them without
        // querying the table.
        skApplication.getUserInfoBean().setPhone(phone.getText().toString());
        skApplication.getUserInfoBean().setName(userName.getText().toString());
        skApplication.getUserInfoBean().setCarNumber(carNumber.getText().toString());
    }
}
