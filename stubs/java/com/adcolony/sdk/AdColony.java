/* Stand-in for the AdColony ad service (not available here): it fills no request. */
package com.adcolony.sdk;

import android.content.Context;

public class AdColony {
    public static boolean configure(Context context, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }
}
