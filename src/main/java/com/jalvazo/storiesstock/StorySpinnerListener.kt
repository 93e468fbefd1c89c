/*
 * Switches the current story when a spinner item is chosen. It saves the matching story id to
 * prefs, has the visible fragment reload from the database, then closes the drawer.
 */
package com.jalvazo.storiesstock

import android.view.View
import android.widget.AdapterView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.jalvazo.storiesstock.fragments.Historia
import com.jalvazo.storiesstock.fragments.Otras
import com.jalvazo.storiesstock.fragments.Todas

class StorySpinnerListener(private val activity: MainActivity, private val idaux:ArrayList<Int>) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Comparing with posi skips repeat selections of the same position. For example, with posi
        // 2, picking 2 does nothing, while picking 3 sets posi to 3 and loads idaux[3].
        if (activity.posi != position) {
            activity.posi = position
            // idaux maps spinner positions to story ids, so position must be a valid index into
            // it.
            prefs.curHisto = idaux[position]
            val fm = activity.supportFragmentManager

            // The fragment tagged "mi" is cast to the type of the checked section. Any other item,
            // or none, is treated as Otras.
            when (activity.nav_view.checkedItem?.itemId) {
                R.id.nav_historia -> {
                    (fm.findFragmentByTag("mi") as Historia).readFromDB()
                }
                R.id.nav_tags -> {
                    (fm.findFragmentByTag("mi") as Todas).readFromDB()
                }
                else -> {
                    (fm.findFragmentByTag("mi") as Otras).readFromDB()
                }
            }
            // The drawer is closed only after an actual change.
            val drawerLayout: DrawerLayout = activity.findViewById(R.id.drawer_layout)
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
