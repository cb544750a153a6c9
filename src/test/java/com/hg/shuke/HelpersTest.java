/*
 * Robolectric tests of DateUtils, MapUtils and DatabaseHelper. Each test starts from
 * AppHost.reset, so statics left behind by earlier tests, such as the cached DatabaseHelper, do
 * not leak in. The date test round-trips one timestamp through several patterns. The map test
 * feeds good and bad location strings. The database test builds a version-2 schema by hand and
 * reopens it through the helper so the upgrade runs.
 */
package com.hg.shuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.hg.shuke.data.DatabaseHelper;
import com.hg.shuke.utils.DateUtils;
import com.hg.shuke.utils.MapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /** DateUtils parses and formats in the patterns the screens use; null gives "". */
    @Test
    public void dateUtilsParseAndFormat() throws Exception {
        long time = DateUtils.stringToDate("2024-03-10 08:05:09", DateUtils.DATE_S6).getTime();
        assertEquals("2024-03-10 08:05 08:05:09", DateUtils.longToDate(time, DateUtils.DATE_S3) + " "
                + DateUtils.longToDate(time, DateUtils.DATE_E2) + " " + DateUtils.longToDate(time, DateUtils.DATE_E3));
        // 29109000 ms is 8 h 5 min 9 s, so a date-only parse lands on midnight of the same day.
        assertEquals(time - 29109000, DateUtils.stringToDate("2024-03-10", DateUtils.DATE_S3).getTime());
        // A null time gives an empty string, not an exception.
        assertEquals("", DateUtils.longToDate(null, DateUtils.DATE_S6));
    }

    /** MapUtils reads full and lat,lng location strings, skips bad entries and converts to LatLng. */
    @Test
    public void mapUtilsParsesLocations() {
        // Field order is lat, lng, provider, time, speed, bearing, as the assertion below reads
        // them back.
        AMapLocation full = MapUtils.parseLocation("30.5,114.3,network,1000,2.5,90");
        assertEquals("network 30.5 114.3 1000 2.5 90.0", full.getProvider() + " " + full.getLatitude() + " "
                + full.getLongitude() + " " + full.getTime() + " " + full.getSpeed() + " " + full.getBearing());
        // Null, empty, "[]" and a three-field entry all give null.
        for (String bad : Arrays.asList(null, "", "[]", "1,2,3")) {
            assertNull(MapUtils.parseLocation(bad));
        }
        // The empty and "[]" entries are dropped, leaving two in order; the first, given only as
        // lat,lng, still reports provider gps.
        List<AMapLocation> list = MapUtils.parseLocations("31,120;;[];30.5,114.3,gps,5,1,2");
        assertEquals("gps", list.get(0).getProvider());
        List<LatLng> points = MapUtils.parseLatLngList(list);
        assertEquals("2 31.0 114.3", points.size() + " " + points.get(0).latitude + " " + points.get(1).longitude);
        assertEquals(114.3, MapUtils.parseLatLng(full).longitude, 0);
        LatLng navi = MapUtils.parseLatLng(new AMapNaviLocation(new NaviLatLng(22.5, 113.9)));
        assertEquals("22.5 113.9", navi.latitude + " " + navi.longitude);
    }

    /** A new database has the version-3 columns; a version-2 one is upgraded keeping its rows. */
    @Test
    public void databaseCreateAndUpgrade() {
        SQLiteDatabase db = new DatabaseHelper(AppHost.app()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // These inserts fail unless the new database already has the version-3 columns: title and
        // startingLength in rule and path_order, and ruleId in user_info.
        db.execSQL("insert into rule (title, startingLength) values ('白天', 3.5)");
        db.execSQL("insert into path_order (startingLength) values (3.5)");
        db.execSQL("insert into user_info (ruleId) values (1)");
        db.close();
        // Deleted so the next block can rebuild the same file with the older schema, which the
        // helper opens again at 981.
        AppHost.app().deleteDatabase("ax");

        db = SQLiteDatabase.openOrCreateDatabase(AppHost.app().getDatabasePath("ax"), null);
        // The version-2 tables are the helper's own create statements with the version-3 columns
        // cut out. Each replace target must match the statement text exactly, or the column stays
        // and the table is not really version 2.
        db.execSQL(DatabaseHelper.RULE.replace("startingLength double,", "").replace(",title int", ""));
        db.execSQL(DatabaseHelper.USER_INFO.replace(",ruleId int", ""));
        db.execSQL(DatabaseHelper.PATH_RECORD.replace("startingLength double,", ""));
        db.execSQL(DatabaseHelper.CREATE_SEARCH);
        db.execSQL(DatabaseHelper.PATH_POINT);
        db.execSQL("insert into rule (startingPrice, price) values (1000, 200)");
        db.execSQL("insert into user_info (userName) values ('张三')");
        db.execSQL("insert into path_order (money) values (1234)");
        // Stored version 2 makes the next helper open upgrade from 2 to 3.
        db.setVersion(2);
        db.close();

        db = new DatabaseHelper(AppHost.app()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // This update works only if the upgrade added title and startingLength to rule.
        db.execSQL("update rule set title = '夜间', startingLength = 2.5");
        // The cross join gives one row because each table holds one. The old values survive, and
        // the new user_info.ruleId and path_order.startingLength are NULL, shown as '-' by ifnull.
        assertEquals("1000 200 夜间 2.5 张三 - 1234 -", DatabaseUtils.stringForQuery(db, "select r.startingPrice || ' ' || r.price"
                + " || ' ' || title || ' ' || r.startingLength || ' ' || userName || ' ' || ifnull(ruleId, '-') || ' ' || money"
                + " || ' ' || ifnull(o.startingLength, '-') from rule r, user_info, path_order o", null));
    }
}
