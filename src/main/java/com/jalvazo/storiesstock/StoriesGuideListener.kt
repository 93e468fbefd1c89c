/*
 * Only resets the activity's activeTuto flag when the stories guide is dismissed.
 */
package com.jalvazo.storiesstock

import com.getkeepsafe.taptargetview.TapTargetView

class StoriesGuideListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
        super.onTargetDismissed(view, userInitiated)
        activity.activeTuto = false
    }
}
