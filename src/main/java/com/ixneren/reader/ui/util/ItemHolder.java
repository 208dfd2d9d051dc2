/*
 * Base for holders of a list of unique, non-null items: adding skips null and duplicates, removing
 * skips absent items, and every access here locks on the list itself. clear runs the parent's
 * clear first, then empties the list.
 */
package com.ixneren.reader.ui.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemHolder<T> extends Resettable {
    protected final List<T> items = new ArrayList<T>();

    protected ItemHolder() {
    }

    @Override public void clear() {
        super.clear();

        synchronized (items) {
            items.clear();
        }
    }

    public final void addItem(T item) {
        synchronized (items) {
            if (item == null || items.contains(item)) {
                return;
            }
            items.add(item);
        }
    }

    public final void removeItem(T item) {
        synchronized (items) {
            if (item == null || !items.contains(item)) {
                return;
            }
            items.remove(item);
        }
    }
}
