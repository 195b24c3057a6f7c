/*
 * Robolectric tests that drive MainActivity's about tab row by row: a test clicks a tab and a row,
 * checks which activity class the started intent names, then builds that activity from the same
 * intent and asserts on the text it shows or the settings it stores. setUp builds a fresh
 * MainActivity for each test, so every test starts from the main screen. The tab helper idles the
 * main looper so the tab's views exist before a row is looked up. The service tab test gathers the
 * text of all visible views rather than reading fixed ids.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvotra.smxdaily.activity.AboutActivity;
import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.activity.SettingsActivity;
import com.telvotra.smxdaily.activity.TelActivity;
import com.telvotra.smxdaily.activity.WeatherActivity;
import com.telvotra.smxdaily.activity.WebViewActivity;
import com.telvotra.smxdaily.utils.ConfigUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The about tab's rows, each followed to the screen it opens, and the service tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTabTest {
    /**
     * Rebuilt in setUp for each test, so no activity state is shared between tests.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Harness.startServer();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a bottom tab of the main screen. */
    private void tab(int id) {
        main.findViewById(id).performClick();
        // Running the work the click posted to the main thread lets the tab's content be in place
        // before the caller queries it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of the about tab and builds the activity it starts, checking its class. */
    private <T extends Activity> T open(int row, Class<T> expected) {
        tab(R.id.main_tab_about);
        main.findViewById(row).performClick();
        // getNextStartedActivity hands back the intent recorded by startActivity and removes it
        // from the queue; if the row started nothing it is null and the next line fails with a
        // NullPointerException rather than an assertion.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the very intent the row sent passes any extras it carries on to the new
        // screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if root has
     * no view with that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void telRowListsThePortalsNumbers() {
        TelActivity tel = open(R.id.tab_about_tel, TelActivity.class);
        ListView list = tel.findViewById(R.id.list_result);
        // Waits until the activity has given the list an adapter; six entries are expected, the
        // last checked by name and number.
        Harness.waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 5, the sixth and
        // last entry.
        View row = list.getAdapter().getView(5, null, list);
        assertEquals("供电服务", text(row, R.id.name));
        assertEquals("95598", text(row, R.id.num));
    }

    @Test
    public void weatherRowShowsDefaultDistrictThenTheQueriedOne() {
        WeatherActivity weather = open(R.id.tab_about_weather, WeatherActivity.class);
        ListView list = weather.findViewById(R.id.list_result);
        Harness.waitFor(() -> list.getAdapter() != null);
        // Three days are expected for the default district, the third checked by date, weather and
        // temperature range.
        assertEquals(3, list.getAdapter().getCount());
        View day = list.getAdapter().getView(2, null, list);
        assertEquals("周六 12月12日", text(day, R.id.item_weather_date));
        assertEquals("小雪", text(day, R.id.item_weather_weather));
        assertEquals("2 ~ -5℃", text(day, R.id.item_weather_temperature));

        // The first adapter is kept so the wait below can tell by identity when the query's result
        // has replaced it.
        ListAdapter first = list.getAdapter();
        ((EditText) weather.findViewById(R.id.edit_city)).setText("410100");
        weather.findViewById(R.id.btnQuery).performClick();
        Harness.waitFor(() -> list.getAdapter() != first);
        // Day 0 of the queried district is checked by wind and temperature range.
        day = list.getAdapter().getView(0, null, list);
        assertEquals("西风2级", text(day, R.id.item_weather_wind));
        assertEquals("10 ~ 0℃", text(day, R.id.item_weather_temperature));
    }

    @Test
    public void settingsRowStoresFontSizePushAndPictureChoices() {
        SettingsActivity settings = open(R.id.tab_about_setting, SettingsActivity.class);
        assertEquals("设置", text(settings, R.id.title));
        assertEquals("中", text(settings, R.id.font_size));

        // The font size dialog offers five items, indexes 0 to 4; clicking index 4 closes it,
        // updates the label and stores 4 as the font size.
        settings.findViewById(R.id.btn_setting_font_size).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("特小", "小", "中", "大", "特大"),
                Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(4);
        assertFalse(dialog.isShowing());
        assertEquals("特大", text(settings, R.id.font_size));
        assertEquals(4, ConfigUtil.getFontSize(settings));

        CheckBox push = settings.findViewById(R.id.checkbox_notify);
        CheckBox pictures = settings.findViewById(R.id.checkbox_nowifi_show_pic);
        // Both boxes start checked; one click each turns them off, and the stored flags follow at
        // once.
        assertTrue(push.isChecked() && pictures.isChecked());
        push.performClick();
        pictures.performClick();
        assertFalse(ConfigUtil.getIsAllowPush(settings));
        assertFalse(ConfigUtil.getIsNoWifiShowPic(settings));

        settings.findViewById(R.id.btn_setting_update).performClick();
        assertEquals("您当前使用的已经是最新版本了", ShadowToast.getTextOfLatestToast());

        // A second, fresh SettingsActivity reads the stored values back, so the choices outlast
        // the first instance.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("特大", text(again, R.id.font_size));
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_notify)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_nowifi_show_pic)).isChecked());
        // Clicking the header finishes the activity.
        again.findViewById(R.id.top_head).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aboutRowShowsNameAndVersion() {
        AboutActivity about = open(R.id.tab_about_us, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.app_name));
        assertEquals(about.getString(R.string.app_name), text(about, R.id.about_name));
        assertEquals("版本 1.0", text(about, R.id.about_version));
    }

    @Test
    public void privacyRowOpensThePageInTheAppsBrowser() {
        WebViewActivity page = open(R.id.tab_about_privacy, WebViewActivity.class);
        assertEquals("示例资讯", text(page, R.id.app_name));
        // The row's page is expected to be loaded in the app's own WebView, and the back control
        // finishes the activity.
        assertEquals("https://www.daily-news.example/client/privacy.htm",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.app_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void updateRowShowsItsToast() {
        tab(R.id.main_tab_about);
        // This row starts no activity; only its toast is checked.
        main.findViewById(R.id.tab_about_update).performClick();
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceTabShowsItsPage() {
        tab(R.id.main_tab_service);
        View content = main.findViewById(R.id.main_content);
        StringBuilder shown = new StringBuilder();
        // collect gathers the text of every shown TextView under main_content, so the checks do
        // not depend on the ids the service page uses.
        collect(content, shown);
        // The gathered text is the failure message, so a failed run shows what was on screen.
        assertTrue(shown.toString(), shown.toString().contains("便民服务"));
        assertTrue(shown.toString().contains("便民电话、天气预报可在“我的”页面中查看。"));
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so returning here also
        // skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // A newline after each text keeps the texts of neighbouring views apart.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
