/*
 * Stores and reads app settings in one private SharedPreferences file. The typed setter or getter
 * is chosen from the runtime type of the value or default passed in. Writes go through apply, so
 * they take effect in memory at once and reach disk in the background.
 */
package com.zh.bt.scale.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储，全部保存在同一个 SharedPreferences 文件中
 */
public class SPHelper {

    private static final String FILE_NAME = "bt_scale_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under its own type: String, Integer, Boolean, Long or Float; anything else
     * is stored as its text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // For example, a Double 1.5 reaches the last branch, is saved as the String "1.5", and
        // must be read back with a String default.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value in the default's type; a null default reads a String.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        // The default must match how the key was written; reading a key stored as int with a
        // String default makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Reached for String and null defaults; any other default type, such as a Double, makes
        // this cast throw ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        // Empties the whole settings file, not just one group of keys.
        getSp(context).edit().clear().apply();
    }
}
