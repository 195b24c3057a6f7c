package com.telvotra.smxdaily.bean;

import com.lidroid.xutils.db.annotation.Column;

/**
 * A database row that records a cache key and the time it was cached.
 */
public class CacheFileEntity extends EntityBase
{
	@Column(column = "fileKey")
	public String fileKey;

	@Column(column = "cacheTime")
	public long cacheTime;

	public void setFileKey(String fileKey)
	{
		this.fileKey = fileKey;
	}

	public String getFileKey()
	{
		return fileKey;
	}

	public void setCacheTime(long cacheTime)
	{
		this.cacheTime = cacheTime;
	}

	public long getCacheTime()
	{
		return cacheTime;
	}

	@Override
	public String toString()
	{
		// Only for logging and debugging.
		return "CacheFile{" + "id:" + getId() + ""

		+ ",fileKey:\"" + fileKey + "\"" + ",cacheTime:" + cacheTime + "" + "}";
	}

}
