/*
 * One article from a printed page, Serializable so it can travel in Intent extras. It also stands
 * in for a page-header row in PaperArticleAdapter, which reads only title, paper and pageName from
 * such rows.
 */
package com.telvotra.smxdaily.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 页面稿件
 * 
 */
public class PageArticle implements Serializable
{
	private int id;
	/**
	 * A title equal to PaperArticleAdapter.HEAD_TITLE marks this object as a header row rather
	 * than an article.
	 */
	private String title;
	private String subTitle;
	private String introTitle;
	private String author;
	private String paper;
	/**
	 * Joined with paper, with no separator, to make a header row's text.
	 */
	private String pageName;
	private int pageId;
	/**
	 * Stored exactly as given; this class sets no format for it.
	 */
	private String content;
	private long date;
	/**
	 * Null until setPictures is called. The list is stored as passed, so later changes to it show
	 * up here.
	 */
	private ArrayList<PageArticlePicture> pictures;

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public void setIntroTitle(String introTitle)
	{
		this.introTitle = introTitle;
	}

	public String getIntroTitle()
	{
		return introTitle;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setPaper(String paper)
	{
		this.paper = paper;
	}

	public String getPaper()
	{
		return paper;
	}

	public void setPageName(String pageName)
	{
		this.pageName = pageName;
	}

	public String getPageName()
	{
		return pageName;
	}

	public void setPageId(int pageId)
	{
		this.pageId = pageId;
	}

	public int getPageId()
	{
		return pageId;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public long getDate()
	{
		return date;
	}

	public void setPictures(ArrayList<PageArticlePicture> pictures)
	{
		this.pictures = pictures;
	}

	public ArrayList<PageArticlePicture> getPictures()
	{
		return pictures;
	}
}
