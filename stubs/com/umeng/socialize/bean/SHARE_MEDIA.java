package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize, which can't be had): the platforms the
 * app names, each with the package of the app that shares to it.
 */
public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    SMS("com.android.mms");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
