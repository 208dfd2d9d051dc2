/*
 * Plain value holder handed to ReportTracker.reportLog, which logs its toString form.
 */
package com.iwanvi.common.report;

/**
 * One analytics record: page (pft), position on the page (pfp) and an optional message.
 */
public class LogItem {
    private String pft;
    private String pfp;
    private String msg;

    public LogItem() {
    }

    public LogItem(String pft, String pfp) {
        this.pft = pft;
        this.pfp = pfp;
    }

    public void setPft(String pft) {
        this.pft = pft;
    }

    public void setPfp(String pfp) {
        this.pfp = pfp;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Unset fields print as null; for example new LogItem("home", "banner") gives pft=home,
        // pfp=banner, msg=null.
        return "pft=" + pft + ", pfp=" + pfp + ", msg=" + msg;
    }
}
