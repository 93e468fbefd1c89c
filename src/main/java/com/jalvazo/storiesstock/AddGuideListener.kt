/*
 * Starts the screen matching the current drawer section when the user taps the highlighted "add"
 * target in a TapTargetView guide. It also clears the activity's activeTuto flag when the guide
 * closes.
 */
package com.jalvazo.storiesstock

import android.content.Intent
import com.getkeepsafe.taptargetview.TapTargetView
import com.jalvazo.storiesstock.action.editNota
import com.jalvazo.storiesstock.fragments.Todas

class AddGuideListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) {
        super.onTargetClick(view)
        // The checked drawer item picks the tipo extra passed to editNota, from 1 to 4 or 0 for
        // nav_otras. Items not listed here do nothing.
        when (activity.nav_view.checkedItem?.itemId) {
            R.id.nav_personajes -> {
                activity.startActivity(Intent(activity, editNota::class.java).putExtra("tipo", 1))
            }
            R.id.nav_lugares -> {
                activity.startActivity(Intent(activity, editNota::class.java).putExtra("tipo", 2))
            }
            R.id.nav_eventos -> {
                activity.startActivity(Intent(activity, editNota::class.java).putExtra("tipo", 3))
            }
            R.id.nav_magia -> {
                activity.startActivity(Intent(activity, editNota::class.java).putExtra("tipo", 4))
            }
            R.id.nav_otras -> {
                activity.startActivity(Intent(activity, editNota::class.java).putExtra("tipo", 0))
            }
            R.id.nav_tags -> {
                // Under nav_tags, the fragment tagged "mi" is expected to be a Todas, and its
                // newvo handles the add instead of a new activity.
                val fragment = activity.supportFragmentManager.findFragmentByTag("mi")
                (fragment as Todas).newvo()
            }
        }
    }

    /**
     * Runs however the guide closes, by tap or by dismissal, so activeTuto is reset on every exit.
     */
    override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
        super.onTargetDismissed(view, userInitiated)
        activity.activeTuto = false
    }
}
