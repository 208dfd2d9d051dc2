/*
 * Holds one exit promotion as plain text fields, all null until set; AccountApi.fetchExitAlert
 * returns one filled by ApiResponseParser.parseExitAlert.
 */
package com.ixneren.readerapi.beans;

/**
 * The promotion shown when leaving the app.
 */
public class ExitAlertItem {
    /**
     * Every field is a String, code and type included, so nothing here is checked or converted and
     * callers compare these values as text.
     */
    private String code;
    private String title;
    private String content;
    private String contentUrl;
    private String okTxt;
    private String rurl;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getOkTxt() {
        return okTxt;
    }

    public void setOkTxt(String okTxt) {
        this.okTxt = okTxt;
    }

    public String getRurl() {
        return rurl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
