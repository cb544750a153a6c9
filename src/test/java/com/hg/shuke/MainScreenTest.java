/*
 * Robolectric tests for the main map screen. They cover first-run consent, the start-up ad and the
 * navigation tip, location updates that drive the map camera and the start and end address fields,
 * picking the end point on the map, and the double back-press exit. Each test builds MainActivity
 * with Robolectric or AppHost.launch, then drives it with clicks, key events and AppHost.fix. It
 * checks views, the agreePrivacy preference, and the receivers and service bindings on the
 * application. Every test runs between AppHost.reset and AppHost.close.
 */
package com.hg.shuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.dialog.NaviTipDialog;
import com.hg.shuke.dialog.PrivacyDialog;
import com.hg.shuke.utils.MapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Casts to TextView, so any other view type throws ClassCastException. The method is
     * package-private so SearchTest can reuse it.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static AMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    /**
     * Builds "lat,lng" with Java's default double formatting, which drops trailing zeros:
     * 31.237500 becomes 31.2375, the form the assertions compare against.
     */
    private static String camera(Activity main) {
        LatLng c = MapUtils.getMapCenterPoint(main.findViewById(R.id.map), map(main));
        return c.latitude + "," + c.longitude;
    }

    /**
     * Calls the supplier first, then sleeps 100 ms of real time and advances AppHost's clock by
     * 100 ms between tries, so tenths = 40 waits about 4 s. The first non-null value is returned;
     * a supplier that stays null ends in AssertionError.
     */
    private static <T> T await(Supplier<T> value, int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            T t = value.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
            AppHost.idleFor(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Reads agreePrivacy from the "SP" preferences file and gives false when it was never written.
     */
    private static boolean agreed() {
        return AppHost.app().getSharedPreferences("SP", Context.MODE_PRIVATE).getBoolean("agreePrivacy", false);
    }

    /** The first start shows the consent text; agreeing stores it and opens the map screen; a later start skips it. */
    @Test
    public void consentAgreedOnce() {
        // setup() runs the whole create-to-resume cycle before any consent exists, so the privacy
        // dialog shows and the map view is not inflated yet.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyDialog dialog = AppHost.shown(first, PrivacyDialog.class);
        assertTrue(text(dialog.findViewById(R.id.detail)).contains("请务必审慎阅读《隐私政策》"));
        assertNull(first.findViewById(R.id.map));
        // The update button is the agree action: the dialog closes, the flag is stored and the map
        // appears in the same activity without a restart.
        dialog.findViewById(R.id.update).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(agreed());
        assertNotNull(first.findViewById(R.id.map));
        MainActivity later = AppHost.launch();
        assertNull(AppHost.shown(later, PrivacyDialog.class));
        assertNotNull(later.findViewById(R.id.map));
    }

    /** Refusing consent closes the app and stores nothing. */
    @Test
    public void consentRefusedFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cancel button is the refuse action; the activity must finish with agreePrivacy still
        // false.
        AppHost.shown(main, PrivacyDialog.class).findViewById(R.id.cancel).performClick();
        assertTrue(main.isFinishing());
        assertFalse(agreed());
    }

    /** The ad covers the map at start until skipped; then the navigation tip shows and its close button closes it. */
    @Test
    public void adSkippedThenTipCloses() throws InterruptedException {
        // Consent, permissions and the location service are prepared before creation so that the
        // ad and tip paths can run.
        AppHost.agreed();
        AppHost.grantPermissions();
        AppHost.serveLocationService();
        // Only create() runs at first, so the ad can be checked and skipped before start and
        // resume.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        View ad = start.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        start.get().findViewById(R.id.jump).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        // The rest of the lifecycle follows the skip. The tip appears asynchronously once services
        // start, hence the wait of up to about 4 s.
        MainActivity main = start.start().postCreate(null).resume().visible().get();
        AppHost.startServices();
        NaviTipDialog tip = await(() -> AppHost.shown(main, NaviTipDialog.class), 40);
        tip.findViewById(R.id.close).performClick();
        assertFalse(tip.isShowing());
    }

    /** Unskipped, the ad hides itself (the start address is known at once, before the 5 s countdown ends). */
    @Test
    public void adHidesItself() throws InterruptedException {
        View ad = AppHost.launch().findViewById(R.id.adView);
        // Returning the view once it is GONE lets await stop. Twenty tries bound the wait at about
        // 2 s, under the 5 s countdown.
        await(() -> ad.getVisibility() == View.GONE ? ad : null, 20);
    }

    /** Fixes move the map and fill the start address, reverse-geocoded at most every 20 s; toMyLocation recentres;
     * the one receiver and binding go when the screen is destroyed. */
    @Test
    public void fixesMoveMapAndFillStart() {
        MainActivity main = AppHost.launch();
        // pic_from is tapped before any location arrives; the first location then fills the start
        // field with its address.
        main.findViewById(R.id.pic_from).performClick();
        AppHost.fix(31.239700, 121.490700);
        assertEquals("中山东一路", text(main.findViewById(R.id.please_input_start)));
        // This second location moves the camera but keeps the old start text, because it falls
        // inside the 20 s reverse-geocoding interval.
        AppHost.fix(31.237500, 121.479000);
        assertEquals("31.2375,121.479", camera(main));
        assertEquals("中山东一路", text(main.findViewById(R.id.please_input_start)));
        // The camera is moved elsewhere first, so toMyLocation (called with a null view) must
        // bring it back to the last location.
        map(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.2431, 120.17)));
        main.toMyLocation(null);
        assertEquals("31.2375,121.479", camera(main));
        // Exactly one broadcast receiver is registered while the screen lives. Destroying it must
        // unregister that receiver and unbind one service connection.
        assertEquals(1, shadowOf(AppHost.app()).getRegisteredReceivers().size());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertEquals(0, shadowOf(AppHost.app()).getRegisteredReceivers().size());
        assertEquals(1, shadowOf(AppHost.app()).getUnboundServiceConnections().size());
    }

    /** pic_to makes the map centre edit the end; moving the map sets it and its address; a second tap confirms. */
    @Test
    public void pickEndOnMap() {
        MainActivity main = AppHost.launch();
        AppHost.fix(39.908720, 116.397480);
        View pin = main.findViewById(R.id.picker_image_view);
        View picTo = main.findViewById(R.id.pic_to);
        // The first pic_to tap starts end picking, so a camera move sets the end address while the
        // start keeps the address of the location.
        picTo.performClick();
        map(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.91634, 116.39716)));
        AppHost.idle();
        assertEquals("景山前街4号", text(main.findViewById(R.id.please_input_end)));
        assertEquals("东长安街", text(main.findViewById(R.id.please_input_start)));
        // The second tap confirms the end: the pin hides, and later camera moves leave the end
        // text alone.
        picTo.performClick();
        assertEquals(View.GONE, pin.getVisibility());
        map(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.8822, 116.4066)));
        AppHost.idle();
        assertEquals("景山前街4号", text(main.findViewById(R.id.please_input_end)));
        // A third tap reopens picking: the pin shows again and the camera returns to the confirmed
        // end, 39.91634,116.39716.
        picTo.performClick();
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals("39.91634,116.39716", camera(main));
    }

    /** The back key asks for a second press, other keys don't; a second within 2 s closes the app and exits. */
    @Test
    public void keyTwiceExits() {
        MainActivity main = AppHost.launch();
        // A non-back key must not raise the toast.
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNull(AppHost.toast());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, key);
        assertEquals("再按一次退出程序", AppHost.toast());
        assertFalse(main.isFinishing());
        // System.exit cannot be observed directly. This manager allows every permission but throws
        // on exit with the status in the message, and the finally block removes it so it does not
        // outlive this test.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second back press inside the 2 s window must call exit with status 0.
            main.onKeyUp(KeyEvent.KEYCODE_BACK, key);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity is already finishing after the exception, so finish must run before the
        // exit call.
        assertTrue(main.isFinishing());
    }
}
