/*
 * Replays a tap on the filter guide's target as a click on the fragment's ImageView, and resets
 * activeTuto when the guide closes.
 */
package com.jalvazo.storiesstock

import android.widget.ImageView
import com.getkeepsafe.taptargetview.TapTargetView

class FilterGuideListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) {
        super.onTargetClick(view)
        // The !! requires fragmentado to have a view that contains R.id.imageView.
        activity.fragmentado.view?.findViewById<ImageView>(R.id.imageView)!!.callOnClick()
    }

    override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
        super.onTargetDismissed(view, userInitiated)
        activity.activeTuto = false
    }
}
