package com.ixneren.reader.ui;

/**
 * The web screen for pay pages (extra "url", as WebActivity). A chapter opened from such a page
 * closes it (ChapterLoader).
 */
public class PayWebActivity extends WebActivity {
}
