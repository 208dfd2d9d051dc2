package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) text position: only what the app
 * calls. The tag names the chapter being read.
 */
public class ZLTextPosition {

    private final String tag;

    public ZLTextPosition(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
