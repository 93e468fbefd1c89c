/*
 * Exercises MainActivity and the story screens under Robolectric, and then the DAO rules behind
 * them. Data is seeded with dao() calls inside onWorker, and prefs.curHisto picks the current
 * story before launch() starts MainActivity and keeps its controller in main. Helpers read the
 * drawer-header spinner and the rows of the fragment tagged mi. open and backToMain move between
 * MainActivity and an editor in the pause, stop and restart order a real switch follows, so
 * MainActivity's behaviour on return is what gets checked. Results that arrive later are awaited
 * with settle.
 */
package com.jalvazo.storiesstock

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.rel_tags_nota
import com.jalvazo.storiesstock.SQLBD.tb_historia
import com.jalvazo.storiesstock.SQLBD.tb_images
import com.jalvazo.storiesstock.SQLBD.tb_nota
import com.jalvazo.storiesstock.SQLBD.tb_tags
import com.jalvazo.storiesstock.action.editHistoria
import com.jalvazo.storiesstock.fragments.Historia
import com.jalvazo.storiesstock.fragments.Otras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The main screen and the stories, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    @Before
    fun setUp() = freshStart()

    /**
     * Set by launch(). open and backToMain use it, so both need a launch first.
     */
    private lateinit var main: ActivityController<MainActivity>

    private fun launch(): MainActivity {
        main = launchMain()
        return main.get()
    }

    /**
     * The story spinner sits in the first drawer header view, not in the activity's own layout.
     */
    private fun spinner(activity: MainActivity): Spinner =
        activity.nav_view.getHeaderView(0).findViewById(R.id.spinner)

    /**
     * The current section's fragment is added under the tag mi. The !! fails if no section is
     * showing.
     */
    private fun rows(activity: MainActivity): LinearLayout =
        activity.supportFragmentManager.findFragmentByTag("mi")!!.requireView().findViewById(R.id.scroll)

    /**
     * first throws if no row has that title, so a missing story fails the test here.
     */
    private fun row(activity: MainActivity, name: String): View {
        val list = rows(activity)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textView).text == name }
    }

    /** Two stories, "Uno" current, shown in the stories section. */
    private fun storiesSection(): Pair<MainActivity, List<tb_historia>> {
        // getStories is read after both inserts so the generated ids are known. Their order is not
        // relied on, hence the lookups by name.
        val stories = onWorker {
            dao().addStory(tb_historia(0, "Uno", "primera"))
            dao().addStory(tb_historia(0, "Dos", "segunda"))
            dao().getStories()
        }
        // Uno is made current before launch, so its row is highlighted from the start.
        prefs.curHisto = stories.first { it.nombre == "Uno" }.idHistoria
        val activity = launch()
        activity.section(R.id.nav_historia)
        settle { rows(activity).childCount == 2 }
        return activity to stories
    }

    /** Leaves MainActivity for [intent]'s screen, as a tap does, and returns that screen. */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent): ActivityController<T> {
        assertEquals(cls.name, intent.component?.className)
        // MainActivity is paused and stopped before the other screen is set up, the order Android
        // uses when one activity covers another.
        main.pause().stop()
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Back from another screen to MainActivity. */
    private fun backToMain(other: ActivityController<*>) {
        // The other screen is destroyed first, so MainActivity restarts and resumes as it would
        // after a back press.
        other.pause().stop().destroy()
        main.restart().start().resume()
    }

    @Test
    fun launchShowsDrawerFabSpinnerAndSection() {
        val activity = launch()
        val menu = activity.nav_view.menu
        // Every section item must be present in the drawer menu.
        for (id in listOf(R.id.nav_historia, R.id.nav_personajes, R.id.nav_lugares, R.id.nav_eventos,
                R.id.nav_magia, R.id.nav_otras, R.id.nav_notas, R.id.nav_tags)) {
            assertNotNull(menu.findItem(id))
        }
        assertTrue(activity.findViewById<View>(R.id.fab).isShown)
        assertNotNull(spinner(activity))
        // With no story yet, the app opens on the stories section.
        assertEquals(R.id.nav_historia, activity.nav_view.checkedItem?.itemId)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("mi") is Historia)
    }

    @Test
    fun launchWithStoriesOpensNotesAndMakesTheFirstStoryCurrent() {
        val id = onWorker { dao().addStory(tb_historia(0, "Uno", "a")); dao().getStories()[0].idHistoria }
        val activity = launch()
        // The spinner's adapter fills asynchronously, and a count of 1 shows the stored story was
        // loaded.
        settle { spinner(activity).adapter?.count == 1 }
        // With a story present, the launcher opens on Otras instead of Historia.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("mi") is Otras)
        // No curHisto was set, so MainActivity must pick the single stored story itself.
        settle { prefs.curHisto == id }
    }

    @Test
    fun recreatingMainKeepsTheSectionAndItsList() {
        val id = onWorker { dao().addStory(tb_historia(0, "Dune", "")); dao().getStories()[0].idHistoria }
        // A note and a tag under the story give two sections a name to show.
        onWorker { dao().addNota(tb_nota(1, "Paul", "", 1, 1, id)); dao().addTag(tb_tags(1, "fremen", id)) }
        launch()
        // Each pair is a section and a name its list must still show after the activity is
        // recreated.
        for ((section, shown) in listOf(R.id.nav_tags to "fremen", R.id.nav_personajes to "Paul", R.id.nav_historia to "Dune")) {
            main.get().section(section)
            main.recreate()
            // recreate replaces the activity, so the new instance is read from main again.
            val activity = main.get()
            settle { activity.supportFragmentManager.findFragmentByTag("mi")?.view?.let { shown in texts(it) } == true }
            // The loads of the fragment restored with the activity end, and the section stays.
            pause()
            assertEquals(section, activity.nav_view.checkedItem?.itemId)
            // The action bar title follows the checked drawer item.
            assertEquals(activity.nav_view.checkedItem?.title, activity.supportActionBar?.title)
            // fragmentado must point at the restored fragment, not at a second copy.
            assertTrue(activity.fragmentado === activity.supportFragmentManager.findFragmentByTag("mi"))
        }
    }

    @Test
    fun listShowsStoriesAndHighlightsTheCurrentOne() {
        val (activity, _) = storiesSection()
        val uno = row(activity, "Uno")
        assertEquals("primera", uno.findViewById<TextView>(R.id.textView2).text)
        assertEquals("segunda", row(activity, "Dos").findViewById<TextView>(R.id.textView2).text)
        // Only the current story's row gets the colorNeutro background. The other row has none.
        assertEquals(ContextCompat.getColor(activity, R.color.colorNeutro), (uno.background as ColorDrawable).color)
        assertNull(row(activity, "Dos").background)
    }

    @Test
    fun tappingARowOrPickingInTheSpinnerChangesTheCurrentStory() {
        val (activity, stories) = storiesSection()
        val dos = stories.first { it.nombre == "Dos" }.idHistoria
        // A row tap makes that story current and moves the highlight to it.
        row(activity, "Dos").performClick()
        settle { prefs.curHisto == dos && row(activity, "Dos").background != null }
        assertNull(row(activity, "Uno").background)

        val uno = stories.first { it.nombre == "Uno" }.idHistoria
        val spinner = spinner(activity)
        settle { spinner.adapter?.count == 2 }
        // Spinner order is not assumed, so Uno's position is looked up.
        val position = (0 until spinner.count).first { spinner.getItemAtPosition(it) == "Uno" }
        spinner.setSelection(position)
        settle { prefs.curHisto == uno && row(activity, "Uno").background != null }

        // A reload still on its way when the section is left ends quietly.
        synchronized(AppDatabase) {
            // Holding AppDatabase's monitor across the tap and the section change keeps any code
            // synchronized on it from finishing until the stories section is gone.
            row(activity, "Dos").performClick()
            activity.section(R.id.nav_tags)
        }
        // The pause after the lock is released lets that late reload run out. The test passes only
        // if it ends without error.
        pause()
    }

    @Test
    fun fabCreatesAStoryUnderTheNextId() {
        val activity = launch()
        activity.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The absence of an id extra marks a new story rather than an edit of an existing one.
        assertFalse(intent.hasExtra("id"))
        val edit = open(editHistoria::class.java, intent)
        settle { edit.get().newItem != null }
        // The expected id comes from getStoriesIndex, which is one past the highest stored id.
        val nextId = onWorker { dao().getStoriesIndex()[0].id }
        edit.get().findViewById<TextInputEditText>(R.id.nombre).setText("Nueva")
        edit.get().findViewById<TextInputEditText>(R.id.descrip).setText("Su descripción")
        // No save action is triggered: typing alone must reach the database, so the test polls it.
        settle { onWorker { dao().getStoriesByID(nextId) }.firstOrNull()?.descripcion == "Su descripción" }
        assertEquals("Nueva", onWorker { dao().getStoriesByID(nextId) }[0].nombre)

        backToMain(edit)
        // Back on MainActivity, the list and the spinner both show the single new story.
        settle { rows(activity).childCount == 1 && spinner(activity).adapter?.count == 1 }
        assertEquals("Nueva", spinner(activity).getItemAtPosition(0))
    }

    @Test
    fun editIconOpensTheStoryAndSavesEdits() {
        val (activity, stories) = storiesSection()
        // A row's imageView opens the editor for that row's story.
        row(activity, "Dos").findViewById<ImageView>(R.id.imageView).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val edit = open(editHistoria::class.java, intent)
        val nombre = edit.get().findViewById<TextInputEditText>(R.id.nombre)
        settle { nombre.text.toString() == "Dos" }
        assertEquals("segunda", edit.get().findViewById<TextInputEditText>(R.id.descrip).text.toString())
        // The name is changed only once bandera reads 1, and the save is then checked in the
        // database rather than on screen.
        settle { edit.get().bandera == 1 }
        nombre.setText("Dos bis")
        val id = stories.first { it.nombre == "Dos" }.idHistoria
        settle { onWorker { dao().getStoriesByID(id) }[0].nombre == "Dos bis" }
    }

    @Test
    fun deleteIconRemovesTheStoryWithItsNotesAndTags() {
        val (activity, stories) = storiesSection()
        val dos = stories.first { it.nombre == "Dos" }.idHistoria
        onWorker {
            dao().addNota(tb_nota(0, "nota", "texto", 1, 0, dos))
            dao().addTag(tb_tags(0, "tag", dos))
        }
        // imageView3 is the row's delete icon, and confirm() follows it before the lists are
        // checked.
        row(activity, "Dos").findViewById<ImageView>(R.id.imageView3).performClick()
        confirm()
        settle { rows(activity).childCount == 1 && spinner(activity).adapter?.count == 1 }
        assertEquals("Uno", spinner(activity).getItemAtPosition(0))
        // The story's note and tag must be gone along with the story.
        assertTrue(onWorker { dao().getStoriesByID(dos) }.isEmpty())
        assertTrue(onWorker { dao().getnotas(dos) }.isEmpty())
        assertTrue(onWorker { dao().getTags(dos) }.isEmpty())
    }

    @Test
    fun editHistoriaBorrarDeletesTheStory() {
        val id = onWorker { dao().addStory(tb_historia(0, "Sola", "x")); dao().getStories()[0].idHistoria }
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), editHistoria::class.java).putExtra("id", id)
        val edit = Robolectric.buildActivity(editHistoria::class.java, intent).setup()
        // borrar is used only once bandera reads 1.
        settle { edit.get().bandera == 1 }
        shadowOf(edit.get()).clickMenuItem(R.id.borrar)
        confirm()
        settle { onWorker { dao().getStoriesByID(id) }.isEmpty() }
        // After deleting, the editor finishes.
        assertTrue(edit.get().isFinishing)

        // With no story under the id, borrar deletes nothing and leaves.
        val none = Robolectric.buildActivity(editHistoria::class.java, intent).setup()
        settle { none.get().bandera == 1 }
        shadowOf(none.get()).clickMenuItem(R.id.borrar)
        confirm()
        pause()
        assertTrue(none.get().isFinishing)
    }

    @Test
    fun storyRulesUpsertNextIdAndCascade() {
        onWorker {
            // The next id is one past the highest, 1 on an empty table.
            assertEquals(1, dao().getStoriesIndex()[0].id)
            dao().addStory(tb_historia(5, "a", "b"))
            // After id 5 is stored, the next id is 6.
            assertEquals(6, dao().getStoriesIndex()[0].id)
            // addStory inserts a new id and updates a known one.
            dao().addStory(tb_historia(5, "c", "d"))
            // Adding id 5 again with new fields leaves one row, now holding c and d.
            assertEquals(listOf(tb_historia(5, "c", "d")), dao().getStories())
            // Deleting a story takes its notes, tags, links and images with it.
            dao().addNota(tb_nota(7, "n", "t", 1, 0, 5))
            dao().addTag(tb_tags(8, "g", 5))
            dao().addRel(rel_tags_nota(7, 8))
            dao().addImg(tb_images(0, "IMG.jpg", 7))
            // Note 7 and tag 8 belong to story 5, and the link 7–8 and the image hang off note 7,
            // so this one delete must empty all four.
            dao().delateStory(tb_historia(5, "c", "d"))
            assertTrue(dao().getnotas().isEmpty())
            assertTrue(dao().getTags().isEmpty())
            assertTrue(dao().getRels().isEmpty())
            assertTrue(dao().getImageByNote(7).isEmpty())
        }
    }
}
