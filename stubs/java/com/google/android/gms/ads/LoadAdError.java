// Stand-in for Google AdMob (not served here): no ad ever loads; see AdRequest.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** What every load reports here. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No ad to show.", "com.google.android.gms.ads");
    }
}
