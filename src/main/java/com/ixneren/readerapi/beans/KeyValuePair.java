/*
 * Mutable pair of two public strings, both null until set, with no checks.
 */
package com.ixneren.readerapi.beans;

public class KeyValuePair {
    public String key;
    public String value;
}
