/*
 * Checks PageCoords' two parsers of the portal's area text, and that a Page holding a parsed area
 * comes back equal after Java serialization. convertCoords scales each percentage pair to the
 * given page width and height and then moves y down by 20. convertOriCoords ignores page size and
 * keeps each percentage as hundredths of a percent.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.telvotra.smxdaily.pojo.Page;
import com.telvotra.smxdaily.pojo.PageCoords;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An article area's corners, from the portal's "x%,y%#x%,y%..." text; both stop at the first part that is not a
 * pair.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCoordsTest {

    @Test
    public void convertCoordsScalesToThePageAndShiftsDown20() {
        // 50% of 800 is 400, and 25% of 600 is 150, plus 20 gives 170. Likewise 60% and 30% give
        // 480 and 180 + 20 = 200.
        assertEquals(Arrays.asList(new Point(400, 170), new Point(480, 200)),
                PageCoords.convertCoords(800, 600, "50%,25%#60%,30%"));
        // The lone "30%" ends parsing, so the later "40%,50%" pair is dropped. 10% of 800 is 80,
        // and 20% of 600 is 120, plus 20 gives 140.
        assertEquals(Collections.singletonList(new Point(80, 140)),
                PageCoords.convertCoords(800, 600, "10%,20%#30%#40%,50%"));
    }

    @Test
    public void convertOriCoordsKeepsHundredthsOfAPercent() {
        // 12.5% becomes 1250 and 3% becomes 300: the percentage times 100.
        assertEquals(Arrays.asList(new Point(1250, 300), new Point(9000, 6400)),
                PageCoords.convertOriCoords("12.5%,3%#90%,64%"));
        assertEquals(Collections.singletonList(new Point(1000, 2000)),
                PageCoords.convertOriCoords("10%,20%#30%#40%,50%"));
        // An empty string yields an empty list rather than null.
        assertEquals(Collections.emptyList(), PageCoords.convertOriCoords(""));
    }

    @Test
    public void aPageWithItsAreasSurvivesSerialization() throws Exception {
        PageCoords area = new PageCoords();
        area.setArticleId(7);
        area.setCoords(PageCoords.convertCoords(800, 600, "50%,25%#60%,30%"));
        area.setOriCoords(PageCoords.convertOriCoords("50%,25%#60%,30%"));
        Page page = new Page();
        page.setCoords(new ArrayList<>(Collections.singletonList(area)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing the Page requires Page, its area list and each PageCoords with its point lists
        // to be serializable, or this throws.
        new ObjectOutputStream(bytes).writeObject(page);

        Page copy = (Page) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        PageCoords copied = copy.getCoords().get(0);
        assertEquals(7, copied.getArticleId());
        assertEquals(Arrays.asList(new Point(400, 170), new Point(480, 200)), copied.getCoords());
        // The unscaled coordinates survive too: 50% and 25% come back as 5000 and 2500.
        assertEquals(Arrays.asList(new Point(5000, 2500), new Point(6000, 3000)), copied.getOriCoords());
    }
}
