/*
 * Logs the full-screen lifecycle of a rewarded ad and clears MainActivity's reference once the ad
 * has been shown.
 */
package com.jalvazo.storiesstock

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedAdContentListener(private val tag: String, private val activity: MainActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Log.d(tag, "Ad was dismissed.")
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.d(tag, "Ad failed to show.")
    }

    override fun onAdShowedFullScreenContent() {
        Log.d(tag, "Ad showed fullscreen content.")
        // The reference is dropped as soon as the ad appears, so rewardedAd stays null until
        // another load succeeds.
        activity.rewardedAd = null
    }
}
