/*
 * Carries one rank's name and id; RankTopItem lists these under a title.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

/**
 * One rank of the left list; isCheck is local state.
 */
public class RankLeftItem implements Serializable {
    public String name;
    public String id;
    public boolean isCheck;
}
