/*
 * Keeps the shelf's edit-mode selection as one static set of book ids that every caller shares, so
 * it lasts until clear is called. select, deselect and isSelected work only on that set, and
 * getSelected filters a list it is given against it.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The books selected on the shelf in edit mode, by id.
 */
public class ShelfBookUtils {

    /**
     * Ids are kept rather than book instances, so a reloaded instance of the same book still
     * counts as selected; adding an id twice has no effect, since it is a set.
     */
    private static final Set<String> selectedIds = new LinkedHashSet<>();

    public static boolean isSelected(ShelfItemBook book) {
        return selectedIds.contains(book.getBookId());
    }

    public static void select(ShelfItemBook book) {
        selectedIds.add(book.getBookId());
    }

    public static void deselect(ShelfItemBook book) {
        selectedIds.remove(book.getBookId());
    }

    /** The selected books among the given ones, in their order. */
    public static List<ShelfItemBook> getSelected(List<ShelfItemBook> books) {
        List<ShelfItemBook> selected = new ArrayList<>();
        for (ShelfItemBook book : books) {
            if (isSelected(book)) {
                selected.add(book);
            }
        }
        return selected;
    }

    public static void clear() {
        selectedIds.clear();
    }
}
