/*
 * Opens the app's SQLite database at schema version 3 and defines its tables: search history,
 * orders with their pricing fields, the track points of each order, user info holding the chosen
 * rule id, and pricing rules. getInstance hands out one shared helper built on the application
 * context. onCreate builds every table on a fresh install, and onUpgrade adds the columns that
 * version 3 introduced to an older database.
 */
package com.hg.shuke.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 保存搜索记录表
     */
    public static final String CREATE_SEARCH = "create table search_history (" +
            "id integer primary key autoincrement," +
            "title text," +
            "detail text," +
            "lat double," +
            "lng double," +
            "createTime long" +
            ")";

    /**
     * Holds the user's fields and the ruleId that RuleListViewAdapter reads and writes; that
     * adapter inserts a row when the table is empty and otherwise updates all rows.
     */
    public static final String USER_INFO = "create table user_info (" +
            "id integer primary key autoincrement," +
            "userName text," +
            "carNumber text," +
            "phone text," +
            "ruleId int" +
            ")";

    // 规则表
    public static final String RULE = "create table rule (" +
            "id integer primary key autoincrement," +
            "startingPrice long," +
            "startingLength double," +
            "price long," +
            "title int" +
            ")";

    // 订单表
    public static final String PATH_RECORD = "create table path_order (" +
            "id integer primary key autoincrement," +
            "sync integer," +
            "startAddress text," +
            "endAddress text," +
            "sLat double," +
            "sLng double," +
            "eLat double," +
            "eLng double," +
            "distance double," +
            "passMoney long," +
            "money long," +
            "startingPrice long," +
            "startingLength double," +
            "price long," +
            "startTime long," +
            "endTime long," +
            "createTime long" +
            ")";

    // 订单相关路程点
    public static final String PATH_POINT = "create table path_point (" +
            "id integer primary key autoincrement," +
            "orderId integer," +
            "latLng text" +
            ")";

    /**
     * Shared instance, set on the first getInstance call and kept for the life of the process.
     */
    public static DatabaseHelper databaseHelper;

    private Context context;

    public static DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            // The application context is used so the helper does not hold on to the Activity or
            // Service that first asked for it.
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    public DatabaseHelper(Context context) {
        // When this version is higher than the one stored in the database file, SQLiteOpenHelper
        // calls onUpgrade the next time the database opens.
        super(context, "ax", null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when no database exists yet, so these statements already carry the version 3
        // columns and onUpgrade is not called for them.
        sqLiteDatabase.execSQL(CREATE_SEARCH);
        sqLiteDatabase.execSQL(PATH_RECORD);
        sqLiteDatabase.execSQL(PATH_POINT);
        sqLiteDatabase.execSQL(USER_INFO);
        sqLiteDatabase.execSQL(RULE);
    }

    /**
     * onUpgrade
     *
     * @param oldVersion 老版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each statement adds one column that onCreate already includes for new installs.
        if (newVersion == 3){
            // 添加起步里程字段
            sqLiteDatabase.execSQL("alter table rule add startingLength double");
            // 添加标题字段
            sqLiteDatabase.execSQL("alter table rule add title text");
            // 用户信息添加规则id
            sqLiteDatabase.execSQL("alter table user_info add ruleId int");
            // 订单信息添加起步里程字段
            sqLiteDatabase.execSQL("alter table path_order add startingLength double");
        }
    }
}
