package com.telvotra.smxdaily.pojo;

import java.io.Serializable;

/**
 * One picture of a "picture" article: its address and caption.
 */
public class Picture implements Serializable {
    /**
     * Unlike PageArticlePicture, this class has no JSON reader; it is filled through the setters.
     */
    private String url;
    private String description;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
