/*
 * Shared constants: two UUID strings for sending and for notifications, the database name, date
 * patterns, a device-name prefix and tags for the scale and the printer.
 */
package com.zh.bt.scale.common.constants;

/**
 * @Description 全局变量
 */
public class ScaleConstants {

    /**
     * 蓝牙数据传输头
     */
    public static final String SEND_UUID = "00002b10-0000-1000-8000-00805f9b34fb";
    public static final String NOTICE_UUID = "00002b11-0000-1000-8000-00805f9b34fb";
    /**
     * 定义DB
     */
    public static final String DB_NAME="com.zh.bt.scale.db";


    /**
     * 时间格式
     */
    public static String TIME_ALL_FORMAT="yyyy-MM-dd HH:mm:ss";
    /**
     * Like TIME_ALL_FORMAT this is not final, so any code can reassign it at runtime.
     */
    public static String DATE_FORMAT="yyyy-MM-dd";

    /**
     * 设备名字头
     */
    public static final String DEV_HEAD = "ВСК-ВД-";

    public static final String SMART_SCALE = "btScale";
    public static final String BT_PRINTF = "btprintf";




}
