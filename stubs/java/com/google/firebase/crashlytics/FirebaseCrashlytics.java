/* Stand-in for Firebase (not available here): plain, local and logged only. */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Recorded exceptions go to logcat.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded", throwable);
    }
}
