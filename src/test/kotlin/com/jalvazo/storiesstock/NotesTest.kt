/*
 * Robolectric tests of the note sections opened from MainActivity and of the editNota screen.
 * Before each test, freshStart runs and twoStories supplies two story ids. Notes go to the first
 * story by default, and the second story shows that other stories' notes stay out of the lists.
 * Data is written straight through dao() inside onWorker, the screens are driven through their
 * views, and settle conditions check either the rows on screen or the rows stored. The helpers
 * read a section's RecyclerView by row text, open a section through MainActivity, and open
 * editNota for a note id. The last test checks the DAO queries with no screen at all.
 */
package com.jalvazo.storiesstock

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.jalvazo.storiesstock.SQLBD.rel_tags_nota
import com.jalvazo.storiesstock.SQLBD.tb_images
import com.jalvazo.storiesstock.SQLBD.tb_nota
import com.jalvazo.storiesstock.SQLBD.tb_tags
import com.jalvazo.storiesstock.action.editNota
import com.jalvazo.storiesstock.fragments.Otras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

/** The notes of each section, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class NotesTest {
    /**
     * Ids from twoStories: story holds the notes under test, and other holds notes that must not
     * appear.
     */
    private var story = 0
    private var other = 0

    @Before
    fun setUp() {
        freshStart()
        twoStories().let { story = it.first; other = it.second }
    }

    /**
     * The tb_nota arguments are id, name, text, kind, weight and story. Weight defaults to 0, and
     * the first test shows that the section's first load replaces those zeros.
     */
    private fun note(id: Int, name: String, text: String, tipo: Int, weight: Int = 0, histo: Int = story) =
        onWorker { dao().addNota(tb_nota(id, name, text, tipo, weight, histo)) }

    private fun list(fragment: Otras): RecyclerView = fragment.requireView().findViewById(R.id.scroll)

    /** The names shown in the section's list, in order. */
    private fun names(fragment: Otras): List<String> {
        val list = list(fragment)
        // Reads only the children the RecyclerView currently holds, in layout order, so it
        // reflects what is shown rather than the adapter's data.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textView).text.toString() }
    }

    private fun rowOf(fragment: Otras, name: String): View {
        val list = list(fragment)
        // first throws when no shown row has that name, which fails the test.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textView).text == name }
    }

    private fun openSection(id: Int): Pair<ActivityController<MainActivity>, Otras> {
        val main = launchMain()
        // The cast fails the test if the opened section is not an Otras.
        val fragment = main.get().section(id) as Otras
        return main to fragment
    }

    private fun editNota(id: Int): ActivityController<editNota> {
        val intent = Intent(RuntimeEnvironment.getApplication(), editNota::class.java).putExtra("id", id)
        val edit = Robolectric.buildActivity(editNota::class.java, intent).setup()
        // Waits for bandera to reach 1 before returning; every test that types into editNota waits
        // for the same condition first.
        settle { edit.get().bandera == 1 }
        return edit
    }

    @Test
    fun eachSectionListsItsKindInWeightOrderAndTheFirstLoadNumbersWeights() {
        note(1, "p1", "", 1)
        note(2, "l1", "", 2)
        note(3, "p2", "", 1)
        // Note x is kind 1 but in the other story, so no list here shows it.
        note(4, "x", "", 1, histo = other)
        val (main, personajes) = openSection(R.id.nav_personajes)
        settle { names(personajes) == listOf("p1", "p2") }
        // Notes 1 and 3 started at weight 0 and, after the first load, hold 1 and 3.
        assertEquals(listOf(1, 3), onWorker { dao().getnotas(story, 1) }.map { it.weight })

        val lugares = main.get().section(R.id.nav_lugares) as Otras
        settle { names(lugares) == listOf("l1") }
        // nav_notas lists every kind, interleaved by weight: p1, l1, p2.
        val todas = main.get().section(R.id.nav_notas) as Otras
        settle { names(todas) == listOf("p1", "l1", "p2") }
        // Weights, not ids, give the order.
        onWorker { dao().swapNotas(1, 3) }
        // Reopening reloads from the database, and after weights 1 and 3 are exchanged p2 comes
        // first.
        val again = main.get().section(R.id.nav_personajes) as Otras
        settle { names(again) == listOf("p2", "p1") }
    }

    @Test
    fun searchKeepsTheNotesWhoseNameOrTextHoldsIt() {
        note(1, "Ana", "vive en el bosque", 1, 1)
        note(2, "Bruno", "marinero", 1, 2)
        val (_, fragment) = openSection(R.id.nav_personajes)
        settle { names(fragment).size == 2 }
        // Matching ignores case: "bosq" hits Ana's text, "brun" hits Bruno's name, and the empty
        // search brings back both.
        fragment.search.setText("bosq")
        settle { names(fragment) == listOf("Ana") }
        fragment.search.setText("brun")
        settle { names(fragment) == listOf("Bruno") }
        fragment.search.setText("")
        settle { names(fragment) == listOf("Ana", "Bruno") }
    }

    @Test
    fun checkedTagChipsKeepTheNotesCarryingEveryCheckedTag() {
        note(1, "a", "", 1, 1)
        note(2, "b", "", 1, 2)
        note(3, "c", "", 1, 3)
        onWorker {
            dao().addTag(tb_tags(1, "rojo", story))
            dao().addTag(tb_tags(2, "azul", story))
            // The first argument is the tag and the second the note, so a carries rojo and azul, b
            // only rojo, and c none.
            dao().addRel(rel_tags_nota(1, 1))
            dao().addRel(rel_tags_nota(1, 2))
            dao().addRel(rel_tags_nota(2, 1))
        }
        val (_, fragment) = openSection(R.id.nav_personajes)
        settle { names(fragment).size == 3 }
        val filters = fragment.requireView().findViewById<ChipGroup>(R.id.filters)
        // Tapping the filter icon shows the chip group with one chip for each of the story's two
        // tags.
        fragment.requireView().findViewById<ImageView>(R.id.imageView).performClick()
        settle { filters.visibility == View.VISIBLE && filters.childCount == 2 }
        fun chip(text: String) = (0 until filters.childCount).map { filters.getChildAt(it) as Chip }.first { it.text == text }

        chip("rojo").isChecked = true
        settle { names(fragment) == listOf("a", "b") }
        chip("azul").isChecked = true
        settle { names(fragment) == listOf("a") }
        // Checked tags combine with AND. With only azul checked, a stays alone because only a
        // carries azul. Unchecking both tags shows all three notes again.
        chip("rojo").isChecked = false
        settle { names(fragment) == listOf("a") }
        chip("azul").isChecked = false
        settle { names(fragment) == listOf("a", "b", "c") }
    }

    @Test
    fun draggingByTheHandleSwapsTheWeightsAndTheOrderStays() {
        note(1, "primero", "", 3, 1)
        note(2, "segundo", "", 3, 2)
        val (main, fragment) = openSection(R.id.nav_eventos)
        settle { names(fragment) == listOf("primero", "segundo") }
        val list = list(fragment)
        val handle = list.getChildAt(0).findViewById<ImageView>(R.id.imageView0)
        assertEquals(View.VISIBLE, handle.visibility)
        // The drag as ItemTouchHelper reports it: the first row moved onto the second.
        val callback = Otras::class.java.getDeclaredField("simpleCallback").apply { isAccessible = true }
            .get(fragment) as ItemTouchHelper.SimpleCallback
        // onMove reports the drag as accepted and exchanges the stored weights 1 and 2, which the
        // DAO order then shows.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!))
        settle { onWorker { dao().getnotas(story, 3) }.map { it.nombre } == listOf("segundo", "primero") }
        // Rows bound again follow the drag.
        list.adapter!!.notifyDataSetChanged()
        settle { names(fragment) == listOf("segundo", "primero") }
        // However often the list loads, one helper drags it.
        fragment.search.setText("seg")
        settle { names(fragment) == listOf("segundo") }
        fragment.search.setText("")
        settle { names(fragment).size == 2 }
        // Two searches reloaded the list, yet one decoration remains, so only one ItemTouchHelper
        // is attached to the list.
        assertEquals(1, list.itemDecorationCount)

        // Switching to magia and back builds a fresh eventos fragment, which still lists segundo
        // first because the swap was stored.
        val reloaded = main.get().section(R.id.nav_magia).let { main.get().section(R.id.nav_eventos) } as Otras
        settle { names(reloaded) == listOf("segundo", "primero") }
        // The all-notes section has no handle.
        val todas = main.get().section(R.id.nav_notas) as Otras
        settle { list(todas).childCount == 2 }
        // The row's drag handle, imageView0, is GONE in the mixed-kind list.
        assertEquals(View.GONE, list(todas).getChildAt(0).findViewById<ImageView>(R.id.imageView0).visibility)
    }

    @Test
    fun fabCreatesANoteOfTheSectionKind() {
        val (main, _) = openSection(R.id.nav_magia)
        main.get().findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(editNota::class.java.name, intent.component?.className)
        // nav_magia maps to kind 4 in MainActivity's kinds table.
        assertEquals(4, intent.getIntExtra("tipo", -1))
        val edit = Robolectric.buildActivity(editNota::class.java, intent).setup()
        val tagButton = edit.get().findViewById<View>(R.id.fab)
        // The tag button starts disabled and becomes enabled once a typed name has been stored
        // under nextId.
        assertFalse(tagButton.isEnabled)
        settle { edit.get().bandera == 1 }
        // The id the new note is expected to take is read from getNotasIndex()'s first row.
        val nextId = onWorker { dao().getNotasIndex()[0].id }
        edit.get().findViewById<TextInputEditText>(R.id.nombre).setText("Hechizo")
        settle { tagButton.isEnabled }
        val saved = onWorker { dao().getnotaByID(nextId) }.single()
        // The stored note has the typed name, kind 4 from the extra, and the current story.
        assertEquals(listOf("Hechizo", "4", "$story"), listOf(saved.nombre, "${saved.tipo}", "${saved.idHistoria}"))
        // Turned, the screen goes on with the same note.
        edit.recreate()
        val again = edit.get()
        settle { again.bandera == 1 }
        again.findViewById<TextInputEditText>(R.id.nombre).setText("Hechizo mayor")
        settle { onWorker { dao().getnotaByID(nextId) }[0].nombre == "Hechizo mayor" }
        // The story still has one note, so after recreate the rename updated the same note rather
        // than adding another.
        assertEquals(1, onWorker { dao().getnotas(story) }.size)
    }

    @Test
    fun tappingARowOpensTheNoteAndEditsAreSaved() {
        note(1, "Ana", "vive en el bosque", 1, 1)
        val (main, fragment) = openSection(R.id.nav_personajes)
        settle { names(fragment) == listOf("Ana") }
        rowOf(fragment, "Ana").performClick()
        // Tapping the row and tapping its imageView both start editNota with the note's id.
        assertEquals(1, shadowOf(main.get()).nextStartedActivity.getIntExtra("id", 0))
        rowOf(fragment, "Ana").findViewById<ImageView>(R.id.imageView).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(1, intent.getIntExtra("id", 0))

        val edit = Robolectric.buildActivity(editNota::class.java, intent).setup()
        val descrip = edit.get().findViewById<TextInputEditText>(R.id.descrip)
        settle { descrip.text.toString() == "vive en el bosque" }
        assertEquals("Ana", edit.get().findViewById<TextInputEditText>(R.id.nombre).text.toString())
        settle { edit.get().bandera == 1 }
        descrip.setText("vive junto al río")
        // The new text is stored without any explicit save action.
        settle { onWorker { dao().getnotaByID(1) }[0].nota == "vive junto al río" }
    }

    @Test
    fun deletingANoteTakesItsImagesRowsAndFiles() {
        note(1, "Ana", "", 1, 1)
        note(2, "Bea", "", 1, 2)
        // Pictures live in a folder named after the story id, inside the app's external Pictures
        // directory.
        val dir = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$story")
        dir.mkdirs()
        val picture = File(dir, "IMG1.jpg").apply { writeText("x") }
        onWorker { dao().addImg(tb_images(0, picture.name, 1)) }
        val (_, fragment) = openSection(R.id.nav_personajes)
        settle { names(fragment) == listOf("Ana", "Bea") }
        // Tapping imageView3 and confirming removes Ana's row, her image rows and the picture
        // file, and leaves Bea.
        rowOf(fragment, "Ana").findViewById<ImageView>(R.id.imageView3).performClick()
        confirm()
        settle { names(fragment) == listOf("Bea") }
        assertTrue(onWorker { dao().getImageByNote(1) }.isEmpty())
        assertFalse(picture.exists())

        // editNota's borrar does the same.
        val edit = editNota(2)
        // Deleting from the editor's menu removes the note the same way and finishes the editor.
        shadowOf(edit.get()).clickMenuItem(R.id.borrar)
        confirm()
        settle { onWorker { dao().getnotaByID(2) }.isEmpty() }
        assertTrue(edit.get().isFinishing)
    }

    @Test
    fun imagesArePickedFromTheGalleryShownOpenedAndDeleted() {
        note(1, "Ana", "", 1, 1)
        val edit = editNota(1)
        val activity = edit.get()
        // Camera is not supported.
        activity.findViewById<View>(R.id.addImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button leads to the not_supported toast, and the positive button below
        // starts a gallery pick.
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.addImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val picked = Uri.parse("content://media/external/images/media/42")
        // The picked Uri is backed by three bytes, and the pick is answered with RESULT_OK and
        // that Uri.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        val train = activity.findViewById<LinearLayout>(R.id.imageTrainList)
        settle { train.childCount == 1 }
        val image = onWorker { dao().getImageByNote(1) }.single()
        // The copy is stored in the story's folder under an IMG…jpg name, holding exactly the
        // picked bytes.
        val file = File(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$story"), image.nombre!!)
        assertTrue(image.nombre!!.matches(Regex("IMG.*\\.jpg")))
        assertEquals(listOf<Byte>(1, 2, 3), file.readBytes().toList())

        // Tapping the thumbnail opens the panel; cancel and back close it.
        val panel = activity.findViewById<View>(R.id.imagePanel)
        train.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        activity.findViewById<Button>(R.id.buttonCancel).performClick()
        assertEquals(View.GONE, panel.visibility)
        train.getChildAt(0).performClick()
        // Back closes the open panel instead of finishing the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(activity.isFinishing)

        // The thumbnail is on the note's row too.
        val (_, fragment) = openSection(R.id.nav_personajes)
        settle { names(fragment) == listOf("Ana") }
        assertEquals(1, rowOf(fragment, "Ana").findViewById<LinearLayout>(R.id.imageTrain).childCount)
        // Bound again, the row keeps just its own thumbnail.
        list(fragment).adapter!!.notifyDataSetChanged()
        pause()
        // Still one child, so rebinding the row does not add its thumbnail twice.
        assertEquals(1, rowOf(fragment, "Ana").findViewById<LinearLayout>(R.id.imageTrain).childCount)

        train.getChildAt(0).performClick()
        // Erasing from the panel and confirming removes the image row and its file, hides the
        // panel, and empties the thumbnail strip.
        activity.findViewById<Button>(R.id.buttonErrase).performClick()
        confirm()
        settle { onWorker { dao().getImageByNote(1) }.isEmpty() }
        assertFalse(file.exists())
        assertEquals(View.GONE, panel.visibility)
        settle { train.childCount == 0 }
    }

    @Test
    fun noteRulesTagFilterWeightSwapAndSearchPatterns() {
        onWorker {
            dao().addNota(tb_nota(1, "Ana", "bosque", 1, 10, story))
            dao().addNota(tb_nota(2, "Bruno", "mar", 2, 20, story))
            dao().addTag(tb_tags(1, "t1", story))
            dao().addTag(tb_tags(2, "t2", story))
            dao().addRel(rel_tags_nota(1, 1))
            dao().addRel(rel_tags_nota(1, 2))
            dao().addRel(rel_tags_nota(2, 1))
            // AND filter: every tag must be carried; a kind narrows it.
            assertEquals(listOf(1, 2), dao().getNotesByTags(listOf(1), story).map { it.idNota })
            assertEquals(listOf(1), dao().getNotesByTags(listOf(1, 2), story).map { it.idNota })
            assertEquals(listOf(2), dao().getNotesByTags(listOf(1), story, 2).map { it.idNota })
            assertTrue(dao().getNotesByTags(listOf(1), other).isEmpty())
            // The swap exchanges the weights.
            dao().swapNotas(1, 2)
            assertEquals(listOf(20, 10), listOf(dao().getnotaByID(1)[0].weight, dao().getnotaByID(2)[0].weight))
            // Search patterns match name or text, any case, within the story and kind.
            assertEquals(listOf(1), dao().getnotas(story, "%BOSQ%").map { it.idNota })
            assertEquals(listOf(2), dao().getnotas(story, 2, "%bru%").map { it.idNota })
            assertTrue(dao().getnotas(story, 1, "%bru%").isEmpty())
        }
    }
}
