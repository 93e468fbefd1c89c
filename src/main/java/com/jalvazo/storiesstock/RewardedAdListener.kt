/*
 * Handles rewarded-ad load results. It stores the loaded ad on MainActivity and attaches the
 * content listener, or clears the reference and logs the error.
 */
package com.jalvazo.storiesstock

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdListener(private val tag: String, private val activity: MainActivity) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d(tag, adError.message)
        activity.rewardedAd = null
    }

    override fun onAdLoaded(myrewardedAd: RewardedAd) {
        Log.d(tag, "Ad was loaded.")
        activity.rewardedAd = myrewardedAd
        // The callback is attached right after storing the ad, so display events can later null
        // the same field.
        activity.rewardedAd!!.fullScreenContentCallback = RewardedAdContentListener(tag, activity)
    }
}
