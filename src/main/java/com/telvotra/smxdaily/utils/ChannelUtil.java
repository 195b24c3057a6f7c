package com.telvotra.smxdaily.utils;

import android.content.Context;

import com.telvotra.smxdaily.SmxdailyApplication;
import com.telvotra.smxdaily.pojo.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The news channels of the home tab, stored like the counties of CountyUtil. WelcomeActivity replaces them with
 * the portal's categories; until then a small default list is used. Channel order id 1 gets the carousel.
 */
public class ChannelUtil {

    private static ChannelItem getItem(int id, String name, int orderId, int selected, String code) {
        ChannelItem channelItem = new ChannelItem();
        channelItem.setId(id);
        channelItem.setCode(code);
        channelItem.setName(name);
        channelItem.setSelected(selected);
        channelItem.setOrderId(orderId);
        return channelItem;
    }

    private static List<ChannelItem> getDefaultItems() {
        List<ChannelItem> channelItems = new ArrayList<>();
        channelItems.add(getItem(1, "本地", 1, 1, "10"));
        channelItems.add(getItem(2, "国内", 2, 1, "11"));
        return channelItems;
    }

    /**
     * Replaces the whole stored channel list.
     */
    public static void setChannelItems(Context context, List<ChannelItem> channelItems) {
        try {
            DbManager db = x.getDb(((SmxdailyApplication) context.getApplicationContext()).getDaoConfig());
            // Everything is deleted before saving; if the save then fails, the table is empty and
            // the next getChannelItems seeds the defaults.
            db.delete(db.selector(ChannelItem.class).findAll());
            db.save(channelItems);
        } catch (DbException e) {
            LogUtil.e("setChannelItems error:" + e.getMessage());
        }
    }

    /**
     * Returns the stored channels, seeding the defaults on first use; the defaults also when the database fails.
     */
    public static List<ChannelItem> getChannelItems(Context context) {
        try {
            DbManager db = x.getDb(((SmxdailyApplication) context.getApplicationContext()).getDaoConfig());
            List<ChannelItem> channelItems = db.selector(ChannelItem.class).findAll();
            // An empty table is treated like first use.
            if (channelItems != null && channelItems.size() > 0) {
                return channelItems;
            }
            channelItems = getDefaultItems();
            // Saved so later calls read the same rows from the database.
            db.save(channelItems);
            return channelItems;
        } catch (DbException e) {
            LogUtil.e("getChannelItems error:" + e.getMessage());
            // Here the defaults are returned without being saved.
            return getDefaultItems();
        }
    }
}
