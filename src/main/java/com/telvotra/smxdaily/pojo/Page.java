/*
 * Holds one printed page of an issue: its id, code, paper, picture, name, pdf, width, height,
 * coords list and date. It is Serializable so it can travel in Intent extras, and it has only
 * plain setters and getters with no checks.
 */
package com.telvotra.smxdaily.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable
{
	private int id;
	private String code;
	private String paper;
	private String picture;
	private String name;
	private String pdf;
	private int width;
	private int height;
	/**
	 * PageCoords entries; null until setCoords is called. The list is stored as passed, so later
	 * changes to it show up here.
	 */
	private ArrayList<PageCoords> coords;
	/**
	 * Kept as a long rather than a Date; this class doesn't fix its unit.
	 */
	private long date;

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public void setPaper(String paper)
	{
		this.paper = paper;
	}

	public String getPaper()
	{
		return paper;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPdf(String pdf)
	{
		this.pdf = pdf;
	}

	public String getPdf()
	{
		return pdf;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getHeight()
	{
		return height;
	}

	public void setCoords(ArrayList<PageCoords> coords)
	{
		this.coords = coords;
	}

	public ArrayList<PageCoords> getCoords()
	{
		return coords;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public long getDate()
	{
		return date;
	}
}
