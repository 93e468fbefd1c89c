/*
 * Keeps at most one app-open ad loaded and shows it over the activity that was last started. The
 * init block subscribes to two sources: activity callbacks update currentActivity, and process
 * lifecycle events call onStart. onStart shows the stored ad when both an ad and an activity are
 * present, and otherwise only starts a load. When a shown ad is dismissed, the field is cleared
 * and fetchAd loads the next one, so each loaded ad is shown at most once.
 */
package com.jalvazo.storiesstock

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Shows an app-open ad over the current activity each time the app comes to the foreground.
 */
class AppOpenManager(private val myApplication: Application) : LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set on every activity start and cleared only when that same activity is destroyed, so it
     * names the activity the ad covers.
     */
    private var currentActivity: Activity? = null

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        // ProcessLifecycleOwner sends ON_START once for the whole process, not for each activity,
        // so switching between screens shows no ad.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val ad = appOpenAd
        val activity = currentActivity
        if (ad != null && activity != null) {
            // An app-open ad shows once; the next foreground needs a fresh one.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    fetchAd()
                }
            }
            ad.show(activity)
        } else {
            // At the first start no ad is held yet, so this only loads one for the next return to
            // the foreground.
            fetchAd()
        }
    }

    /**
     * Only a successful load is handled; after a failure appOpenAd stays null until the next
     * onStart retries.
     */
    private fun fetchAd() {
        AppOpenAd.load(myApplication, AD_UNIT_ID, AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }
            })
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294"
    }
}
