/*
 * Groups the ranks of one title as RankLeftItem objects; RankTitleRespBody delivers a list of
 * these.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One rank title of the top strip with its ranks; isCheck is local state.
 */
public class RankTopItem implements Serializable {
    public String name;
    public boolean isCheck;
    public List<RankLeftItem> ranks;
}
