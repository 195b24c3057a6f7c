/*
 * Robolectric tests of CacheUtil.getJsonObject, in which each load posts a message to a
 * main-looper Handler whose what and obj the test records. The first test follows one page through
 * an empty cache, a network load, a cache read after breakNetwork, and a forced load that fails.
 * The second ages the page's cache row in the xUtils database, then opens MainActivity's news list
 * to see the cached articles shown and later refreshed. restoreNetwork calls startServer again
 * after every test.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.bean.CacheFileEntity;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * CacheUtil's rules: the cached copy first unless forced, 999 on failure, and an expired page refreshed by the
 * news list.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    private static final String PAGE_1 = "http://m.citynews.example/index.php?m=api&c=article&a=lists&catid=10&page=1";
    private static final String CAROUSEL =
            "http://m.citynews.example/index.php?m=api&c=article&a=position&id=1&limit=5";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the handler runs; load resets it so the wait sees only the message for the
     * current request.
     */
    private Integer what;
    private Object key;

    @Before
    public void setUp() {
        Harness.startServer();
    }

    @After
    public void restoreNetwork() {
        Harness.startServer();
    }

    @Test
    public void cachedCopyIsUsedUnlessForcedAndFailurePosts999() throws Exception {
        // The key is the MD5 of the URL, the same value load passes to getJsonObject.
        String key = BaseUtil.MD5(PAGE_1);
        // With nothing cached the entry counts as expired and its last update time is empty.
        assertTrue(CacheUtil.cacheIsExpiry(app, key));
        assertEquals("", CacheUtil.getLastUpdateTime(app, key));
        load(PAGE_1, false);
        // Success posts the caller's what, 7, with the key as obj, and the parsed JSON is kept in
        // jsonMaps under that key.
        assertEquals(Integer.valueOf(7), what);
        assertEquals(key, this.key);
        assertEquals(3, CacheUtil.jsonMaps.get(key).getInt("pages"));
        assertFalse(CacheUtil.cacheIsExpiry(app, key));
        assertFalse(CacheUtil.getLastUpdateTime(app, key).isEmpty());

        Harness.breakNetwork();
        // Dropping the in-memory copy makes the next unforced load come from the stored cache;
        // with the network broken it still posts 7 and restores the ten rows.
        CacheUtil.jsonMaps.remove(key);
        load(PAGE_1, false);
        assertEquals(Integer.valueOf(7), what);
        assertEquals(10, CacheUtil.jsonMaps.get(key).getJSONArray("rows").length());

        // A forced load skips the cache, so with no network it posts 999, still with the key as
        // obj.
        load(PAGE_1, true);
        assertEquals(Integer.valueOf(999), what);
        assertEquals(key, this.key);
    }

    @Test
    public void expiredPageIsShownFromCacheThenRefreshedAndAFailedRefreshShowsNetworkFailure() throws Exception {
        String key = BaseUtil.MD5(PAGE_1);
        load(CAROUSEL, false);
        load(PAGE_1, false);
        DbManager db = x.getDb(((SmxdailyApplication) app).getDaoConfig());
        CacheFileEntity row = db.selector(CacheFileEntity.class).where("fileKey", "=", key).findFirst();
        // Moving the stored cache time ten minutes back (10 * 60 * 1000 ms) is enough for
        // cacheIsExpiry to report the page expired.
        row.setCacheTime(System.currentTimeMillis() - 10 * 60 * 1000);
        db.update(row);
        assertTrue(CacheUtil.cacheIsExpiry(app, key));

        Harness.breakNetwork();
        ListView list = openNewsList();
        // With no network the list still shows the cached first article, the failed refresh raises
        // the network failure toast, and the entry stays expired.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.network_failure), ShadowToast.getTextOfLatestToast());
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals("今冬首场降雪如期而至", ((Article) adapter.getWrappedAdapter().getItem(0)).getTitle());
        assertTrue(CacheUtil.cacheIsExpiry(app, key));

        // With the server back, a fresh list refreshes the page, and the wait ends once the cache
        // is no longer expired.
        Harness.startServer();
        openNewsList();
        Harness.waitFor(() -> !CacheUtil.cacheIsExpiry(app, key));
    }

    /** Runs getJsonObject and waits for the message it posts. */
    private void load(String url, boolean force) {
        what = null;
        // Bound to the main looper, so messages are handled on the test's thread when that looper
        // runs.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what = msg.what;
                key = msg.obj;
            }
        };
        CacheUtil.getJsonObject(app, handler, 7, url, BaseUtil.MD5(url), force);
        Harness.waitFor(() -> what != null);
    }

    /** Opens MainActivity's news tab and returns the first channel's list once it is shown. */
    private ListView openNewsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_home).performClick();
        ViewPager pager = main.findViewById(R.id.tab_home_mViewPager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        ListView list = page.findViewById(R.id.tab_home_list_view);
        // Once the list is visible, the looper is idled to run whatever is still posted before the
        // list is returned.
        Harness.waitFor(() -> list.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
