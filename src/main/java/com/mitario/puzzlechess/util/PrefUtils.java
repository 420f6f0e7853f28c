/*
 * Thin wrappers that read and write single typed values in one private SharedPreferences file
 * named by Constants.PREFMAIN_FILE. Each save opens the file, puts one value and calls apply(), so
 * the change is visible in memory at once and reaches disk in the background. Each load returns
 * the stored value or a default.
 */
package com.mitario.puzzlechess.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitario.puzzlechess.MainApplication;

public class PrefUtils {
    /**
     * Captured once when the class loads, so MainApplication.getAppContext() must already return a
     * non-null context by the first use of any method here.
     */
    private static Context context = MainApplication.getAppContext();
    public static void saveToPrefs(String key, String valueToSave) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();
        editor.putString(key, valueToSave);
        editor.apply();
    }

    public static String  loadFromPrefs(String key, String defValue) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        return sharedP.getString(key, defValue);
    }
    /**
     * The boxed value is unboxed for putInt, so a null argument throws NullPointerException; the
     * Long and Boolean savers behave the same.
     */
    public static void saveToPrefsInt(String key, Integer valueToSave) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();
        editor.putInt(key, valueToSave);
        editor.apply();
    }

    /**
     * Unlike the other methods this one fetches the context on each call; a null default throws
     * when unboxed.
     */
    public static Integer  loadFromPrefsInt(String key, Integer defval) {
        SharedPreferences sharedP = MainApplication.getAppContext().getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        return sharedP.getInt(key, defval);
    }
    public static void saveToPrefsLong(String key, Long valueToSave) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();
        editor.putLong(key, valueToSave);
        editor.apply();
    }

    public static Long loadFromPrefsLong(String key, Long defval) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        return sharedP.getLong(key, defval);
    }

    public static void saveToPrefsBoolean(String key, Boolean valueToSave) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();
        editor.putBoolean(key, valueToSave);
        editor.apply();
    }

    /**
     * A null default is treated as false. Reading a key stored under another type throws
     * ClassCastException, as with every loader here.
     */
    public static boolean loadFromPrefsBoolean(String key, Boolean defval) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);

        defval = defval!=null ? defval : false;
        return sharedP.getBoolean(key, defval);
    }

    public static void saveStartMenuIndex(int menuIndex) {
        SharedPreferences sharedP = context.getSharedPreferences(Constants.PREFMAIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();
        editor.putInt("menu_start_index", menuIndex);
        editor.apply();

    }
}
