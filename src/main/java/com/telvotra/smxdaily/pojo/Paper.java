package com.telvotra.smxdaily.pojo;

/**
 * One issue of a paper: its front-page picture and publication date.
 */
public class Paper {
    /**
     * Both fields are plain text; this class does no parsing or checking of the date.
     */
    private String picture;
    private String pubdate;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }
}
