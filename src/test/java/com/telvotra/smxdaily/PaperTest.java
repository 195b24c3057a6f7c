/*
 * Drives the paper tab through Robolectric against the test server that Harness starts before each
 * test. openFirstIssue walks from MainActivity through a paper tab to that paper's first issue. It
 * returns the PageActivity once its page pager holds a laid-out page. Each test then works that
 * activity: the table of contents and an article, the page selector dialog, or a tap on an area of
 * a page image. The main looper is idled after clicks so posted work has run before the
 * assertions; click and text let the tests tap rows of adapter views and read them as text.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.activity.MainActivity;
import com.telvotra.smxdaily.activity.PageActivity;
import com.telvotra.smxdaily.activity.PaperDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The paper tab: a paper's issues, an issue's pages and table of contents, and a paper article.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

    @Before
    public void setUp() {
        Harness.startServer();
    }

    @Test
    public void issueOpensItsPagesAndListAndAnArticle() {
        // Index 2 is the third paper tab, whose issue this test expects to carry paperId 3.
        PageActivity page = openFirstIssue(2);
        assertEquals("黄河时报", ((TextView) page.findViewById(R.id.app_name)).getText().toString());

        // The list tab swaps the page images for the table of contents.
        page.findViewById(R.id.paper_tab_list).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.news_content_layout).getVisibility());
        ListView list = page.findViewById(R.id.listView);
        // Idling lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = text(list);
        // Each page heading is rendered as "N版： name" and is followed by that page's article
        // titles.
        assertTrue(text, text.contains("1版： 要闻\n沿黄生态廊道建设提速\n黄河安澜守护者\n冬训正当时\n2版： 经济\n"));

        // Positions include the list's header views, so header count + 1 skips the "1版" heading
        // row and lands on its first article.
        int position = list.getHeaderViewsCount() + 1;
        click(list, position);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PaperDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("paperId", 0));
        // The default passed here is true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("isOld", true));
        PaperDetailActivity detail = Robolectric.buildActivity(PaperDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.paper_detail_title);
        // The detail screen loads the article from the server off the main thread, so the test
        // waits until the title is filled.
        Harness.waitFor(() -> title.getText().length() > 0);
        assertEquals("沿黄生态廊道建设提速", title.getText().toString());

        page.findViewById(R.id.app_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageButtonOpensTheSelectorAndPaper3PagesAreNumberedFromOne() {
        PageActivity page = openFirstIssue(2);
        TextView label = page.findViewById(R.id.pdf_select);
        ViewPager pager = page.findViewById(R.id.paper_verticalpager);
        // The third paper's issue has four pages in the pager.
        assertEquals(4, pager.getAdapter().getCount());

        // from the list the button only brings the pages back
        page.findViewById(R.id.paper_tab_list).performClick();
        page.findViewById(R.id.paper_tab_pdf).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.paper_pdf_layout).getVisibility());
        // No dialog has been shown in this test yet, so a null latest dialog proves this tap
        // opened none.
        assertNull(ShadowDialog.getLatestDialog());

        // With the pages already showing, a second tap opens the page selector instead.
        page.findViewById(R.id.paper_tab_pdf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dialog.findViewById(R.id.select_pdf_gridview);
        assertEquals("1版\n2版\n3版\n4版\n", text(grid));
        // Picking the second cell (position 1) must move the pager to index 1, relabel the button
        // "2版" and dismiss the dialog.
        click(grid, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2版", label.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappingAnAreaOfThePageOpensItsArticle() {
        PageActivity page = openFirstIssue(0);
        ViewPager pager = page.findViewById(R.id.paper_verticalpager);
        View image = null;
        // The ViewPager keeps neighbouring pages as children too. The one on screen is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                image = pager.getChildAt(i).findViewById(R.id.paper_img);
            }
        }
        // the page's second area spans 10-90% across and 38-64% down
        long t = SystemClock.uptimeMillis();
        // The image centre, 50% across and 50% down, falls inside that second area.
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        // A down and an up 50 ms later at the same point form a tap rather than a long press or
        // drag.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PaperDetailActivity.class.getName(), next.getComponent().getClassName());
        // page id: paper 1, issue 2026-12-10, page index 0; then the article index 1
        assertEquals("126121001", next.getStringExtra("Id"));
        // The first tab's paper carries paperId 1.
        assertEquals(1, next.getIntExtra("paperId", 0));
    }

    /** From the main screen: the paper tab, the paper tab at index, its first issue; waits for the pages. */
    private static PageActivity openFirstIssue(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_paper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = main.findViewById(R.id.tab_paper_mRadioGroup_content);
        ViewPager pager = main.findViewById(R.id.tab_paper_mViewPager);
        // Selecting the tab and idling lets the pager create that tab's fragment, so its view
        // exists when read below.
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView()
                .findViewById(R.id.paper_grid);
        // Issues load from the server off the main thread, so the test waits until the grid has
        // rows.
        Harness.waitFor(() -> grid.getChildCount() > 0);

        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_paper_content)).getText().toString();
        click(grid, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the tab's label as "paper" and the first issue's shown text as
        // "date".
        assertEquals(((TextView) tabs.getChildAt(index)).getText().toString(), intent.getStringExtra("paper"));
        assertEquals(first, intent.getStringExtra("date"));

        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        ViewPager pages = page.findViewById(R.id.paper_verticalpager);
        // The test waits until the pages are set and the first one has a width, because the
        // area-tap test computes touch points from the image size.
        Harness.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0
                && pages.getChildAt(0).getWidth() > 0);
        // Each issue opens on its first page, so the selector button reads "1版".
        assertEquals("1版", ((TextView) page.findViewById(R.id.pdf_select)).getText().toString());
        return page;
    }

    /** Taps the row at position of a list or grid. */
    private static void click(AdapterView<?> view, int position) {
        // getChildAt takes an index among the visible children only, so the first visible position
        // is subtracted from the adapter position.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
                view.getAdapter().getItemId(position));
        // Item clicks may post work, such as starting an activity or dismissing a dialog, so the
        // looper is idled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the rows, as shown. */
    private static String text(View view) {
        if (view instanceof TextView) {
            // Hidden and empty TextViews contribute nothing, so collapsed rows do not appear in
            // the expected strings.
            return view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0
                    ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in order, so the text follows the on-screen row
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
