package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's entity (see SHARE_MEDIA): the share the result is about.
 */
public class SocializeEntity {
}
