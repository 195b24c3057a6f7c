/*
 * Opens WeatherActivity against the Harness server and keeps the adapter that shows the default
 * district's days. Each test makes a query that is rejected and then checks that the same adapter
 * object is still in place, so the list was never replaced.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvotra.smxdaily.activity.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeatherActivity's query button: an empty field and a code without weather.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private WeatherActivity weather;
    private ListView list;
    /**
     * The adapter from the first load. Tests compare by identity, so any reload, even with equal
     * data, would fail them.
     */
    private ListAdapter shown;

    /** Opens the screen and waits for the default district's days. */
    @Before
    public void setUp() {
        Harness.startServer();
        weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        list = weather.findViewById(R.id.list_result);
        Harness.waitFor(() -> list.getAdapter() != null);
        shown = list.getAdapter();
    }

    private void query(String code) {
        ((EditText) weather.findViewById(R.id.edit_city)).setText(code);
        weather.findViewById(R.id.btnQuery).performClick();
    }

    @Test
    public void emptyFieldShowsTheHintAndSendsNothing() {
        // With the network broken, any request that is sent would fail and show a second toast.
        Harness.breakNetwork();
        query("");
        assertEquals("请输入要查询的城市六位区域代码，如411200!", ShadowToast.getTextOfLatestToast());
        // A request would fail at once against the broken network and add the network_failure toast.
        long end = System.currentTimeMillis() + 500;
        // The test waits half a second of real time so a late failure toast would have been shown.
        Harness.waitFor(() -> System.currentTimeMillis() > end);
        // Only the hint toast is shown.
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void codeWithoutWeatherShowsErrorAndKeepsTheList() {
        // The test server has no weather for this code.
        query("999999");
        Harness.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("查询天气时出错，未能找到指定城市天气！", ShadowToast.getTextOfLatestToast());
        assertSame(shown, list.getAdapter());
        // The default district's three days remain.
        assertEquals(3, list.getAdapter().getCount());
    }
}
