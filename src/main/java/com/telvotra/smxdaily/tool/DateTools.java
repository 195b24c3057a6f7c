package com.telvotra.smxdaily.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools
{
	/**
	 * A time in seconds since the epoch, as text, as "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime_ymd_hm(String seconds)
	{
		// Seconds times 1000 give milliseconds; formatting uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
	}
}
