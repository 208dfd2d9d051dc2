/*
 * Serializable red-dot record; all five fields are strings that stay null until set.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

public class TaskRedDot implements Serializable{
    public String name;//红点对应的福利栏名称
    public String state;
    public String id;// 红点对应的id
    public String version;//badger版本号
    public String location;//badger位置
}
