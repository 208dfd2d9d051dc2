package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh library's overscroll helper (see PullToRefreshBase). The
 * stand-in pulls by touch only, so an overscroll of the list changes nothing.
 */
final class OverscrollHelper {

    static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                             boolean isTouchEvent) {
    }
}
