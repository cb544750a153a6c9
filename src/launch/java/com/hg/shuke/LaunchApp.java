package com.hg.shuke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.hg.shuke.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android's launcher does, in Robolectric: the application from the manifest,
 * then MainActivity created, started and resumed. Prints the texts each window shows (dialogs
 * included) and writes each window as target/launch-window-N.png.
 * Run: mvn -q -Plaunch test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Action, category and flag match what a launcher sends, so code that reads the starting
        // intent sees the same values.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup() returns once the activity is resumed; idling runs what creation posted, such as
        // dialogs, before the windows are listed.
        ShadowLooper.idleMainLooper();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            // N counts from 1 in the order the window manager lists the windows.
            String png = "target/launch-window-" + (i + 1) + ".png";
            System.out.println("== Window " + (i + 1) + " (" + png + ")");
            printTexts(root);
            // The bitmap takes the root's laid-out size; createBitmap throws if either side is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Prints the text of every visible TextView under the view, in layout order. */
    private static void printTexts(View view) {
        // isShown() also checks every ancestor, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out so that only visible words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
