/*
 * Robolectric tests of the tag list in the main screen's tags section and in tagLink, the screen
 * that links tags to a note. setUp empties the database through freshStart, makes two stories, and
 * gives the current story tags 1 and 2 and the other story tag 3, so every list check also proves
 * the other story's tag is left out. Each test drives views on the main thread, reads and writes
 * the database through onWorker, and waits with settle until the rows or the stored data reach the
 * expected state; settle also fails the test when a worker thread of the app died.
 */
package com.jalvazo.storiesstock

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.myId
import com.jalvazo.storiesstock.SQLBD.rel_tags_nota
import com.jalvazo.storiesstock.SQLBD.tb_nota
import com.jalvazo.storiesstock.SQLBD.tb_tags
import com.jalvazo.storiesstock.action.editNota
import com.jalvazo.storiesstock.action.tagLink
import com.jalvazo.storiesstock.fragments.Todas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tags of the current story, and linking them to a note. */
@RunWith(RobolectricTestRunner::class)
class TagsTest {
    /**
     * Id of the current story, set in setUp from twoStories; the tags and notes the tests make
     * belong to it.
     */
    private var story = 0

    @Before
    fun setUp() {
        freshStart()
        // The other story owns only tag 3, "ajeno", so a list that showed it would fail every
        // shown() check against azul and rojo.
        val other = twoStories().let { story = it.first; it.second }
        onWorker {
            dao().addTag(tb_tags(1, "rojo", story))
            dao().addTag(tb_tags(2, "azul", story))
            dao().addTag(tb_tags(3, "ajeno", other))
        }
    }

    private fun rows(scroll: LinearLayout): List<View> = (0 until scroll.childCount).map { scroll.getChildAt(it) }

    /** The tags a list shows, sorted. */
    private fun shown(scroll: LinearLayout) = rows(scroll).map { it.findViewById<TextView>(R.id.textView3).text.toString() }.sorted()

    private fun row(scroll: LinearLayout, tag: String) =
        rows(scroll).first { it.findViewById<TextView>(R.id.textView3).text == tag }

    private fun tagsSection(): Pair<MainActivity, Todas> {
        val main = launchMain().get()
        val todas = main.section(R.id.nav_tags) as Todas
        // Waiting for exactly azul and rojo lets the first load finish and checks that the other
        // story's tag is left out.
        settle { shown(todas.requireView().findViewById(R.id.scroll)) == listOf("azul", "rojo") }
        return main to todas
    }

    @Test
    fun tagsSectionListsAndSearchesTheStoryTags() {
        val (main, todas) = tagsSection()
        val scroll = todas.requireView().findViewById<LinearLayout>(R.id.scroll)
        todas.search.setText("ro")
        settle { shown(scroll) == listOf("rojo") }
        todas.search.setText("")
        settle { shown(scroll) == listOf("azul", "rojo") }

        // A search still on its way when the section is left ends quietly.
        synchronized(AppDatabase) {
            // The AppDatabase monitor is held while typing and leaving, so any work that
            // synchronizes on it waits until the section is gone; pause then lets that work run,
            // and settle fails if an app thread died doing it.
            todas.search.setText("a")
            main.section(R.id.nav_historia)
        }
        pause()
    }

    @Test
    fun fabAddsATagAndRowsAreRenamedInPlace() {
        val (main, todas) = tagsSection()
        val scroll = todas.requireView().findViewById<LinearLayout>(R.id.scroll)
        main.findViewById<View>(R.id.fab).performClick()
        // Two stored tags plus the new blank row: the new row is appended last, at index 2, with
        // its name field already open.
        settle { scroll.childCount == 3 }
        val added = scroll.getChildAt(2)
        assertEquals(View.VISIBLE, added.findViewById<View>(R.id.nomContainer).visibility)
        added.findViewById<TextInputEditText>(R.id.nombre).setText("verde")
        // Ids 1 to 3 are taken, so the new tag gets 4; firstOrNull covers the time before it is
        // saved.
        settle { onWorker { dao().getTagByID(4) }.firstOrNull()?.tag == "verde" }
        assertEquals(story, onWorker { dao().getTagByID(4) }[0].idHistoria)

        val rojo = row(scroll, "rojo")
        // Clicking the row opens its name field; each edit is then saved without a confirm step.
        rojo.performClick()
        assertEquals(View.VISIBLE, rojo.findViewById<View>(R.id.nomContainer).visibility)
        rojo.findViewById<TextInputEditText>(R.id.nombre).setText("granate")
        settle { onWorker { dao().getTagByID(1) }[0].tag == "granate" }
        val azul = row(scroll, "azul")
        // imageView is the second way to open renaming, tried here on azul.
        azul.findViewById<ImageView>(R.id.imageView).performClick()
        azul.findViewById<TextInputEditText>(R.id.nombre).setText("celeste")
        settle { onWorker { dao().getTagByID(2) }[0].tag == "celeste" }
    }

