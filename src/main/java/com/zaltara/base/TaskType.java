/*
 * Holds string constants that name task types, kept as public static fields.
 */
package com.zaltara.base;

/**
 * 任务类型定义
 */
public class TaskType {

    public static String TYPE_MP3 = "MP3";

    public static String TYPE_FIXWORD = "fixword";

    public static String TYPE_UPDATE = "Update";
}
