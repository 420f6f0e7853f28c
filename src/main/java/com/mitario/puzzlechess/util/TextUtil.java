/*
 * Text helpers for time and display values: formatting epoch ms as dates, parsing date text back
 * to ms and breaking a span into months, days, hours and minutes. It also gives mm:ss timers,
 * string resource lookup and a difficulty label for a level number. The date formatters are static
 * and shared across calls. Parsing and formatting failures return a fallback (null, empty string
 * or the current time) rather than throwing.
 */
package com.mitario.puzzlechess.util;

import android.content.Context;

import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TextUtil {
    public static final long ONE_MIN_MS = 60000L;
    public static final long DAY_MS = 24L*60L*60L*1000L;
    public static final long HOUR_MS = 60L*60L*1000L;   //miliseconds in an hour
    /**
     * Fixed at class load: 5 minutes (300,000 ms) in debug builds, 30 minutes (1,800,000 ms)
     * otherwise.
     */
    public static final long THIRTY_MIN_MS = MainApplication.isDebug() ? ONE_MIN_MS * 5 : ONE_MIN_MS * 30;

    private static SimpleDateFormat dateFormatDashes = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateFormatDashesFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * English locale and the ZZ zone field let getDateLongFromString read a zone written right
     * after the seconds, such as GMT or +0200.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ", Locale.ENGLISH);

    public static String getString(int string_) {
        return MainApplication.getAppContext().getResources().getString(string_);
    }

    public static String getTimeFromInstall() {
        Long installTime = PrefUtils.loadFromPrefsLong(Constants.INSTALL_TIME_KEY, System.currentTimeMillis());
        return getTimeFromMilsec(System.currentTimeMillis() - installTime);
    }

    /**
     * Same breakdown as Logs.getTimeFromMilsec; 2,592,000,001 ms is just above MONTH_MS and gives
     * "1L0m", while exactly 2,592,000,000 is not above it and gives "30z0m".
     */
    public static String getTimeFromMilsec(Long miliSecTime) {
        miliSecTime = miliSecTime == null ? System.currentTimeMillis() : miliSecTime;
        String strTime = "";
        if (miliSecTime > Constants.MONTH_MS) {
            long sec2 = miliSecTime / Constants.MONTH_MS;
            strTime += sec2 + "L";
            miliSecTime = miliSecTime - sec2 * Constants.MONTH_MS;
        }
        if (miliSecTime > Constants.DAY_MS) {
            long sec2 = miliSecTime / Constants.DAY_MS;
            strTime += sec2 + "z";
            miliSecTime = miliSecTime - sec2 * Constants.DAY_MS;
        }
        if (miliSecTime > HOUR_MS) {
            long sec2 = miliSecTime / HOUR_MS;
            strTime += sec2 + "h";
            miliSecTime = miliSecTime - sec2 * HOUR_MS;
        }
        strTime = strTime + miliSecTime / 1000 / 60 + "m";
        return strTime;
    }

    public static String getDateAsStringDashes(Long tmpLong) {
        if (tmpLong == null) {
            return null;
        }
        try {
            Date d = new Date(tmpLong);
            return dateFormatDashesFull.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null input returns an empty string, not null. The formatter writes the time of its own
     * zone, so that zone's offset at the given time, daylight saving included, is taken off.
     */
    public static String getDateAsStringDashesGMT(Long tmpLong) {
        if (tmpLong == null) {
            return "";
        }
        try {
            TimeZone tz = dateFormatDashesFull.getTimeZone();
            int offset = tz.getOffset(tmpLong);
            // Example: in a zone at UTC+2 the offset is 7,200,000; an instant at 12:00 UTC would
            // print 14:00, so shifting it back 2 h prints 12:00.
            Date d = new Date(tmpLong - offset);
            return dateFormatDashesFull.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Long getDateLongFromString(String dateTime) {
        return getDateLongFromString(dateTime, null);
    }

    /**
     * Appends the zone text (GMT when none is given) right after dateTime, so the input must be
     * "yyyy-MM-dd HH:mm:ss" with no trailing space. Any parse failure, including a null dateTime,
     * yields the current time, not null.
     */
    public static Long getDateLongFromString(String dateTime, String dateZone) {
        Date d=null;
        String tmptime;
        try {
            tmptime = dateTime +(dateZone == null ? "GMT" : dateZone);
            d = dateTimeFormat.parse(tmptime);
            return d.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    /**
     * Minutes are padded to two digits only below 10 and are not capped at 59; seconds are always
     * two digits. 125,000 ms gives "02:05" and 6,000,000 ms gives "100:00".
     */
    public static String formatMinSec(long millis) {
        Long minutes = millis / ONE_MIN_MS;
        Long seconds = (millis - minutes * ONE_MIN_MS) / 1000;

        return (minutes > 9?"":"0")+ minutes + ":" +""+ ((seconds < 10) ? ("0" + seconds) : seconds);
    }

    /**
     * Levels below 1 all map to very easy and levels above 3 to very hard, so every int gets a
     * label.
     */
    public static String getGameLevel(int gameLevel) {
        final Context context = MainApplication.getAppContext();
        if(gameLevel < 1)
            return context.getString(R.string.very_easy);
        else if(gameLevel == 1)
            return context.getString(R.string.easy);
        else if(gameLevel == 2)
            return context.getString(R.string.medium);
        else if(gameLevel == 3)
            return context.getString(R.string.hard);
        else if(gameLevel > 3)
            return context.getString(R.string.very_hard);
        return "";
    }
}
