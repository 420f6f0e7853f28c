/* Stand-in for the AdColony ad service (not available here): it fills no request. */
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize();
}
