/*
 * A plain holder for a version number, name and URL, filled and read through getters and setters.
 */
package com.telvotra.smxdaily.bean;

/**
 * The newest app version the portal offers.
 */
public class VersionEntity
{
	private int code;
	private String name;
	private String url;

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
