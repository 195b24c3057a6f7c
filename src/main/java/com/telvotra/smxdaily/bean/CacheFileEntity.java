/*
 * xUtils database entity mapped to table cache_file, with columns fileKey and cacheTime. It
 * inherits an id from EntityBase, which toString includes.
 */
package com.telvotra.smxdaily.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "cache_file")
public class CacheFileEntity extends EntityBase
{
	@Column(name = "fileKey")
	public String fileKey;

	@Column(name = "cacheTime")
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
		// Builds a JSON-like string with fileKey in quotes, for example
		// CacheFile{id:1,fileKey:"a",cacheTime:5}.
		return "CacheFile{" + "id:" + getId() + ""

		+ ",fileKey:\"" + fileKey + "\"" + ",cacheTime:" + cacheTime + "" + "}";
	}

}
