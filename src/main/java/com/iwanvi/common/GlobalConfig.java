package com.iwanvi.common;

/**
 * Global settings of the shared library.
 */
public class GlobalConfig {
    /**
     * Same root as AppPaths.ROOT_DIR.
     */
    public static final String ROOT_PATH = AppPaths.ROOT_DIR;
}
