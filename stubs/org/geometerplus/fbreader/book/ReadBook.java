package org.geometerplus.fbreader.book;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) book record: only what the app
 * calls. It keeps the reading position of each book file in the app's preferences.
 */
public class ReadBook {

    private final String path;

    private ReadBook(String path) {
        this.path = path;
    }

    public static ReadBook getByFile(ZLFile file) {
        return new ReadBook(file.getPath());
    }

    /** null when the book has not been read yet. */
    public ZLTextPosition getStoredPosition() {
        String tag = positions().getString(path, null);
        return tag == null ? null : new ZLTextPosition(tag);
    }

    public void storePosition(ZLTextPosition position) {
        positions().edit().putString(path, position.getTag()).apply();
    }

    private static SharedPreferences positions() {
        return FBReaderApp.Instance().getContext().getSharedPreferences("fbreader_positions", Context.MODE_PRIVATE);
    }
}
