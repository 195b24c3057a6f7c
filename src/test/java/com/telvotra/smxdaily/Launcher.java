/*
 * Runs the app in Robolectric as one JUnit test, launchable from main through JUnitCore. It starts
 * the server through Harness, builds the activity the manifest marks as launcher, agrees to its
 * dialog, then clicks each of the five main tabs. For each screen, show prints the non-empty texts
 * of the shown views in tree order and draws the root view into a PNG under target/screens. NATIVE
 * graphics mode is what lets that drawing produce real pixels.
 */
package com.telvotra.smxdaily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvotra.smxdaily.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as a user would, with the stand-in server: the launcher's activity, the privacy
 * dialog agreed to, then each tab. It prints what each screen shows and saves a PNG of it in target/screens.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner set up the Android environment
        // that a plain main method lacks.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if the test passed, 1 otherwise, for callers that check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Harness.startServer();
        // Creates target/screens if absent; an existing folder is left as it is.
        SCREENS.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launch intent, so this follows whatever
        // activity the manifest marks.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        // The dialog the launcher shows during setup is the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("welcome_dialog", dialog.getWindow().getDecorView());
        // Agreeing starts the next activity, which is read from the launcher's shadow.
        dialog.findViewById(R.id.tv_agree).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // names[i] labels the screen of tabs[i]; both arrays must keep the same length and order.
        String[] names = {"news", "county", "paper", "service", "about"};
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_county, R.id.main_tab_paper, R.id.main_tab_service,
                R.id.main_tab_about};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            show("tab_" + names[i], main.getWindow().getDecorView());
        }
    }

    /** Lets answers of the stand-in server arrive and be shown. */
    private static void settle() {
        // The condition only turns true after 2 s, so waitFor keeps running the main looper for
        // about that long.
        long end = System.currentTimeMillis() + 2000;
        Harness.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void show(String name, View root) throws Exception {
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + name + ":" + text);
        // Sized to the root's laid-out size; a width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // isShown also checks ancestors, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses count too; each non-empty text is added as "
        // [text]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
