/*
 * Robolectric tests of MainActivity's county tab and of CountyUtil's stored county list. The tab
 * row and the ViewPager are checked in both directions: clicking a tab moves the pager, and a page
 * change highlights its tab and scrolls it into view. The selected page's news list is read as
 * text, and its first article is clicked to check the intent for DetailsActivity. The last test
 * sees the default counties saved on first read, then replaced by a single stored one.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.activity.DetailsActivity;
import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.pojo.CountyItem;
import com.telvotra.smxdaily.utils.CountyUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

/**
 * The county tab: one tab per stored county, kept in step with a pager of that county's news lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CountyTest {

    @Before
    public void setUp() {
        Harness.startServer();
    }

    @Test
    public void countyTabListsThatCountysNewsAndOpensTheTappedArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_county).performClick();
        // Idling runs the posted work, so the county tab's pages and tab views exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = main.findViewById(R.id.tab_county_mRadioGroup_content);
        ViewPager pager = main.findViewById(R.id.tab_county_mViewPager);
        assertEquals("陕州", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the second tab selects page 1, and selection moves off the first tab.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.tab_home_list_view);
        Harness.waitFor(() -> text(list).contains("陕州区苹果喜获丰收"));
        assertTrue(text(list).contains("陕州地坑院游客量创新高"));
        // Another county's name is absent, so the list holds only the selected county's news.
        assertFalse(text(list).contains("湖滨"));

        int position = list.getHeaderViewsCount();
        // The first article sits after the header views, and getChildAt counts from the first
        // visible position, so that position is subtracted to find the row's view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        // The tapped article travels in the news extra as a Serializable.
        assertEquals("陕州区苹果喜获丰收", ((Article) next.getSerializableExtra("news")).getTitle());

        // a swipe ends in the pager selecting the next page (Robolectric runs no scroll animation, so a
        // drawn finger would start from the page shown before the tap): the next tab is highlighted
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(1).isSelected());
    }

    @Test
    public void swipingScrollsTheHighlightedTabIntoView() {
        // At 100dp the tab row is wider than its scroll view, so a tab further along can start
        // outside the visible part.
        RuntimeEnvironment.setQualifiers("w100dp"); // a screen narrower than the row of county tabs
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_county).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = main.findViewById(R.id.tab_county_mRadioGroup_content);
        View row = main.findViewById(R.id.tab_county_mColumnHorizontalScrollView);
        ViewPager pager = main.findViewById(R.id.tab_county_mViewPager);
        assertTrue(tabs.getWidth() > row.getWidth());

        pager.setCurrentItem(3);
        // A second of looper time lets the posted smooth scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.computeScroll(); // the last step of a smooth scroll, which a drawn frame would take
        View tab = tabs.getChildAt(3);
        assertTrue(tab.isSelected());
        // The selected tab must lie wholly inside the visible window from scrollX to scrollX plus
        // the row's width.
        assertTrue(tab.getLeft() >= row.getScrollX() && tab.getRight() <= row.getScrollX() + row.getWidth());
    }

    @Test
    public void defaultsAreSavedOnFirstUseAndStoredCountiesAreReturned() throws Exception {
        SmxdailyApplication app = (SmxdailyApplication) RuntimeEnvironment.getApplication();
        // The first read saves and returns nine default counties.
        assertEquals(9, CountyUtil.getAreaItems(app).size());
        List<String> saved = new ArrayList<>();
        for (CountyItem item : x.getDb(app.getDaoConfig()).selector(CountyItem.class).findAll()) {
            // Each row is flattened to id, name and code joined; the first gives 911湖滨48.
            saved.add(item.getId() + item.getName() + item.getCode());
        }
        assertEquals(9, saved.size());
        assertEquals("911湖滨48", saved.get(0));
        assertEquals("918示范区158", saved.get(7));
        assertEquals("919现代服务业开发区181", saved.get(8));

        CountyItem only = new CountyItem();
        only.setId(912);
        only.setName("陕州");
        only.setCode("49");
        // Storing a list replaces what was stored: after saving one county, only it is returned.
        CountyUtil.setCountyItems(app, Collections.singletonList(only));
        List<CountyItem> stored = CountyUtil.getAreaItems(app);
        assertEquals(1, stored.size());
        assertEquals("陕州", stored.get(0).getName());
    }

    /** The text of the list's rows, as shown. */
    private static String text(View view) {
        // A TextView gives its text and a newline, a group joins its children's text depth-first,
        // and any other view gives nothing; unlike collect in the about tab test, hidden views are
        // included.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
