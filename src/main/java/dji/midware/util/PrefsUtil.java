/*
 * Wraps one private SharedPreferences file under a fixed name. Each helper fetches the preferences
 * anew, then reads a value or writes one through an editor. The get and put overloads either
 * forward to the typed methods or write directly, so both sets of names reach the same keys.
 */
package dji.midware.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file: getPrefs and get answer it, and every get and put reads and
 * writes it.
 */
public class PrefsUtil {
    private static final String NAME = "dji_sdk_prefs";

    public static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; a null context throws NullPointerException here
        // and in every helper.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences get(Context context) {
        return getPrefs(context);
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    /**
     * Each key keeps the type it was written with; reading it through another type's getter, such
     * as getInt on a key put as long, throws ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // remove rather than a write, so a later getString returns the defValue it is given.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the new value but the write returns no result to check.
        editor.apply();
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
