/*
 * Exercises the picture viewer reached the way a user reaches it. setUp marks the first launch as
 * done, runs WelcomeActivity until three channels are stored, skips on to MainActivity, switches
 * to the third channel tab and opens its first row. The tests then use the pager, counter, title
 * and description views captured in setUp. The description joins the current picture's caption to
 * the article's text, which arrives asynchronously, so tests wait for it before asserting on it or
 * on the share text.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.activity.ImageShowActivity;
import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.activity.WelcomeActivity;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.utils.ChannelUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picture viewer: a row of the picture channel (图片, one of the portal's categories that a later launch
 * stores) opens it with its pictures, the "n/N" counter and each picture's caption over the article's text.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {
    private ImageShowActivity viewer;
    private ViewPager pager;
    private TextView title;
    private TextView counter;
    private TextView description;

    @Before
    public void setUp() {
        Harness.startServer();
        viewer = openFirstPictureArticle();
        pager = viewer.findViewById(R.id.image_pager);
        title = viewer.findViewById(R.id.item_title);
        counter = viewer.findViewById(R.id.page_number);
        description = viewer.findViewById(R.id.item_description);
    }

    @Test
    public void pictureRowShowsItsPicturesWithCounterAndCaptions() {
        // The opened article has three pictures, one pager page each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("地坑院里过大年", title.getText().toString());
        assertEquals("1/3", counter.getText().toString());
        String text = "地坑院里过大年组图。贴窗花挂灯笼包饺子";
        // Caption, a blank line, then the article's text, which is fetched in the background.
        Harness.waitFor(() -> description.getText().toString().equals("贴窗花\n\n" + text));

        // Moving to index 2 gives "3/3", the index plus one over the count, and swaps the caption
        // while the article's text stays.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        assertEquals("包饺子\n\n" + text, description.getText().toString());
    }

    @Test
    public void tapTogglesTheTextsShareSendsTheArticleAndBackCloses() {
        // One tap hides all three texts; a second shows them again.
        tap();
        for (View text : new View[]{title, counter, description}) {
            assertEquals(View.GONE, text.getVisibility());
        }
        tap();
        for (View text : new View[]{title, counter, description}) {
            assertEquals(View.VISIBLE, text.getVisibility());
        }

        // The share text ends with the loaded article text, so share waits for it.
        Harness.waitFor(() -> description.getText().length() > 0);
        // Sharing from the second picture still sends the article's title, address and text, not
        // that picture's caption.
        pager.setCurrentItem(1);
        viewer.findViewById(R.id.item_share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The page address here puts id before catid and uses catid 12, the picture channel's.
        assertEquals("地坑院里过大年 http://www.dailynews.example/index.php?m=api&c=article&a=show&id=303&catid=12"
                + "&fromway=android\n地坑院里过大年组图。贴窗花挂灯笼包饺子", send.getStringExtra(Intent.EXTRA_TEXT));

        viewer.findViewById(R.id.item_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pictureNewsWithoutPicturesLoadsItsTextAndShares() {
        Harness.waitFor(() -> description.getText().length() > 0); // the article is cached now
        Article news = (Article) viewer.getIntent().getSerializableExtra("news");
        // An empty pictures list, not null, so the viewer has no pages but still has the article.
        news.setPictures(new ArrayList<>());
        // A fresh intent carrying only the changed article under "news".
        ImageShowActivity empty = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        empty.findViewById(R.id.item_share).performClick();
        Intent send = shadowOf(empty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n地坑院里过大年组图。贴窗花挂灯笼包饺子"));
    }

    /** A finger's tap in the middle of the pager, then the wait that tells it from a double tap. */
    private void tap() {
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms runs past the platform's double-tap timeout, so the delayed single-tap
        // confirmation is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A later launch stores the portal's categories; the home tab then shows 图片, whose first row is opened.
     */
    private static ImageShowActivity openFirstPictureArticle() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app as launched before, so WelcomeActivity takes its later-launch path.
        WelcomeActivity.saveFirstEnterApp(app);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The tab strip is built from the stored channels, and index 2 must exist, so this waits
        // for all three.
        Harness.waitFor(() -> ChannelUtil.getChannelItems(app).size() == 3);
        // Skip starts MainActivity; that intent is used to build it.
        welcome.findViewById(R.id.btn_text_skip).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();

        main.findViewById(R.id.main_tab_home).performClick();
        ViewGroup tabs = main.findViewById(R.id.tab_home_mRadioGroup_content);
        // The third tab, index 2, must be the picture channel; the assert checks its label.
        View pictureTab = tabs.getChildAt(2);
        assertEquals("图片", ((TextView) pictureTab).getText().toString());
        pictureTab.performClick();
        // Lets the pager switch to the tab and create the fragment's view.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager channels = main.findViewById(R.id.tab_home_mViewPager);
        ListView list = ((FragmentPagerAdapter) channels.getAdapter()).getItem(2).getView()
                .findViewById(R.id.tab_home_list_view);
        // A set listener is taken as the sign that the rows have loaded.
        Harness.waitFor(() -> list.getOnItemClickListener() != null);
        // Position headers count is the first article row.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());

        Intent intent = shadowOf(main).getNextStartedActivity();
        // A picture channel row opens the viewer, not DetailsActivity.
        assertEquals(ImageShowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
    }
}
