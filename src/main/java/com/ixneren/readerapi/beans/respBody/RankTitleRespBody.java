/*
 * Wraps the title list; each RankTopItem holds its own ranks, so one reply fills both the titles
 * and their rank lists.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.RankTopItem;

import java.io.Serializable;
import java.util.List;

/**
 * The rank titles (GET_RANK_TITLES), each with its ranks.
 */
public class RankTitleRespBody implements Serializable {
    public List<RankTopItem> titles;
}
