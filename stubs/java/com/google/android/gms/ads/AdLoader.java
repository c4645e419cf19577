// Stand-in for Google AdMob (not served here): no ad ever loads; see AdRequest.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }

    /** No native ad loads, and no listener was given to hear of the failure. */
    public void loadAd(AdRequest adRequest) {
    }
}
