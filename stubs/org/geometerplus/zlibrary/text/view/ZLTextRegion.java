package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) text region: only what the app
 * calls.
 */
public class ZLTextRegion {

    /** Where a region lies: its paragraph and its first and last element. */
    public static class Soul {
        public int ParagraphIndex;
        public int StartElementIndex;
        public int EndElementIndex;
    }
}
