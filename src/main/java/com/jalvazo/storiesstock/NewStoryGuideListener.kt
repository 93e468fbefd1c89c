/*
 * Opens editHistoria when the new-story guide target is tapped, and resets the activity's
 * activeTuto flag when that guide closes.
 */
package com.jalvazo.storiesstock

import android.content.Intent
import com.getkeepsafe.taptargetview.TapTargetView
import com.jalvazo.storiesstock.action.editHistoria

class NewStoryGuideListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) {
        super.onTargetClick(view)
        // The Intent carries no extras, unlike the note editor launched from the add guide.
        activity.startActivity(Intent(activity, editHistoria::class.java))
    }

    override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
        super.onTargetDismissed(view, userInitiated)
        activity.activeTuto = false
    }
}
