/*
 * A plain Serializable holder for one news article's fields, so the whole object can travel as an
 * Intent extra. Values are set one field at a time. mark starts at -1, and publishTime is a boxed
 * Long that stays null until set. The other numbers start at 0 and the flags at false.
 */
package com.telvotra.smxdaily.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A news article as the lists show it; it travels to the article screens as the "news" extra.
 */
public class Article implements Serializable {
    private int id;
    private int newsId;
    private String model;
    private String title;
    private String summary;
    private String newsAbstract;
    private String source;
    private String source_url;
    private String linkurl;
    private String newsCategory;
    private int newsCategoryId;
    private String picOne;
    /**
     * Picture addresses stored as plain strings, while pictures holds Picture objects. Both stay
     * null until set, so callers must check for null.
     */
    private List<String> picList;
    private List<Picture> pictures;
    private boolean isLarge;
    /**
     * A boxed Long that stays null until setPublishTime is called. Unboxing it while it is null
     * throws a NullPointerException.
     */
    private Long publishTime;
    private int commentNum;
    private String comment;
    private String local;
    /**
     * Starts at -1 rather than 0, so an article that never got a mark can be told apart from one
     * marked 0.
     */
    private int mark = -1;
    private int specialId;
    /**
     * Read state. This and the following status flags are false until set.
     */
    private boolean readStatus;
    private boolean collectStatus;
    private boolean interestedStatus;
    private boolean likeStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public void setNewsAbstract(String newsAbstract) {
        this.newsAbstract = newsAbstract;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public void setNewsCategory(String newsCategory) {
        this.newsCategory = newsCategory;
    }

    public int getNewsCategoryId() {
        return newsCategoryId;
    }

    public void setNewsCategoryId(int newsCategoryId) {
        this.newsCategoryId = newsCategoryId;
    }

    public void setPicOne(String picOne) {
        this.picOne = picOne;
    }

    public List<String> getPicList() {
        return picList;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    /**
     * Accessor names follow the field names, so isLarge is read with getIsLarge.
     */
    public boolean getIsLarge() {
        return isLarge;
    }

    public void setIsLarge(boolean isLarge) {
        this.isLarge = isLarge;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getComment() {
        return comment;
    }

    public String getLocal() {
        return local;
    }

    /**
     * Returns -1 for an article whose mark was never set.
     */
    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public boolean getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public boolean getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public void setInterestedStatus(boolean interestedStatus) {
        this.interestedStatus = interestedStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }
}
