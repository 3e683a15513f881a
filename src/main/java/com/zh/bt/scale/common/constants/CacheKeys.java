/*
 * String keys for cached settings: ticket field names, display, privacy and permission flags, a
 * default weight, print numbering, and the chosen Bluetooth printer's stop flag, label mode, name
 * and address. Only the string values act as keys, so renaming a constant keeps its key while
 * editing a value makes a new one.
 */
package com.zh.bt.scale.common.constants;

/**
 * @Description 全局变量key
 */
public class CacheKeys {

    public static final String POP_SET_NAME="popSetName";

    public static final String POP_SET_SENDER="popSetSender";

    public static final String POP_SET_RECIPIENT="popSetRecipient";


    public static final String POP_SET_WEIGHER="popSetWeigher";

    public static final String IS_SHOW_TOP="isShowTop";

    public static final String DEF_WEIGHT = "defautWeight";

    public static final String IS_SHOW_PRIVACY = "isShowPrivacy";
    public static final String DOUBLE_TICKET = "double_ticket";
    public static final String IS_GET_PERMISSION = "isGetPermission";

    public static final String PRINTF_NUMBER_TIME = "printNumberTime";
    public static final String PRINTF_NUMBER_NOW = "printNumberNow";

    public static final String IS_STOP_BT_PRINTF = "is_stop_bt_print";

    public static final String IS_LABEL_PRINTER = "is_label_printer";

    public static final String BT_PRINTF_NAME = "bt_printf_name";
    public static final String BT_PRINTF_ADDRESS = "bt_printf_address";
}
