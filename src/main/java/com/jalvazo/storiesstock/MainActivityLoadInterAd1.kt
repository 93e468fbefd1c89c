package com.jalvazo.storiesstock

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivityLoadInterAd1(private val activity: MainActivity) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(p0: LoadAdError) {
        super.onAdFailedToLoad(p0)
        // A failed load leaves no interstitial; null marks that none is ready.
        activity.mInterstitialAd = null
    }

    override fun onAdLoaded(p0: InterstitialAd) {
        super.onAdLoaded(p0)
        // Replaces any earlier ad with the newly loaded one.
        activity.mInterstitialAd = p0
    }
}
