package org.geometerplus.zlibrary.core.filesystem;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) file of a book: only what the app
 * calls. A book file is known by its path.
 */
public abstract class ZLFile {

    public abstract String getPath();
}
