// Stand-in for Unity mediation (not served here): no rewarded ad ever loads; see RewardedAd.
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

public interface IRewardedAdLoadListener {
    void onRewardedLoaded(RewardedAd rewardedAd);
    void onRewardedFailedLoad(RewardedAd rewardedAd, LoadError loadError, String message);
}
