package com.mitario.puzzlechess.util;

import android.util.Log;

import com.mitario.puzzlechess.MainApplication;

/**
 * Debug log: written to logcat in debug builds only, like Logs.logMsg.
 */
public class Logger {
    private static final String TAG = "PuzzleChess";

    public static void log(String message) {
        if (MainApplication.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
