// Stand-in for Unity mediation (not served here): no rewarded ad ever loads; see RewardedAd.
package com.unity3d.mediation;

import com.unity3d.mediation.errors.ShowError;

public interface IRewardedAdShowListener {
    void onRewardedShowed(RewardedAd rewardedAd);
    void onUserRewarded(RewardedAd rewardedAd, IReward reward);
    void onRewardedClicked(RewardedAd rewardedAd);
    void onRewardedClosed(RewardedAd rewardedAd);
    void onRewardedFailedShow(RewardedAd rewardedAd, ShowError showError, String message);
}
