/*
 * Base class whose clear does nothing until a subclass overrides it.
 */
package com.ixneren.reader.ui.util;

/**
 * Something whose state can be cleared back to the start.
 */
public abstract class Resettable {

    public void clear() {
    }
}
