package org.geometerplus.zlibrary.core.view;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) view enums: only what the app
 * calls.
 */
public interface ZLViewEnums {

    /** Page-turn animations. */
    enum Animation {
        none, curl, slide, shift
    }
}
