/*
 * Serializable menu entry holding an index, an id and a display name as strings.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

public class TaskWelfareMenuInfo implements Serializable{
    public String menuIdx;//福利栏对应的查询标识
    public String menuId;
    public String menuName;//福利栏名称
}
