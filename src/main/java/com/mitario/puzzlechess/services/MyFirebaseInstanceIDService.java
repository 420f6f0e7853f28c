/*
 * Holds an empty token-refresh callback and a private helper that logs a given messaging token
 * through Logs.logE.
 */
package com.mitario.puzzlechess.services;

import com.mitario.puzzlechess.util.Logs;

public class MyFirebaseInstanceIDService {
    private static final String TAG = "MyFireBaseIIDService";

    public void onTokenRefresh() {
    }

    private void sendRegistrationToServer(String token) {
        Logs.logE("Token messaging:" +token);
    }

}
