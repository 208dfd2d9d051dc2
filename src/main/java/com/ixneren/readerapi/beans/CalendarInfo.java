/*
 * Read-only Gson bean for one sign-in calendar day; it has getters only, so every value comes from
 * parsing or deserialization. Serializable lets a cell go through Java serialization, for example
 * into a Bundle.
 */
package com.ixneren.readerapi.beans;

import java.io.Serializable;

/**
 * One cell of the sign-in calendar (Gson bean): the day, its sign-in status and its gift bag.
 * The gift is gitfMultiple times gitfbagMoney of the unit that the gift bag name tells.
 */
public class CalendarInfo implements Serializable {
    private String day;
    private String dateKey;
    private boolean currentMonth;
    /**
     * A plain string status; no values are defined here.
     */
    private String signStatus;
    /**
     * The gitf spellings must stay as they are, since the field names are what Gson matches.
     */
    private String gitfbagName;
    private int gitfbagMoney;
    private int gitfMultiple;
    private boolean vipSign;

    public String getDay() {
        return day;
    }

    public String getDateKey() {
        return dateKey;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public String getGitfbagName() {
        return gitfbagName;
    }

    public int getGitfbagMoney() {
        return gitfbagMoney;
    }

    public int getGitfMultiple() {
        return gitfMultiple;
    }

    /**
     * True when this missed day may be signed again for free by a VIP.
     */
    public boolean isVipSign() {
        return vipSign;
    }
}
