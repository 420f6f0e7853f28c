/* Stand-in for Google Mobile Ads (not available here): every load fills, nothing is fetched. */
package com.google.android.gms.ads;

/**
 * An interstitial, app-open or rewarded ad of the stand-in: show() runs the content callback as a
 * shown and closed ad.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void show(Runnable whileShown) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        whileShown.run();
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
