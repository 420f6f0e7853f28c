/* Stand-in for Google Mobile Ads (not available here): every load fills, nothing is fetched. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    int getLatency();

    String getInitializationState();

    String getDescription();
}
