/*
 * Settings stored as an xUtils3 database row. The boolean columns keep the is- prefix in their
 * names, and so do the accessors, for example getIsAllowPush.
 */
package com.telvotra.smxdaily.pojo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The user's settings, kept as a single row (see ConfigUtil).
 */
@Table(name = "config")
public class Config {
    /**
     * The primary key column. It has a setter but no getter.
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * Plain int; no range is checked here, so any value is stored as given.
     */
    @Column(name = "fontSize")
    private int fontSize;
    @Column(name = "isAllowPush")
    private boolean isAllowPush;
    @Column(name = "isNoWifiShowPic")
    private boolean isNoWifiShowPic;
    /**
     * False in a new Config until it is set.
     */
    @Column(name = "showGuide")
    private boolean showGuide;

    public void setId(int id) {
        this.id = id;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean getIsAllowPush() {
        return isAllowPush;
    }

    public void setIsAllowPush(boolean isAllowPush) {
        this.isAllowPush = isAllowPush;
    }

    public boolean getIsNoWifiShowPic() {
        return isNoWifiShowPic;
    }

    public void setIsNoWifiShowPic(boolean isNoWifiShowPic) {
        this.isNoWifiShowPic = isNoWifiShowPic;
    }

    public boolean getShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }
}
