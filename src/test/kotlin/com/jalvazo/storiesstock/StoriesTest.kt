package com.jalvazo.storiesstock

import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import com.jalvazo.storiesstock.SQLBD.tb_historia
import com.jalvazo.storiesstock.fragments.Historia
import com.jalvazo.storiesstock.fragments.Otras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Jobs 1–6: the main screen and the stories, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    @Before
    fun setUp() = freshStart()

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { activity.supportFragmentManager.findFragmentByTag("mi")?.view != null }
        return activity
    }

    private fun spinner(activity: MainActivity): Spinner =
        activity.nav_view.getHeaderView(0).findViewById(R.id.spinner)

    @Test
    fun launchShowsDrawerFabSpinnerAndSection() {
        val activity = launch()
        val menu = activity.nav_view.menu
        for (id in listOf(R.id.nav_historia, R.id.nav_personajes, R.id.nav_lugares, R.id.nav_eventos,
                R.id.nav_magia, R.id.nav_otras, R.id.nav_notas, R.id.nav_tags)) {
            assertNotNull(menu.findItem(id))
        }
        assertNotNull(activity.findViewById(R.id.fab))
        assertNotNull(spinner(activity))
        // With no story yet, the app opens on the stories section.
        assertEquals(R.id.nav_historia, activity.nav_view.checkedItem?.itemId)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("mi") is Historia)
    }

    @Test
    fun launchWithStoriesOpensNotesAndFillsSpinner() {
        onWorker {
            dao().addStory(tb_historia(0, "Uno", "a"))
            dao().addStory(tb_historia(0, "Dos", "b"))
        }
        val activity = launch()
        settle { spinner(activity).adapter?.count == 2 }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("mi") is Otras)
        // The first selection makes a story current.
        settle { prefs.curHisto != 0 }
    }
}
