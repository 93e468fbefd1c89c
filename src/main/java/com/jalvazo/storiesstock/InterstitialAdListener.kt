/*
 * Keeps MainActivity's interstitial ad reference in step with the latest load result, storing the
 * ad on success and null on failure.
 */
package com.jalvazo.storiesstock

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdListener(private val activity: MainActivity) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        // Clearing the reference on failure keeps an older ad from looking loaded.
        activity.mInterstitialAd = null
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)
        activity.mInterstitialAd = ad
    }
}