    @Test
    fun deletingATagTakesItsLinks() {
        onWorker {
            dao().addNota(tb_nota(1, "n", "", 1, 1, story))
            dao().addRel(rel_tags_nota(1, 1))
        }
        val (_, todas) = tagsSection()
        val scroll = todas.requireView().findViewById<LinearLayout>(R.id.scroll)
        // imageView3 asks for confirmation; confirm presses OK on the latest dialog.
        row(scroll, "rojo").findViewById<ImageView>(R.id.imageView3).performClick()
        confirm()
        settle { shown(scroll) == listOf("azul") }
        assertTrue(onWorker { dao().getTagByID(1) }.isEmpty())
        assertTrue(onWorker { dao().getRels() }.isEmpty())
    }

    @Test
    fun tagLinkChecksLinksUnlinksAndMakesLinkedTags() {
        onWorker {
            dao().addNota(tb_nota(1, "n", "", 1, 1, story))
            dao().addRel(rel_tags_nota(1, 2))
        }
        val edit = Robolectric.buildActivity(editNota::class.java,
            Intent(RuntimeEnvironment.getApplication(), editNota::class.java).putExtra("id", 1)).setup()
        // Waits for editNota's bandera to reach 1 before its fab is pressed.
        settle { edit.get().bandera == 1 }
        edit.get().findViewById<View>(R.id.fab).performClick()
        // The intent editNota started is reused to build tagLink, so tagLink gets the same extras.
        val intent = shadowOf(edit.get()).nextStartedActivity
        assertEquals(tagLink::class.java.name, intent.component?.className)

        // With the tutorial on, onStart loads the list again, in place of the first load.
        prefs.tuto = true
        val link = Robolectric.buildActivity(tagLink::class.java, intent).setup().get()
        val scroll = link.findViewById<LinearLayout>(R.id.scroll)
        settle { shown(scroll) == listOf("azul", "rojo") }
        // After the second load, two rows rather than four show that the list was replaced, not
        // added to.
        pause()
        assertEquals(2, scroll.childCount)
        fun box(tag: String) = row(scroll, tag).findViewById<CheckBox>(R.id.checkBox)
        assertTrue(box("azul").isChecked)
        assertTrue(!box("rojo").isChecked)
        box("rojo").isChecked = true
        // toSet is used because the order in which getTagsByNote returns the links is not checked.
        settle { onWorker { dao().getTagsByNote(1) }.toSet() == setOf(myId(1), myId(2)) }
        box("azul").isChecked = false
        settle { onWorker { dao().getTagsByNote(1) } == listOf(myId(1)) }

        link.findViewById<View>(R.id.fab).performClick()
        settle { scroll.childCount == 3 }
        scroll.getChildAt(2).findViewById<TextInputEditText>(R.id.nombre).setText("nuevo")
        settle { onWorker { dao().getTagByID(4) }.firstOrNull()?.tag == "nuevo" }
        // A tag made from tagLink is also linked to the open note.
        settle { onWorker { dao().getTagsByNote(1) }.contains(myId(4)) }

        val search = link.findViewById<TextInputEditText>(R.id.search)
        search.setText("nue")
        settle { shown(scroll) == listOf("nuevo") }
        // Of two quick loads, the latest fills the list.
        search.setText("ro")
        search.setText("")
        // The real sleep lets both worker loads finish before settle runs their posted results; if
        // the "ro" result won, only rojo would show.
        Thread.sleep(300)
        settle { shown(scroll) == listOf("azul", "nuevo", "rojo") }
    }

    @Test
    fun tagLinkWithNoNoteLeaves() {
        val link = Robolectric.buildActivity(tagLink::class.java).setup().get()
        // Launched with no "id" extra, tagLink finishes itself at once.
        assertTrue(link.isFinishing)
    }

    @Test
    fun tagRulesUpsertAndOneLinkPerPair() {
        onWorker {
            // addTag inserts a new id and renames a known one.
            assertEquals(4, dao().getTagIndex()[0].id)
            dao().addTag(tb_tags(4, "nuevo", story))
            dao().addTag(tb_tags(4, "renombrado", story))
            assertEquals(listOf(tb_tags(4, "renombrado", story)), dao().getTagByID(4))
            // The three are rojo, azul and the renamed tag: the second addTag replaced the row,
            // and ajeno belongs to the other story.
            assertEquals(3, dao().getTags(story).size)
            // A link is made once, however often it is added.
            dao().addNota(tb_nota(1, "n", "", 1, 1, story))
            dao().addRel(rel_tags_nota(1, 4))
            dao().addRel(rel_tags_nota(1, 4))
            assertEquals(1, dao().getRels().size)
        }
    }
}
