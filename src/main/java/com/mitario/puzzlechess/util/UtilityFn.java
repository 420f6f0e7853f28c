/*
 * Small helpers for network state, digit-only string checks and conversions, and applying the
 * saved app language. The conversions do not throw: bad input gives a default value, 0 unless the
 * caller passes another.
 */
package com.mitario.puzzlechess.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mitario.puzzlechess.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class UtilityFn {

    private static ConnectivityManager connectivityMgr;

    /**
     * Returns an empty string when a network is connected or when the check itself fails;
     * otherwise it returns a localized error text, so callers test for emptiness rather than a
     * boolean.
     */
    public static String isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return context.getResources().getString(R.string.error_connection);
            } else {
                if (!activeNetwork.isConnected())
                    return context.getResources().getString(R.string.error_not_connected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matches only the ASCII digits 0-9 over the whole string, with no sign, spaces or decimal
     * point; null and empty give false.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        else
            return Pattern.compile("[0-9]+").matcher(str).matches();
    }

    public static Integer getStringAsInt(String tmpStr) {
        return getStringAsInt(tmpStr, 0);
    }

    /**
     * Keeps at most the first two digits found, so "a1b23" gives "12".
     */
    public static String removeAllNonDigits(String string) {
        int length = string.length();
        String tmpOutput = "";
        for (int i = 0; i < length; i++) {
            if (UtilityFn.isNumeric("" + string.charAt(i)))
                tmpOutput += string.charAt(i);
            if (tmpOutput.length() == 2) break;
        }
        return tmpOutput;
    }
    /**
     * Null gives defOutput. After trimming, a string that is not all digits is cut to its first
     * two digits: " 7 kg" gives 7, "abc" gives defOutput. A digit-only string beyond int range
     * makes parseInt throw, which also yields defOutput.
     */
    public static Integer getStringAsInt(String tmpStr, Integer defOutput) {
        try {
            if (tmpStr == null)
                return defOutput;
            tmpStr = tmpStr.trim();
            if (!isNumeric(tmpStr))
                tmpStr = tmpStr.length() > 0 ? removeAllNonDigits(tmpStr) : tmpStr;
            return isNumeric(tmpStr) ? Integer.parseInt(tmpStr) : defOutput;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defOutput;
    }
    /**
     * No trimming or digit extraction: only a digit-only string parses; anything else, including
     * null or a value beyond Long.MAX_VALUE, gives 0.
     */
    public static Long getStringAsLong(String tmpStr) {
        try {
            Long defOutput = 0L;
            return isNumeric(tmpStr) ? Long.parseLong(tmpStr) : defOutput;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }



    /**
     * The saved locale text, or the system locale such as en_US when none is saved, is cut to its
     * first two characters (en), made the JVM default locale and pushed into ctx's resource
     * configuration.
     */
    public static void setLanguage(Context ctx) {
        String lang = PrefUtils.loadFromPrefs(Constants.DEFAULTLIMBA_KEY, Resources.getSystem().getConfiguration().locale.toString());
        String newLang = lang;
        if(lang != null && lang.length() > 2)
            newLang = lang.substring(0,2);
        Logs.logE("language change from: " + lang +"  to language:" + newLang);
        Locale myLocale = new Locale(newLang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }
}
