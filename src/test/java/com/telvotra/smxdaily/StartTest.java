/*
 * Exercises WelcomeActivity's start-up through Robolectric with the Harness test server. On a
 * first launch an agreement dialog opens: its first link starts WebViewActivity, agreeing records
 * the launch and opens MainActivity, and cancelling just finishes. Once the launch is recorded,
 * later launches show the poster and count down a skip label, and MainActivity starts exactly once
 * whether the poster runs out, is skipped or is absent. One test also clicks each of
 * MainActivity's five tabs and checks that each becomes selected.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.activity.WebViewActivity;
import com.telvotra.smxdaily.activity.WelcomeActivity;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start job: the privacy dialog on the first launch, the poster on later ones, then the five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Harness.startServer();
    }

    @Test
    public void firstLaunchShowsDialogAndAgreeingOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The dialog is shown during setup, so it is the latest dialog straight after building the
        // activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.getWindow().findViewById(com.telvotra.smxdaily.R.id.tv_1);
        assertTrue(content.getText().toString().contains("《隐私政策》"));
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Clicking the first clickable span in the dialog text must start WebViewActivity.
        links[0].onClick(content);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        dialog.getWindow().findViewById(com.telvotra.smxdaily.R.id.tv_agree).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Agreeing saves the first-launch flag, so isFirstEnterApp now reports false.
        assertTrue(WelcomeActivity.isFirstEnterApp(welcome) == false);

        // Clearing the recorded dialogs lets the next launch prove that it shows none.
        ShadowDialog.reset();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        View ad = again.findViewById(com.telvotra.smxdaily.R.id.ad_image);
        // Without the dialog, the second launch goes on to fetch the poster and shows its image
        // view.
        Harness.waitFor(() -> ad.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancellingClosesTheAppAndTheDialogComesBack() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().getWindow().findViewById(com.telvotra.smxdaily.R.id.tv_cancel).performClick();
        assertTrue(welcome.isFinishing());
        // Cancelling starts no activity and leaves the flag unsaved, so the dialog returns on the
        // next launch.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(WelcomeActivity.isFirstEnterApp(welcome));
    }

    @Test
    public void laterLaunchShowsPosterThenMainWithoutDialog() {
        // Saving the flag first makes this launch skip the dialog.
        WelcomeActivity.saveFirstEnterApp(RuntimeEnvironment.getApplication());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        View ad = welcome.findViewById(com.telvotra.smxdaily.R.id.ad_image);
        Harness.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        Intent link = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.portal.example/client/about.htm", link.getStringExtra("url"));

        TextView skip = welcome.findViewById(com.telvotra.smxdaily.R.id.btn_text_skip);
        // After 1.1 s of looper time, the skip label is showing a countdown that starts with "跳过
        // ".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(skip.getText().toString().startsWith("跳过 "));
        // Five more seconds let the countdown run out and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Home comes last, so the test moves off the screen that MainActivity opens on before
        // clicking home.
        for (int id : new int[]{R.id.main_tab_county, R.id.main_tab_paper, R.id.main_tab_service,
                R.id.main_tab_about, R.id.main_tab_home}) {
            main.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(id).isSelected());
        }
    }

    @Test
    public void mainOpensOnceWhenThePosterRunsOutIsSkippedOrIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity.saveFirstEnterApp(app);
        WelcomeActivity poster = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View ad = poster.findViewById(R.id.ad_image);
        Harness.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        // Ten seconds is well past the countdown, so a second start, if one were made, would be
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, mainStarts(poster));

        WelcomeActivity skipped = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View skippedAd = skipped.findViewById(R.id.ad_image);
        Harness.waitFor(() -> skippedAd.getVisibility() == View.VISIBLE);
        // Skipping and the countdown that keeps running behind it must not both start
        // MainActivity.
        skipped.findViewById(R.id.btn_text_skip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, mainStarts(skipped));

        // a space with no poster, cached under the welcome poster's key: no poster to show
        String posterUrl = "http://m.portal.example/index.php?m=api&c=poster&a=get&spaceid=11";
        // A one-element array lets the anonymous handler record that the cache call has finished.
        boolean[] cached = {false};
        CacheUtil.getJsonObject(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                cached[0] = true;
            }
        }, 0, posterUrl.replace("spaceid=11", "spaceid=99"), BaseUtil.MD5(posterUrl), true);
        // Caching completes off the main thread, so the launch waits until the handler has run.
        Harness.waitFor(() -> cached[0]);
        WelcomeActivity none = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With no poster, the image view stays gone, yet MainActivity still starts once.
        assertEquals(View.GONE, none.findViewById(R.id.ad_image).getVisibility());
        assertEquals(1, mainStarts(none));
    }

    /** How many times the activity started MainActivity. */
    private static int mainStarts(WelcomeActivity welcome) {
        int starts = 0;
        // Robolectric's getNextStartedActivity removes each intent it returns, so this loop drains
        // every start recorded so far.
        for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                starts++;
            }
        }
        return starts;
    }
}
