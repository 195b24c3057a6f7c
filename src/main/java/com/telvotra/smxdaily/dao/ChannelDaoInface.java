/*
 * Declares the operations on cached channel data: add a ChannelItem, update or delete by a where
 * clause with bound values, read rows as string maps from SQL with arguments, and clear the feed
 * table.
 */
package com.telvotra.smxdaily.dao;

import android.content.ContentValues;

import com.telvotra.smxdaily.pojo.ChannelItem;

import java.util.List;
import java.util.Map;

/**
 * 频道操作接口
 */
public interface ChannelDaoInface {

    public boolean addCache(ChannelItem channelItem);

    public boolean updateCache(ContentValues values, String where,
                               String[] whereValue);

    public boolean deleteCache(String where, String[] whereValue);

    public List<Map<String, String>> listCache(String sql, String[] sqlArgs);

    public Map<String, String> viewCache(String sql, String[] sqlArgs);

    void clearFeedTable();

}
