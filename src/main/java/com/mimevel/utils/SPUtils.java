package com.mimevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper. Values are stored and read by the runtime type of the value or the
 * default (String, Integer, Boolean, Float, Long). The last argument of put/get names the
 * preferences file; an empty or blank name (the callers pass "" and once " ") means the default
 * file, which is also the one contains and remove work on. Null contexts and keys are ignored.
 */
public class SPUtils {

    /**
     * Default preferences file.
     */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context, String fileName) {
        // Only null or all-blank names fall back to FILE_NAME. Any other name is used untrimmed,
        // so "a" and " a" are two different files.
        String name = (fileName == null || fileName.trim().length() == 0) ? FILE_NAME : fileName;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Saves value under key. A null value removes the key; other types are saved as text.
     */
    public static void put(Context context, String key, Object value, String fileName) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = getSp(context, fileName).edit();
        // Null removes the key instead of storing anything, so a later get returns the caller's
        // default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString() text. It can be read back only as a
            // String, through the String branch or the fallback at the end of get.
            editor.putString(key, value.toString());
        }
        // apply() writes to disk in the background, but a get straight after already sees the new
        // value.
        editor.apply();
    }

    /**
     * Reads key with the type of defaultValue. Returns defaultValue when the key is missing, the
     * stored value has another type, or context/key is null. With a null default the stored value
     * is returned as it is.
     */
    public static Object get(Context context, String key, Object defaultValue, String fileName) {
        if (context == null || key == null) {
            return defaultValue;
        }
        SharedPreferences sp = getSp(context, fileName);
        try {
            // The branch is chosen by the default's type, not by what is stored. For example, an
            // Integer stored under key, read with a String default, throws ClassCastException and
            // returns the default.
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue == null) {
                // With a null default the stored value comes back with its own type, or null if
                // the key is missing.
                return sp.getAll().get(key);
            }
            // Defaults of other types read the text stored at 149 and return a String, not the
            // default's type.
            return sp.getString(key, defaultValue.toString());
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Removes key from the default file.
     */
    public static void remove(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        // remove and contains act only on the default file. Keys in named files are not reached.
        getSp(context, null).edit().remove(key).apply();
    }

    /**
     * Whether the default file holds key.
     */
    public static boolean contains(Context context, String key) {
        if (context == null || key == null) {
            return false;
        }
        return getSp(context, null).contains(key);
    }
}
