package com.telvotra.smxdaily.pojo;

import org.xutils.db.annotation.Table;

/**
 * A county whose news has its own tab; stored in its own table, with the fields of a channel.
 */
@Table(name = "county")
public class CountyItem extends ChannelItem {
}
