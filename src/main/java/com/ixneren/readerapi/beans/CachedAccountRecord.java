/*
 * ORMLite row holding one string value under a key for a user id, with the time it was last
 * written. uid and recordKey may not be null in the table while recordValue may, and nothing here
 * makes a (uid, key) pair unique.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A value cached for the signed-in user. All rows are dropped when another user signs in.
 */
@DatabaseTable(tableName = "t_cached_account_record")
public class CachedAccountRecord {

    /**
     * Set by ORMLite when the row is inserted; there is no setter.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(canBeNull = false)
    private int uid;
    @DatabaseField(canBeNull = false)
    private String recordKey;
    @DatabaseField
    private String recordValue;
    /**
     * A long stored as given; no unit is fixed here.
     */
    @DatabaseField
    private long updateTime;

    public CachedAccountRecord() {
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public String getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(String recordValue) {
        this.recordValue = recordValue;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
