// Stand-in for the IronSource SDK (not served here): no interstitial ever loads, so showing one does nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void loadInterstitial() {
    }

    public static void showInterstitial() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
