/*
 * Holds one article picture's address and caption, and builds a list of them from the text of a
 * JSON array. getPicturesFromJson returns an empty list for null or blank text, and on a JSON
 * error it logs the error and returns the pictures read before it.
 */
package com.telvotra.smxdaily.pojo;

import com.telvotra.smxdaily.utils.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 稿件图片
 * 
 */
public class PageArticlePicture implements Serializable
{
	private String url;
	private String description;

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public static ArrayList<PageArticlePicture> getPicturesFromJson(
			String picturesStr)
	{
		ArrayList<PageArticlePicture> pictures = new ArrayList<PageArticlePicture>();

		if (!BaseUtil.isEmptyStr(picturesStr))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(picturesStr);
				for (int i = 0; i < jsonArray.length(); i++)
				{
					// Each element must be an object with "url" and "desc"; a missing key throws
					// JSONException, which ends the loop and keeps the earlier pictures.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					PageArticlePicture picture = new PageArticlePicture();
					picture.setUrl(jsonObject.getString("url"));
					// The JSON key "desc" fills the description field.
					picture.setDescription(jsonObject.getString("desc"));
					pictures.add(picture);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return pictures;
	}
}
