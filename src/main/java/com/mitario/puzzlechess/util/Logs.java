/*
 * Logging and analytics helpers: debug-only logcat output, Firebase Analytics events and screen
 * tracking, Crashlytics exception reports, and two formatters for time values. Logcat output
 * passes through logMsg or logE, which print only when MainApplication.isDebug() is true, while
 * the analytics and Crashlytics calls are not gated on debug. The analytics client is created on
 * first use and kept in a static field that the event methods reach through
 * getFirebaseAnalyticsInstance.
 */
package com.mitario.puzzlechess.util;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mitario.puzzlechess.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Logs {
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static final long DAY_MS = 24L*60L*60L*1000L;
    public static final long HOUR_MS = 60L*60L*1000L;   //miliseconds in an hour

    public static FirebaseAnalytics getFirebaseAnalyticsInstance() {
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
        return mFirebaseAnalytics;
    }
    /**
     * Formats epoch ms as "yyyy MMM dd - HH:mm" in the device's default zone and locale, building
     * a new formatter per call; null input or a formatting error returns null.
     */
    public static String getDateTimeAsString(Long tmpLong) {
        if (tmpLong == null) {
            return null;
        }
        try {
            java.text.DateFormat df = new SimpleDateFormat("yyyy MMM dd - HH:mm");
            Date d = new Date(tmpLong);
            return df.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static String getTimeFromInstall() {
        Long installTime = PrefUtils.loadFromPrefsLong(Constants.INSTALL_TIME_KEY, System.currentTimeMillis());
        return Logs.getTimeFromMilsec(System.currentTimeMillis() - installTime);

    }
    /**
     * Splits a span of ms into 30-day months (L), days (z), hours (h) and whole minutes (m),
     * dropping seconds; a unit is printed only when the remainder strictly exceeds it, but minutes
     * always are. Example: 90,061,000 ms is above 86,400,000, giving "1z" with 3,661,000 left;
     * that is above 3,600,000, giving "1h" with 61,000 left, one minute, so the result is
     * "1z1h1m". A null input is replaced by the current epoch time.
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


    public static void logMsg(String... st) {
        for (String s : st) {
            logMsg("LotteryDebugApp", s);
        }
    }
    public static void logMsg(ArrayList<Integer> listIn) {
        for (Integer s : listIn) {
            logMsg("LotteryDebugApp", String.valueOf(s));
        }
    }

    public static void logMsg(String tag, String name) {
        if (MainApplication.isDebug()) {
            Log.d(tag, name);
        }
    }

    public static void logE(String logTitle) {
        if (MainApplication.isDebug()) {
            Log.e(MainApplication.getAppName(), logTitle);
        }
    }

    /**
     * contentType gets the last two characters of Build.MODEL and an underscore as prefix (only
     * the underscore when the model name has two characters or fewer) and is capped at 99
     * characters; screenName and clickE over 36 characters are cut to 35, so a 36-character name
     * passes whole but a 37-character one loses two. The debug line and its tag use the values
     * before this shaping.
     */
    public static void pushClickedEvents(String category, String screenName, String clickE, String contentType) {
        logMsg(screenName, "called with: category = [" + category + "], screenName = [" + screenName + "], clickE = [" + clickE + "], contentType = [" + contentType + "]");
        Bundle bundle = new Bundle();
        contentType =  (Build.MODEL.length() > 2?Build.MODEL.substring(Build.MODEL.length() -2):"") +"_"+contentType;
        contentType = contentType.length() > 99 ? contentType.substring(0, 99) : contentType;
        screenName = screenName.length() > 36 ? screenName.substring(0, 35) : screenName;
        clickE = clickE.length() > 36 ? clickE.substring(0, 35) : clickE;
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, clickE);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        if (getFirebaseAnalyticsInstance() != null) {
            getFirebaseAnalyticsInstance().logEvent(category, bundle);
        }
    }

    /**
     * Reports the screen with "PAGE" as screen name and event as the class override; a null
     * activity skips the call and any exception is printed, not thrown.
     */
    public static void pushScreeEvents(Activity currentActivity, String event) {
        logMsg(event, "PAGE");
        try{
            if (getFirebaseAnalyticsInstance() != null && currentActivity != null)
                getFirebaseAnalyticsInstance().setCurrentScreen(currentActivity, "PAGE", event);
        } catch (Exception e) {e.printStackTrace();}
    }

    public static void logException(Exception ex) {
        try{
            FirebaseCrashlytics.getInstance().recordException(ex);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
