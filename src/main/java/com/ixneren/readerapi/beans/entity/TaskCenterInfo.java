/*
 * Carries one task-center row as strings; color and showRedDot are kept as text, not converted.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

/**
 * One row of the side menu's task center. color is "#RRGGBB"; showRedDot "1" shows the dot.
 */
public class TaskCenterInfo implements Serializable {
    public String name;
    public String desc;
    public String color;
    public String url;
    public String showRedDot;
}
