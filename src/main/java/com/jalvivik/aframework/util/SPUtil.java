package com.jalvivik.aframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences helper: values are stored with the type they are put with (String, Integer,
 * Boolean, Float or Long) and read back as that type.
 */
public class SPUtil {

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type is stored as its toString() and comes back as a String. object must
            // not be null.
            editor.putString(key, object.toString());
        }
        // apply() writes to disk in the background. The in-memory values change at once, so a get
        // right after sees the new value.
        editor.apply();
    }

    /**
     * @return the stored value, or defaultObject when the key holds nothing
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // getAll() returns the value with its stored type, so callers cast to what they put. The
        // default is returned as is and must fit the same cast.
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        return value == null ? defaultObject : value;
    }
}
