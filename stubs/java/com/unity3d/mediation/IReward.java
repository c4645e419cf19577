// Stand-in for Unity mediation (not served here): no rewarded ad ever loads; see RewardedAd.
package com.unity3d.mediation;

public interface IReward {
}
