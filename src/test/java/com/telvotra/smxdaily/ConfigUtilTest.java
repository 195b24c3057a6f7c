/*
 * Robolectric tests of ConfigUtil's four settings, read through its getters and checked against
 * the Config rows in the xUtils database. The settings helper joins font size, push, pictures
 * without wifi and guide into one string, so each case is a single comparison; the defaults read
 * 2/true/true/false.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;

import com.telvotra.smxdaily.pojo.Config;
import com.telvotra.smxdaily.utils.ConfigUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * ConfigUtil keeps the settings in one Config row: defaults while there is none, created by the first setter,
 * updated in place by later ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {
    private final SmxdailyApplication app = (SmxdailyApplication) RuntimeEnvironment.getApplication();

    private List<Config> rows() throws DbException {
        return x.getDb(app.getDaoConfig()).selector(Config.class).findAll();
    }

    /** Font size, push, pictures without wifi, guide, as the getters read them. */
    private String settings() {
        return ConfigUtil.getFontSize(app) + "/" + ConfigUtil.getIsAllowPush(app) + "/"
                + ConfigUtil.getIsNoWifiShowPic(app) + "/" + ConfigUtil.getShowGuide(app);
    }

    @Test
    public void withoutRowGettersGiveDefaults() throws DbException {
        // With no row the getters return the defaults and do not create a row.
        assertEquals("2/true/true/false", settings());
        assertEquals(0, rows().size());
    }

    @Test
    public void eachSetterCreatesTheRowWithDefaultsThenLaterSettersUpdateIt() throws DbException {
        DbManager db = x.getDb(app.getDaoConfig());
        // Each entry is the full set of settings after one setter on an empty table: only that
        // setter's value differs from the defaults.
        String[] expected = {"4/true/true/false", "2/false/true/false", "2/true/false/false", "2/true/true/true"};
        for (int i = 0; i < expected.length; i++) {
            // Deleting every row first means each setter has to create the row itself, with
            // defaults for the other three settings.
            db.delete(rows());
            switch (i) {
                case 0:
                    ConfigUtil.setFontSize(app, 4);
                    break;
                case 1:
                    ConfigUtil.setIsAllowPush(app, false);
                    break;
                case 2:
                    ConfigUtil.setIsNoWifiShowPic(app, false);
                    break;
                default:
                    ConfigUtil.setShowGuide(app, true);
                    break;
            }
            assertEquals(1, rows().size());
            assertEquals(expected[i], settings());
        }

        // With the row already present, the four setters update it in place: still one row, and
        // font size 0 is stored as given.
        ConfigUtil.setFontSize(app, 0);
        ConfigUtil.setIsAllowPush(app, false);
        ConfigUtil.setIsNoWifiShowPic(app, false);
        ConfigUtil.setShowGuide(app, false);
        assertEquals(1, rows().size());
        assertEquals("0/false/false/false", settings());
    }
}
