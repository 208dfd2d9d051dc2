/*
 * Gson holder for a ranking reply; a field missing from the reply stays null, so callers should
 * check both code and data.
 */
package com.ixneren.generalize.beans;

import java.util.List;

/**
 * Ranking reply {"code":"0","data":[RankBookInfo]} (Gson bean).
 */
public class RankingBean {
    private String code;
    private List<RankBookInfo> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<RankBookInfo> getData() {
        return data;
    }

    public void setData(List<RankBookInfo> data) {
        this.data = data;
    }
}
