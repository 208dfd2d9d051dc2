/*
 * Selects whether a request reads and writes the disk cache or bypasses it.
 */
package com.ixneren.readerapi.network.url;

/**
 * Whether a request's data is kept on disk and served from there.
 */
public enum Cache {
    USE_CACHE, NO_CACHE
}
