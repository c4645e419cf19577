// Stand-in for Google AdMob (not served here): no ad ever loads; see AdRequest.
package com.google.android.gms.ads.rewardedinterstitial;

public abstract class RewardedInterstitialAd {
}
