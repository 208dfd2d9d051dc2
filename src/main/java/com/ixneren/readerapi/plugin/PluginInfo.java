/*
 * Plain mutable holder of a plugin's description, with no logic or validation. Strings default to
 * null and numbers to zero until they are set.
 */
package com.ixneren.readerapi.plugin;

/**
 * A downloadable plugin: version, size, checksum and download address.
 */
public class PluginInfo {
    private String type;
    /**
     * Stored as given; nothing in this class computes it or checks it against a file.
     */
    private String md5;
    private String name;
    /**
     * vcode is an int and vname is free text, so only vcode can be compared numerically.
     */
    private int vcode;
    private String vname;
    /**
     * A long, so sizes above 2,147,483,647 bytes (the int limit) still fit.
     */
    private long size;
    private String durl;
    private String iconUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
