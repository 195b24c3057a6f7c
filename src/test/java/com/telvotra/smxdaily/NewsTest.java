/*
 * Tests MainActivity's news tab against the local server. openNewsTab captures the first channel's
 * page view and its XListView, which the helpers articles, firstRowTitle, headerShows and pullDown
 * then read and drive. The list's adapter wraps header and footer views, so article rows start
 * after the headers and articles unwraps the inner adapter to count articles only. Some tests
 * change shared state before opening the tab: the stored channels, the cache entry for PAGE_1, or
 * the http proxy port. setUp's startServer points the proxy back at the server for each test.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.activity.DetailsActivity;
import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.pojo.ChannelItem;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;
import com.telvotra.smxdaily.utils.ChannelUtil;
import com.telvotra.smxdaily.view.XListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The news tab: the first channel's list page by page, a row opening its article, and the carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The first page's address; its MD5 is the key its answer is cached under.
     */
    private static final String PAGE_1 = "http://m.citynews.example/index.php?m=api&c=article&a=lists&catid=10&page=1";
    /**
     * Set by openNewsTab, or directly in the test that opens each tab.
     */
    private MainActivity main;
    /**
     * The first channel's fragment view, also holding the carousel.
     */
    private View page;
    private XListView list;

    @Before
    public void setUp() {
        Harness.startServer();
    }

    /** Opens MainActivity's news tab; page and list are the first channel's. */
    private void openNewsTab() {
        // A new MainActivity each time, so the list is loaded again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_home).performClick();
        ViewPager pager = main.findViewById(R.id.tab_home_mViewPager);
        page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        list = page.findViewById(R.id.tab_home_list_view);
    }

    @Test
    public void firstPageShownRowOpensArticleAndLoadMoreAppendsPage2() {
        openNewsTab();
        // A page holds 10 articles, as this test expects.
        Harness.waitFor(() -> articles() != null && articles().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
        int first = list.getHeaderViewsCount();
        // Children are indexed from the first visible position, so adapter position first is child
        // first minus getFirstVisiblePosition.
        View row = list.getChildAt(first - list.getFirstVisiblePosition());
        assertEquals("今冬首场降雪如期而至", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // After the load, the pull header shows the time the first page was cached under
        // MD5(PAGE_1).
        String cacheTime = CacheUtil.getLastUpdateTime(main, BaseUtil.MD5(PAGE_1));
        assertTrue(!cacheTime.isEmpty() && headerShows(cacheTime));

        list.performItemClick(row, first, list.getItemIdAtPosition(first));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        Article article = (Article) intent.getSerializableExtra("news");
        assertEquals("今冬首场降雪如期而至", article.getTitle());
        assertTrue(article.getSource_url().endsWith("&catid=10&id=122&fromway=android"));

        list.setSelection(list.getCount() - 2); // the last row, with the footer below it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The last child is the footer below the last row; clicking it starts loading the next
        // page.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // One second lets the delayed load of page 2 begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.waitFor(() -> articles().getCount() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list count covers headers, 20 articles and the footer.
        assertEquals(first + 20 + list.getFooterViewsCount(), list.getCount());
        // Position first + 10 is the 11th article, the first of page 2, appended after page 1's
        // ten.
        assertEquals("市民健身步道全线贯通", ((Article) list.getItemAtPosition(first + 10)).getTitle());
    }

    @Test
    public void channel99sFirstRowOpensTheFirstArticle() {
        // A single stored channel whose code 10 matches the catid of PAGE_1, with order id 99.
        ChannelItem channel = new ChannelItem();
        channel.setName("本地");
        channel.setOrderId(99);
        channel.setCode("10");
        ChannelUtil.setChannelItems(RuntimeEnvironment.getApplication(), Collections.singletonList(channel));
        openNewsTab();
        Harness.waitFor(() -> articles() != null && articles().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first,
                list.getItemIdAtPosition(first));
        // The intent started by the row; its article must be the same first article as in the
        // default channel setup.
        Article article = (Article) shadowOf(main).getNextStartedActivity().getSerializableExtra("news");
        assertEquals("今冬首场降雪如期而至", article.getTitle());
    }

    @Test
    public void carouselShowsFiveTitledEntriesAdvancesAndOpensTheTappedOne() {
        openNewsTab();
        ViewGroup banner = page.findViewById(R.id.carousel_banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Waits for both the carousel's adapter and the list's articles.
        Harness.waitFor(() -> pager.getAdapter() != null && articles() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The carousel shows five entries.
        assertEquals(5, pager.getAdapter().getCount());
        // The caption is the first child of the banner's second child and follows the current
        // entry.
        TextView title = (TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
        assertEquals("今冬首场降雪如期而至", title.getText().toString());

        // After 5 s of looper time the carousel has moved on exactly one entry, to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("黄河公路大桥完成维护", title.getText().toString());
        // tap the page that the pager lays out where it scrolls to for its current item
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side at index times width, so the child at that offset is the
            // current entry.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        Article article = (Article) intent.getSerializableExtra("news");
        assertEquals("黄河公路大桥完成维护", article.getTitle());
        // The second carousel entry is article 120.
        assertTrue(article.getSource_url().endsWith("&catid=10&id=120&fromway=android"));
    }

    @Test
    public void pullingDownReloadsPage1() {
        // page 2's answer cached under page 1's key: shown first, as the cached copy is fresh
        boolean[] cached = {false};
        // Fetches page 2's address but stores the answer under MD5(PAGE_1); the handler only flags
        // that the answer has come.
        CacheUtil.getJsonObject(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                cached[0] = true;
            }
        }, 0, PAGE_1.replace("page=1", "page=2"), BaseUtil.MD5(PAGE_1), false);
        // Waits for the cache entry to be written before the tab reads it.
        Harness.waitFor(() -> cached[0]);
        openNewsTab();
        Harness.waitFor(() -> articles() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first row is page 2's first article, taken from the cache.
        assertEquals("市民健身步道全线贯通", firstRowTitle());

        pullDown();
        // The reload replaces the rows, so index 0 turns into page 1's first article.
        Harness.waitFor(() -> ((Article) articles().getItem(0)).getTitle().equals("今冬首场降雪如期而至"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("今冬首场降雪如期而至", firstRowTitle());
    }

    @Test
    public void aRefreshThatFailsToParseKeepsTheRowsAndClosesThePull() throws Exception {
        openNewsTab();
        Harness.waitFor(() -> articles() != null && articles().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A second server on a free port answers every path with a page whose single row has only
        // an id.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // a page whose row lacks its fields
            byte[] body = "{\"pages\":1,\"rows\":[{\"id\":1}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Sends the refresh to that server; the next test's setUp points the proxy back.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            pullDown();
            // The header shows the failure text once the answer fails to parse.
            Harness.waitFor(() -> headerShows("刷新失败"));
        } finally {
            // Stopped in finally, so the port is freed even if the wait times out.
            server.stop(0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A refresh that fails to parse leaves the ten earlier rows in place.
        assertEquals(10, articles().getCount());
        assertEquals("今冬首场降雪如期而至", firstRowTitle());
    }

    @Test
    public void eachTabsPagesShowAgainWhenItsViewIsMadeAnew() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is a tab's button and the id of the pager in its fragment.
        int[][] tabs = {{R.id.main_tab_home, R.id.tab_home_mViewPager},
                {R.id.main_tab_county, R.id.tab_county_mViewPager}, {R.id.main_tab_paper, R.id.tab_paper_mViewPager}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fm = main.getSupportFragmentManager();
            // main_content holds the fragment of the tab just clicked.
            Fragment shown = fm.findFragmentById(R.id.main_content); // the tab just added
            // Detach and attach throw away the fragment's view and build a new one while the
            // fragment stays; commitNow applies each step at once.
            fm.beginTransaction().detach(shown).commitNow();
            fm.beginTransaction().attach(shown).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = shown.getView().findViewById(tab[1]);
            // The new pager must have pages again, not an empty view.
            assertTrue(pager.getChildCount() > 0);
        }
    }

    /** A drag of 300 px down from the top of the list, then the delay before the reload starts. */
    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        // A down at y 200 and moves 10 ms apart, ending 300 px lower at 500.
        float[] ys = {200, 210, 300, 400, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        // The up lands where the last move ended, releasing the pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether the pull header shows the text. */
    private boolean headerShows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Position 0 of the wrapping adapter is the first header, the pull header, returned as the
        // live view, so its text is current.
        list.getAdapter().getView(0, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private String firstRowTitle() {
        // Same offset rule as in the first test: header count minus first visible position.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.item_title)).getText().toString();
    }

    /** The list's article adapter, inside the header and footer wrapper. */
    private ListAdapter articles() {
        ListAdapter adapter = list.getAdapter();
        // Null before the list gets an adapter; otherwise the wrapper's inner adapter, which
        // counts only articles.
        return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
}
