package org.geometerplus.zlibrary.core.filesystem;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) file of an online plain-text book:
 * only what the app calls. Its path is made from the book id, so each book has one position.
 */
public class ZL17KPlainTxtFile extends ZLFile {

    private final String bookId;
    private final String bookName;

    public ZL17KPlainTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    @Override
    public String getPath() {
        return "17k/" + bookId;
    }
}
