/*
 * Its items are GiftBagInfo objects too, each with a name; with no setters, only parsing fills
 * them.
 */
package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * A sign-in gift pack (Gson bean): its name and the items it holds.
 */
public class GiftBagInfo {
    private String name;
    private List<GiftBagInfo> items;

    public String getName() {
        return name;
    }

    public List<GiftBagInfo> getItems() {
        return items;
    }
}
