/*
 * One ad as parsed by Gson from the reply's ads array; fields are set only by Gson and read
 * through getters. AdManager.deliver matches position against the requested positions, and
 * handleClick opens url.
 */
package com.ixneren.generalize.beans;

/**
 * One ad of the app's own ad service (Gson bean): its id, source type ("DM" = the app's own),
 * report key, position, text, image and the link a tap opens.
 */
public class AdBean {
    private String adId;
    private String adType;
    private String adKey;
    private int position;
    private String title;
    private String imageUrl;
    private String url;

    public String getAdId() {
        return adId;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdKey() {
        return adKey;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
