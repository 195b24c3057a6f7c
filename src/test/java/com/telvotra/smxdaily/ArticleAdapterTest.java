/*
 * Robolectric tests for ArticleAdapter that call getView directly with a FrameLayout as parent
 * and, in most tests, pass the previous row back as convertView, so each row after the first is
 * drawn into a recycled view. The article helper builds an Article from a title, source, mark,
 * large flag and picture list, all stamped with one publish time unless a test changes it. Each
 * row's state is encoded as a short string, so one array comparison checks every position.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvotra.smxdaily.adapter.ArticleAdapter;
import com.telvotra.smxdaily.pojo.Article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ArticleAdapter's rows: the picture layout by the number of pictures, the mark label and icon, and the date
 * sections. Rows are drawn into one recycled view, as a list does.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleAdapterTest {
    /**
     * One picture address is reused for every slot; the tests only depend on how many pictures an
     * article has.
     */
    private static final String IMG = "http://m.citynews.example/img/a101.jpg";

    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        Harness.startServer();
        // A plain Activity is enough as the adapter's context; the rows are never added to the
        // parent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    @Test
    public void pictureLayoutFollowsTheNumberOfPictures() {
        List<Article> articles = Arrays.asList(
                article("三图", "新华社", -1, false, IMG, IMG, IMG),
                article("大图", "新华社", -1, true, IMG),
                article("右图", "新华社", -1, false, IMG),
                article("无图", "", -1, false));
        ArticleAdapter adapter = new ArticleAdapter(activity, articles);
        View row = null;
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            row = adapter.getView(i, row, parent);
            // Example: the three-picture article yields 三图:0011, meaning the strip and right
            // padding are shown and both single-image views are hidden.
            shown[i] = text(row, R.id.item_title) + ":" + visible(row, R.id.right_image)
                    + visible(row, R.id.large_image) + visible(row, R.id.item_image_layout)
                    + visible(row, R.id.right_padding_view);
        }
        // visible: right-hand image, large image, three-image strip, right padding
        assertArrayEquals(new String[]{"三图:0011", "大图:0100", "右图:1001", "无图:0001"}, shown);
        // After the loop the recycled row holds the last article, whose source is empty, and the
        // adapter fills in a fixed default source name.
        assertEquals("三门峡网", text(row, R.id.item_source));
        // A fresh row for the first article shows its own source, so the default applies only to
        // an empty source.
        assertEquals("新华社", text(adapter.getView(0, null, parent), R.id.item_source));
    }

    @Test
    public void twoPicturesInARecycledRowLeaveTheThirdSlotEmpty() {
        ArticleAdapter adapter = new ArticleAdapter(activity, Arrays.asList(
                article("三图", "s", -1, false, IMG, IMG, IMG), article("两图", "s", -1, false, IMG, IMG)));
        View row = adapter.getView(0, null, parent);
        ImageView third = row.findViewById(R.id.item_image_2);
        // Waits until the third slot holds a loaded bitmap, so there is really a picture in it
        // before the row is reused.
        Harness.waitFor(() -> third.getDrawable() instanceof BitmapDrawable);
        // Rebinding the same row to a two-picture article must clear slot 2; otherwise the earlier
        // third picture would still be shown.
        adapter.getView(1, row, parent);
        assertNull(third.getDrawable());
    }

    @Test
    public void markShowsItsLabelAndIcon() {
        List<Article> articles = Arrays.asList(article("a", "s", 1, false), article("b", "s", 6, false),
                article("c", "s", 4, false), article("d", "s", -1, false));
        ArticleAdapter adapter = new ArticleAdapter(activity, articles);
        View row = null;
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            row = adapter.getView(i, row, parent);
            View label = row.findViewById(R.id.item_text_mark);
            shown[i] = (label.getVisibility() == View.VISIBLE ? text(row, R.id.item_text_mark) : "-")
                    + visible(row, R.id.alt_mark);
        }
        // Mark 1 shows its label and the alternate icon, mark 4 shows another label and the icon,
        // while marks 6 and -1 hide both.
        assertArrayEquals(new String[]{"热门1", "-0", "收藏1", "-0"}, shown);
    }

    @Test
    public void sectionsStartWhereThePublishTimeChanges() {
        // A fixed instant in epoch milliseconds; 3600000 ms below is one hour.
        long t = 1796000000000L;
        List<Article> articles = new ArrayList<>();
        // Five articles at three distinct times in descending order: two at t, two an hour
        // earlier, one two hours earlier.
        for (long time : new long[]{t, t, t - 3600000, t - 3600000, t - 7200000}) {
            Article a = article("x", "s", -1, false);
            a.setPublishTime(time);
            articles.add(a);
        }
        ArticleAdapter adapter = new ArticleAdapter(activity, articles);
        assertEquals(3, adapter.getSections().length);
        // Each section starts at the first position of its run, 0, 2 and 4; section 3 does not
        // exist and gives -1.
        assertArrayEquals(new int[]{0, 2, 4, -1}, new int[]{adapter.getPositionForSection(0),
                adapter.getPositionForSection(1), adapter.getPositionForSection(2), adapter.getPositionForSection(3)});
        // Positions map back to their run, and position 5, one past the last article, gives -1.
        assertArrayEquals(new int[]{0, 0, 1, 1, 2, -1}, new int[]{adapter.getSectionForPosition(0),
                adapter.getSectionForPosition(1), adapter.getSectionForPosition(2), adapter.getSectionForPosition(3),
                adapter.getSectionForPosition(4), adapter.getSectionForPosition(5)});
    }

    private static Article article(String title, String source, int mark, boolean large, String... pictures) {
        Article a = new Article();
        a.setTitle(title);
        a.setSource(source);
        a.setMark(mark);
        a.setIsLarge(large);
        a.setPicList(new ArrayList<>(Arrays.asList(pictures)));
        // All articles share this time unless a test sets another, so they fall into one section.
        a.setPublishTime(1796000000000L);
        return a;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
    }
}
