package com.hg.shuke;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.amap.api.navi.AMapNavi;
import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.data.DatabaseHelper;
import com.hg.shuke.service.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Android host's part in the tests: consent and permissions the user gives, the service the
 * app starts, location fixes from the device, and the activities that intents name.
 */
public final class AppHost {

    private AppHost() {
    }

    public static SKApplication app() {
        return (SKApplication) RuntimeEnvironment.getApplication();
    }

    /** Clears what the app keeps in statics, which outlive Robolectric's per-test application. */
    public static void reset() {
        // Nulling the shared helper makes the next getInstance build one on the new application.
        DatabaseHelper.databaseHelper = null;
        SKApplication.onOrder = false;
        MainActivity.mainActivity = null;
        MainActivity.cityName = null;
        // Released like the statics above, so no state from the previous test is left behind.
        AMapNavi.destroy();
    }

    /**
     * Leaves the app after a test: main screens still open are destroyed, which stops their ad
     * timers. A timer left running posts its start tip into the next test, even into its setup.
     */
    public static void close() {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Every stage except DESTROYED is walked, so no screen is destroyed twice.
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (stage != Stage.DESTROYED && activity instanceof MainActivity) {
                    // Calls onDestroy directly.
                    host.callActivityOnDestroy(activity);
                }
            }
        }
    }

    /** Consent already given on an earlier start. */
    public static void agreed() {
        // commit() writes before returning, so the next screen reads the consent.
        app().getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putBoolean("agreePrivacy", true).commit();
    }

    public static void grantPermissions() {
        // Robolectric denies permissions until they are granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the app from the launcher with consent and permissions given, and starts its service. */
    public static MainActivity launch() {
        // Consent, permissions and the service binder are in place before setup, since creation
        // runs then.
        agreed();
        grantPermissions();
        serveLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts are queued during setup and delivered only now.
        startServices();
        return main;
    }

    private static ServiceController<LocationService> locationService;

    /** Creates LocationService, as Android does on the first bind or start, and hands out its binder. */
    public static void serveLocationService() {
        // Created only; the start arrives later through startServices.
        locationService = Robolectric.buildService(LocationService.class).create();
        ComponentName name = new ComponentName(app(), LocationService.class);
        // A bindService for this component then gets this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(name, locationService.get().onBind(new Intent()));
    }

    /** Delivers to LocationService every start the app has asked for. */
    public static void startServices() {
        Intent intent;
        // Drains the queue; starts of other services are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
                // Delivered with flags 0 and startId 1.
                locationService.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * Static and only ever increased, so each fix is newer than every earlier one, across tests
     * too.
     */
    private static long fixNanos;

    /** The device reports a GPS fix; the main looper then runs what it posted. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy of 5 m.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Android passes on at most one fix per interval the app asked for (10 s of elapsed realtime).
        fixNanos += TimeUnit.SECONDS.toNanos(10);
        location.setElapsedRealtimeNanos(fixNanos);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs the callbacks that the fix posted to the main looper.
        idle();
    }

    public static void idle() {
        // Runs only tasks due now; idleFor also moves the clock on, so delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts, as Android would, the activity that the given activity last asked for. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent that was started, or null when none was.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Built from that intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The newest showing dialog of the given type that the given screen opened, or null. Dialogs
     * wrap the screen in one theme context or, as AppCompat's AlertDialog does, in two.
     */
    public static <T extends Dialog> T shown(Activity owner, Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walked newest first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            Context context = d.getContext();
            // Unwraps until the owner or a non-wrapper is reached; stopping at the owner keeps the
            // unwrapping from going past it.
            while (context != owner && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // isShowing() skips dialogs already dismissed but still listed.
            if (type.isInstance(d) && d.isShowing() && context == owner) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** The text of the TextView with the given id in an Activity, a Dialog or a View. */
    public static String text(Object screen, int id) {
        // Anything that is neither an Activity nor a Dialog is cast to View.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    public static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
