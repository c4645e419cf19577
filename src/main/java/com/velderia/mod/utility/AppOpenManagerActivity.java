/*
 * Loads an app-open ad for the given activity and then starts the next activity class in every
 * outcome: after the ad is closed, when it cannot show, or when loading fails. fetchAd starts the
 * chain. The load callback attaches the content callback and shows the ad, and each callback path
 * ends in startNext.
 */
package com.velderia.mod.utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

// Shows the app-open ad, then starts the next screen; without an ad it starts it at once.
public class AppOpenManagerActivity {
    private final Activity activity;
    private final Class next;

    public AppOpenManagerActivity(Activity activity, Class next) {
        this.activity = activity;
        this.next = next;
    }

    public void fetchAd() {
        AppOpenAd.load(activity, GlobalVariable.app_open_id, AdControl.adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                // Set before show, so that both dismissal and a failure to show are caught.
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startNext();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        startNext();
                    }
                });
                appOpenAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The load error is only logged; a missing ad just moves on to the next screen.
                Log.i("AppOpenManager", loadAdError.getMessage());
                startNext();
            }
        });
    }

    private void startNext() {
        activity.startActivity(new Intent(activity, next));
    }
}
