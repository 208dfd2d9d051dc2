/*
 * Serializable record of one recharge, with private fields behind plain getters and setters. cpnum
 * is the only int; every other value is a string.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class RechargeRecordBean implements Serializable{

    private String comment;
    /**
     * cpnum reads 0 until it is set.
     */
    private int cpnum;
    private String createDate;
    private String id;
    /**
     * The money and virtual totals and unit values are kept as text with no parsing or checks, so
     * callers must convert them before any arithmetic.
     */
    private String sumMoney;
    private String sumVirtual;
    private String type;
    private String unitMoney;
    private String unitVirtual;
    private String userId;

    private String iconType;

    public String getIconType() {
        return iconType;
    }

    /**
     * Setters store the value as given, null included, and no getter substitutes a default.
     */
    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCpnum() {
        return cpnum;
    }

    public void setCpnum(int cpnum) {
        // Stores any int, negatives included, unchecked.
        this.cpnum = cpnum;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * createDate is plain text, so nothing here parses or checks its format.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(String sumMoney) {
        this.sumMoney = sumMoney;
    }

    public String getSumVirtual() {
        return sumVirtual;
    }

    public void setSumVirtual(String sumVirtual) {
        this.sumVirtual = sumVirtual;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnitMoney() {
        return unitMoney;
    }

    public void setUnitMoney(String unitMoney) {
        this.unitMoney = unitMoney;
    }

    public String getUnitVirtual() {
        return unitVirtual;
    }

    public void setUnitVirtual(String unitVirtual) {
        this.unitVirtual = unitVirtual;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
