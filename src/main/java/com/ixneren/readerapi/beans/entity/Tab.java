/*
 * Pairs a tab title with its red-dot flag; both are set by the constructor and stay public for
 * later change.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

/**
 * One tab of a TabSwitcher: its title and whether it shows a red dot.
 */
public class Tab implements Serializable {
    public String title;
    public boolean showDot;

    public Tab(String title, boolean showDot) {
        this.title = title;
        this.showDot = showDot;
    }
}
