/* Stand-in for the AdColony ad service (not available here): it fills no request. */
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return zoneId;
    }
}
