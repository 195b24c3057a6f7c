/*
 * Drives the article screen under Robolectric against the local portal server that Harness starts.
 * Each test starts MainActivity on its news tab and taps a row of the first channel through
 * tapNewsRow, then builds DetailsActivity from the intent that the row started. Harness.waitFor
 * runs the main looper until answers from background requests have been posted, so the asserts see
 * the result. The font level is kept through ConfigUtil, so the level left by the font test
 * carries over to the next article it opens.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvotra.smxdaily.activity.DetailsActivity;
import com.telvotra.smxdaily.activity.ImageShowActivity;
import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.utils.ArticleUtil;
import com.telvotra.smxdaily.utils.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The article screen: a news row opens it, it loads the article page, changes and keeps the font size, shares,
 * opens tapped images in the picture viewer, closes on an answer without the article and warns when no answer comes.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * Built fresh in setUp; tapNewsRow reads its news tab and takes the started intents from its
     * shadow.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Must run before any activity is built so the http proxy properties point at the server;
        // it starts the server once per JVM but resets the port every time, which undoes a
        // breakNetwork left by an earlier test.
        Harness.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows the news tab, whose channel pager tapNewsRow reads.
        main.findViewById(R.id.main_tab_home).performClick();
    }

    @Test
    public void newsRowOpensTheArticlePageAndSharesIt() {
        Intent intent = tapNewsRow(0);
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity must have asked for the slide-in animation when it started the article
        // screen.
        assertEquals(R.anim.slide_in_right, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        // The row's article travels as a Serializable extra under the key "news", the same key the
        // other screens read.
        assertEquals("今冬首场降雪如期而至", ((Article) intent.getSerializableExtra("news")).getTitle());

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        View progress = details.findViewById(R.id.ss_htmlprogessbar);
        // The progress bar shows until the page finishes; the call to onPageFinished below is what
        // hides it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        WebView web = details.findViewById(R.id.wb_details);
        // The page address is loaded only after an asynchronous step, so the test polls until the
        // WebView has been given a URL.
        Harness.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected page address carries catid 10 and id 122, the same ids as the tapped row's
        // source_url.
        String page = "http://www.news.example/index.php?m=api&c=article&a=show&catid=10&id=122&fromway=android";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The shadow WebView calls no client callbacks by itself, so the test calls onPageFinished
        // to reach the code that hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(View.GONE, progress.getVisibility());

        details.findViewById(R.id.news_content_share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the title, a space, the page address, a newline, then a further line
        // of the article's text.
        assertEquals("今冬首场降雪如期而至 " + page + "\n今冬首场降雪如期而至。", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fontButtonsStayWithinZeroToFourAndTheNextArticleOpensAtTheStoredSize() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tapNewsRow(0)).setup().get();
        WebView web = details.findViewById(R.id.wb_details);
        assertEquals(100, web.getSettings().getTextZoom()); // size 2, NORMAL

        View larger = details.findViewById(R.id.btn_detail_font_larger);
        larger.performClick();
        // Each larger click moves one level; levels 0 to 4 map to text zoom 50, 75, 100, 150 and
        // 200, as the asserts in this test show.
        assertEquals(150, web.getSettings().getTextZoom());
        // The new level is stored at once, not when the screen closes.
        assertEquals(3, ConfigUtil.getFontSize(details));
        larger.performClick();
        // From level 3 the first click reaches 4 and the second leaves it at 4: the level is
        // clamped at the top.
        larger.performClick();
        assertEquals(200, web.getSettings().getTextZoom());
        assertEquals(4, ConfigUtil.getFontSize(details));

        View smaller = details.findViewById(R.id.btn_detail_font_small);
        // Five clicks from level 4 would reach -1; the level stops at 0, zoom 50.
        for (int i = 0; i < 5; i++) {
            smaller.performClick();
        }
        assertEquals(50, web.getSettings().getTextZoom());
        assertEquals(0, ConfigUtil.getFontSize(details));
        larger.performClick();
        // One click up from level 0 gives level 1, zoom 75.
        assertEquals(75, web.getSettings().getTextZoom());

        // A new screen for row 1 reads the stored level 1, so it opens at 75 instead of the
        // default 100.
        DetailsActivity next = Robolectric.buildActivity(DetailsActivity.class, tapNewsRow(1)).setup().get();
        assertEquals(75, ((WebView) next.findViewById(R.id.wb_details)).getSettings().getTextZoom());
    }

    @Test
    public void tappingAnImageInThePageOpensTheViewerWithThePageImages() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tapNewsRow(0)).setup().get();
        WebView web = details.findViewById(R.id.wb_details);
        Harness.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Finishing the page makes the activity load a script into the WebView; it shows up as the
        // last loaded URL and routes image taps to openImage of the interface registered as
        // imagelistner.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage(imgurl)"));

        // what that script hands over on a tap: every image's src, each followed by a comma
        String a = "http://m.citynews.example/img/a122.jpg";
        String b = "http://m.citynews.example/img/a120.jpg";
        ((DetailsActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner"))
                .openImage(a + "," + b + ",");
        // The viewer's intent is taken from the application's queue of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), intent.getComponent().getClassName());

        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.image_pager);
        // Two pictures, not three: the empty piece after the trailing comma is not turned into a
        // page.
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.full_image);
            // ImageLoader fetches each picture in the background, so each page is polled until its
            // ImageView holds a bitmap.
            Harness.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        }
        for (String url : new String[]{a, b}) {
            // Each fetched picture must also have been written to ImageLoader's disk cache under
            // its URL.
            assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());
        }
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.page_number)).getText().toString());
        assertEquals("今冬首场降雪如期而至", ((TextView) viewer.findViewById(R.id.item_title)).getText().toString());
        TextView description = viewer.findViewById(R.id.item_description);
        // The description is the picture's caption, a blank line, then the article's text; the
        // caption part is empty here and the text arrives later, hence the wait.
        Harness.waitFor(() -> description.getText().toString().equals("\n\n今冬首场降雪如期而至。"));
    }

    @Test
    public void missingArticleClosesWithTheServersMessageAndNoAnswerWarnsOnly() {
        // An article whose source_url has id 999 and a=get; the server's answer for it carries the
        // message shown in the toast below.
        Article gone = new Article();
        gone.setModel("news");
        gone.setTitle("已删除的文章");
        gone.setSource("本地新闻网");
        gone.setPublishTime(System.currentTimeMillis());
        gone.setSource_url("http://m.citynews.example/index.php?m=api&c=article&a=get&catid=10&id=999&fromway=android");
        // Builds the start intent the same way a row does, and the intent is read back from the
        // main activity.
        ArticleUtil.goDetailActivity(main, gone);
        Intent intent = shadowOf(main).getNextStartedActivity();

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The screen finishes only after the server's answer is handled, so the test polls for it.
        Harness.waitFor(details::isFinishing);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
        // No page is loaded into the WebView for the missing article.
        assertNull(shadowOf((WebView) details.findViewById(R.id.wb_details)).getLastLoadedUrl());

        // The row intent is taken while the network still works, since tapNewsRow needs the list
        // loaded from the server.
        Intent news = tapNewsRow(0);
        // Points the proxy at port 1 so the article request fails; the next test's setUp restores
        // the port.
        Harness.breakNetwork();
        DetailsActivity offline = Robolectric.buildActivity(DetailsActivity.class, news).setup().get();
        String failure = offline.getString(R.string.network_failure);
        Harness.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // A failed request only warns; the screen stays open.
        assertFalse(offline.isFinishing());
    }

    /** Waits for the first channel's list (本地, with the carousel) and taps its article row n. */
    private Intent tapNewsRow(int n) {
        ViewPager channels = main.findViewById(R.id.tab_home_mViewPager);
        // Idling lets the pager create its channel fragments, so the first one has a view to
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((FragmentPagerAdapter) channels.getAdapter()).getItem(0).getView()
                .findViewById(R.id.tab_home_list_view);
        // A set item-click listener is taken as the sign that the list has been filled.
        Harness.waitFor(() -> list.getOnItemClickListener() != null);
        // Header views, the carousel among them, come before the article rows, so row n sits at
        // position headers + n; the assert stops a short list from failing later with a less clear
        // error.
        assertTrue(list.getCount() > list.getHeaderViewsCount() + n);
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + n);
        // The intent that the tapped row started, for the caller to build the next screen from.
        return shadowOf(main).getNextStartedActivity();
    }
}
