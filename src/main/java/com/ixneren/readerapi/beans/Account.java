/*
 * Holds a user's profile fields, converts them to and from JSON with Gson and makes field copies.
 * vip starts at -1, and because the class has a no-argument constructor Gson keeps field
 * initializers, so JSON without a vip key leaves it -1 and isVip false.
 */
package com.ixneren.readerapi.beans;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The signed-in user. vip: 1 is VIP, -1 unknown.
 */
public class Account {
    private int uid;
    private String userName;
    private String password;
    private String tel;
    private String nickName;
    private String headUrl;
    private int level;
    private int vip = -1;
    private String idSign;
    private String email;
    private int amount;

    public Account() {
    }

    /**
     * The account from its JSON text, or null when the text is empty or not an account.
     */
    public static Account instance(String json) {
        // Text of spaces only also gives null, before Gson is reached.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Account.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJsonString() {
        // Every field is written, password included; Gson leaves out null fields by default.
        return new Gson().toJson(this);
    }

    /**
     * Copies field by field; all are ints or Strings, which are immutable, so the copy shares no
     * changeable state. A new field must be added here too or copies drop it.
     */
    public Account copy() {
        Account account = new Account();
        account.uid = uid;
        account.userName = userName;
        account.password = password;
        account.tel = tel;
        account.nickName = nickName;
        account.headUrl = headUrl;
        account.level = level;
        account.vip = vip;
        account.idSign = idSign;
        account.email = email;
        account.amount = amount;
        return account;
    }

    public boolean isVip() {
        // Only 1 counts; -1 and any other value are not VIP.
        return vip == 1;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getIdSign() {
        return idSign;
    }

    public void setIdSign(String idSign) {
        this.idSign = idSign;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
