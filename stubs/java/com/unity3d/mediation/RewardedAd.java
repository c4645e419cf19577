// Stand-in for Unity mediation (not served here): no rewarded ad ever loads, so load reports
// NO_FILL and show reports AD_NOT_LOADED to their listeners.
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;

public class RewardedAd {
    public RewardedAd(Activity activity, String adUnitId) {
    }

    public void load(IRewardedAdLoadListener listener) {
        listener.onRewardedFailedLoad(this, LoadError.NO_FILL, "No ad to show.");
    }

    public void show(IRewardedAdShowListener listener) {
        listener.onRewardedFailedShow(this, ShowError.AD_NOT_LOADED, "No ad was loaded.");
    }
}
