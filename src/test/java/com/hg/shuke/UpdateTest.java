/*
 * Runs the app's update check and download against a local HTTPS server (a python process) under
 * Robolectric. startServer copies the served tree into a temporary root, starts the server on that
 * root and waits for port 443 to accept. stopServer kills the server and deletes the root. Each
 * test first rewrites the copied version.json through serve, then launches the app. It waits for
 * asynchronous results with await, which keeps calling AppHost.idle until a condition holds. The
 * server and root are static and shared by all tests, while setUp and tearDown reset and close
 * AppHost around each one.
 */
package com.hg.shuke;

import static com.hg.shuke.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.hg.shuke.activity.MainActivity;
import com.hg.shuke.activity.MyActivity;
import com.hg.shuke.dialog.UpdateDialog;
import com.king.app.updater.service.DownloadService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Relative to the working directory; the temporary root mirrors this layout, so paths such as
     * ax/app/version.json resolve in both.
     */
    private static final Path STUB = Paths.get("stubs/update-server");
    private static Path root;
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Checked before starting, since a server already on the port would make the wait below
        // pass at once while serving other files.
        assertFalse("port 443 is taken: stop the update server first", answers());
        root = Files.createTempDirectory("update-server");
        try (Stream<Path> files = Files.walk(STUB)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The walk's first entry is STUB itself, which maps onto root; root already
                // exists, so REPLACE_EXISTING is needed. Directories come before their contents,
                // so each file's parent exists when it is copied.
                Files.copy(p, root.resolve(STUB.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Output and errors are discarded, so the child never blocks writing to an unread pipe.
        server = new ProcessBuilder("python3", "stubs/update-server-tls/serve.py", root.toString()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // At most 100 polls 100 ms apart, about 10 seconds, before the assertion below gives up.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        assertTrue("update server did not start", answers());
    }

    /**
     * Only opens and closes a TCP connection; any listener on the port counts, with no TLS or HTTP
     * exchange.
     */
    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Null when startServer failed before starting the process, e.g. because the port was
        // taken.
        if (server == null) {
            return;
        }
        server.destroy();
        // Waiting for the exit means the process is gone before its files are deleted.
        server.waitFor();
        try (Stream<Path> files = Files.walk(root)) {
            // Reverse order puts a path's children before it, so each directory is empty when it
            // is deleted; failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** Serves the shipped version.json with the given versionCode and compulsion. */
    private static void serve(int versionCode, boolean compulsion) throws Exception {
        // Always reads the shipped file, not the served copy, so every call starts from the same
        // text. serve(2, true) sets versionCode to 2 whatever digits it had, and swaps
        // "compulsion": false for true only when that exact text is present.
        String json = new String(Files.readAllBytes(STUB.resolve("ax/app/version.json")), StandardCharsets.UTF_8)
                .replaceFirst("\"versionCode\": \\d+", "\"versionCode\": " + versionCode)
                .replace("\"compulsion\": false", "\"compulsion\": " + compulsion);
        Files.write(root.resolve("ax/app/version.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds, checked every 50 ms; fail throws, which ends the loop.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            AppHost.idle();
        }
    }

    private static UpdateDialog updateDialog() {
        // Only dialogs still showing count, so an UpdateDialog dismissed earlier in the same test
        // is skipped; gives null when none is found.
        return (UpdateDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof UpdateDialog && d.isShowing()).findFirst().orElse(null);
    }

    private static UpdateDialog awaitUpdateDialog() throws InterruptedException {
        await(() -> updateDialog() != null);
        return updateDialog();
    }

    /** Same version: nothing at start; My screen's check says newest, then finds a newer one. */
    @Test
    public void myScreenChecksSameThenNewer() throws Exception {
        serve(1, false);
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.my).performClick();
        MyActivity my = AppHost.next(main, MyActivity.class);
        View badge = my.findViewById(R.id.new_version);
        my.findViewById(R.id.check_update).performClick();
        // Taken right after the click, so it is the dialog the check itself opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> "当前已是最新版".equals(AppHost.toast()));
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, badge.getVisibility());
        assertNull(updateDialog());

        // Rewritten in the middle of the test, so the next check sees the newer versionCode.
        serve(2, false);
        my.findViewById(R.id.check_update).performClick();
        UpdateDialog dialog = awaitUpdateDialog();
        assertEquals(View.VISIBLE, badge.getVisibility());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling an optional update leaves the screen open; compare compulsoryExitCloses,
        // where the same button finishes the activity.
        assertFalse(my.isFinishing());
    }

    /** Newer optional update at start: the dialog names it; "update" closes it, downloads and installs. */
    @Test
    public void optionalUpdateDownloads() throws Exception {
        serve(2, false);
        AppHost.launch();
        UpdateDialog dialog = awaitUpdateDialog();
        assertEquals("发现新版本 1.0.1", text(dialog, R.id.new_version));
        assertEquals("修复已知问题，优化计价", text(dialog, R.id.msg));
        dialog.findViewById(R.id.update).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the test runs DownloadService itself with
        // the captured intent to make the download happen.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        File apk = new File(AppHost.app().getExternalFilesDir("apk"), "app-update.apk");
        byte[] served = Files.readAllBytes(STUB.resolve("ax/app/app-update.apk"));
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the intent, because getNextStartedActivity removes each
        // intent it returns.
        await(() -> (install[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(served.length, apk.length());
    }

    /** Compulsory update: the dialog shows the download's progress up to 100%. */
    @Test
    public void compulsoryUpdateShowsProgress() throws Exception {
        serve(2, true);
        AppHost.launch();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Intent bind = new Intent(AppHost.app(), DownloadService.class);
        // Makes a bindService call for this intent connect to this service instance, so the dialog
        // can receive its download progress.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        UpdateDialog dialog = awaitUpdateDialog();
        dialog.findViewById(R.id.update).performClick();
        await(() -> "100%".equals(text(dialog, R.id.progress_text)));
        assertEquals(View.GONE, dialog.findViewById(R.id.bottom).getVisibility());
        assertTrue(dialog.isShowing());
    }

    /** Compulsory update: its exit button closes the app. */
    @Test
    public void compulsoryExitCloses() throws Exception {
        serve(2, true);
        MainActivity main = AppHost.launch();
        UpdateDialog dialog = awaitUpdateDialog();
        assertEquals("退出", text(dialog, R.id.cancel));
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(main.isFinishing());
    }
}
