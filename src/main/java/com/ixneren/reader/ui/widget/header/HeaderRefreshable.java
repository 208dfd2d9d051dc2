/*
 * Lets the shelf header reload any of its pages through one call.
 */
package com.ixneren.reader.ui.widget.header;

/**
 * A page of the shelf header that reloads what it shows.
 */
public interface HeaderRefreshable {

    void refreshData();
}
