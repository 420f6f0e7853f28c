/* Stand-in for the AdColony ad service (not available here): it fills no request. */
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context) {
        super(context);
    }
}
