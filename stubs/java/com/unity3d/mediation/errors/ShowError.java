// Stand-in for Unity mediation (not served here): no rewarded ad ever loads; see RewardedAd.
package com.unity3d.mediation.errors;

public enum ShowError {
    AD_NOT_LOADED
}
