/*
 * Tab entry: a display name and a selected flag the strip toggles.
 */
package com.ixneren.reader.ui.widget.recycler.tab;

public interface TabItem {
    String getTabName();

    boolean isSelected();

    void setSelected(boolean selected);
}
