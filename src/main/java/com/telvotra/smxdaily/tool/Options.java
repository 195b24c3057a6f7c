package com.telvotra.smxdaily.tool;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class Options
{
	/**
	 * Image options of the picture viewer: cached in memory and on disk.
	 */
	public static DisplayImageOptions getListOptions()
	{
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Sets what the share panel hands on: the title with its link, the text and the image.
	 */
	public static void setShare(Activity activity, UMSocialService mController, String title, String url,
			String desc, UMImage image)
	{
		// With title "T", url "u" and desc "d", the content is "T u", a newline, then "d".
		mController.setShareContent(title + " " + url + "\n" + desc);
		mController.setShareMedia(image);
	}
}
