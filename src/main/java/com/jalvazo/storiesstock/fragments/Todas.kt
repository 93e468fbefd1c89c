/*
 * Lists the tags of the story held in prefs.curHisto as editable rows, filters them by the search
 * field, and lets the user rename, delete or add a tag. Every database query runs on a new worker
 * thread and hands its result to updateUI, which posts the view work to the main thread. Each load
 * takes a number from the loads counter, so when typing, resuming and deleting start loads that
 * overlap, only the newest one rebuilds the scroll container. Row edits are written back through
 * addTag on each text change, and a delete reloads the list once it finishes.
 */
package com.jalvazo.storiesstock.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.myId
import com.jalvazo.storiesstock.SQLBD.tb_tags
import com.jalvazo.storiesstock.prefs
import java.util.concurrent.atomic.AtomicInteger

class Todas : Fragment() {

    /**
     * Set in onCreateView; as a lateinit property, reading it before the view is created throws.
     */
    lateinit var search: TextInputEditText
    /**
     * Holds one inflated note_history row per tag; updateUI clears and refills it, while newvo
     * only appends.
     */
    private lateinit var scroll : LinearLayout
    /**
     * Counts the loads asked for; only the latest one fills the list.
     */
    private val loads = AtomicInteger()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_todas, container, false)

        search = view.findViewById(R.id.search)
        scroll = view.findViewById(R.id.scroll)

        // First load; onResume starts another one right after, and the counter lets only the later
        // of the two fill the list.
        readFromDB()

        // The watcher is attached from a task posted to the main thread, so it is registered only
        // after onCreateView has returned; if activity is null when this thread runs, no watcher
        // is attached at all.
        val thread = Thread{
            activity?.runOnUiThread{

                search.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence, start: Int,
                        count: Int, after: Int,
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence, start: Int,
                        before: Int, count: Int,
                    ) {
                        // Every keystroke starts a new load: any non-empty text filters, so typing
                        // "ab" runs searchFromDB("ab"), and clearing the field brings back the
                        // full list.
                        if ("${search.text}" != ""){
                            searchFromDB("${search.text}")
                        }else{
                            readFromDB()
                        }
                    }

                    override fun afterTextChanged(s: Editable) {
                    }
                })

            }
        }
        thread.start()

        return view
    }

    fun readFromDB(){
        // Taken before the thread starts, so the number follows the order of calls, not the order
        // in which the threads finish.
        val load = loads.incrementAndGet()
        Thread {
            //Look for tags
            // A fragment that is detached meanwhile has no context and nothing to show.
            val db = AppDatabase.getAppDataBase(context ?: return@Thread)
            val dao = db?.DataDao()
            // prefs.curHisto is read at each load, so the list follows whichever story is current
            // when the thread runs.
            val list: List<tb_tags>? = dao?.getTags(prefs.curHisto)

            updateUI(list, load)
        }.start()

    }

    fun searchFromDB(string: String){
        val load = loads.incrementAndGet()
        Thread {
            //Look for tags
            val db = AppDatabase.getAppDataBase(context ?: return@Thread)
            val dao = db?.DataDao()
            // The text is wrapped in percent signs, so "ab" becomes "%ab%", before it goes to the
            // filtered getTags overload.
            val list: List<tb_tags>? = dao?.getTags(prefs.curHisto, "%${string}%")
            updateUI(list, load)
        }.start()

    }

    /**
     * Called from worker threads. Only the view work is posted to the main thread. A null list,
     * or one whose load a later one replaced, leaves the rows already on screen untouched, and so
     * does a fragment that is detached.
     */
    private fun updateUI(list: List<tb_tags>?, load: Int) {
        // Taken on the worker thread; the iterator is also built here and then walked later on the
        // main thread.
        val host = activity ?: return
        val inflater = LayoutInflater.from(host)
        val iter = list?.listIterator()

        host.runOnUiThread {
            //Code to run on main thread
            if (iter != null && load == loads.get()) {
                // Kept for the row write-backs below, which run long after this task has finished.
                val db = AppDatabase.getAppDataBase(host)
                // Clearing happens only for an accepted load, so a row added by newvo stays until
                // the next accepted load replaces everything.
                scroll.removeAllViews()
                while (iter.hasNext()) {

                    val item = iter.next()
                    val nuevo = inflater.inflate(R.layout.note_history, scroll, false)
                    nuevo.isClickable = true
                    nuevo.findViewById<TextView>(R.id.textView3).text = item.tag
                    nuevo.findViewById<TextView>(R.id.textView3).isVisible = true
                    nuevo.findViewById<TextView>(R.id.textView).isVisible = false
                    nuevo.findViewById<TextView>(R.id.textView2).isVisible = false
                    // Filled before the watcher below is attached, so setting the initial text
                    // does not trigger a write.
                    nuevo.findViewById<TextInputEditText>(R.id.nombre).setText(item.tag)

                    
                    nuevo.findViewById<TextInputEditText>(R.id.nombre).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?, start: Int,
                            count: Int, after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?, start: Int,
                            before: Int, count: Int,
                        ) {
                            // item is changed in place, so a later delete of this row uses the
                            // edited tag; each keystroke starts its own thread that passes the
                            // whole row to addTag.
                            item.tag = "${nuevo.findViewById<TextInputEditText>(R.id.nombre).text}"
                            Thread{
                                db?.DataDao()?.addTag(item)
                            }.start()

                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    })
                    // Leaving the editor switches back to the plain label and copies the edited
                    // text into it, so the row shows the new name without a reload.
                    nuevo.findViewById<TextInputEditText>(R.id.nombre)
                        .setOnFocusChangeListener { _, b ->
                            if (!b) {
                                //Si se pierde el focus
                                nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = false
                                nuevo.findViewById<TextView>(R.id.textView3).text = "${nuevo.findViewById<TextInputEditText>(R.id.nombre).text}"
                                nuevo.findViewById<TextView>(R.id.textView3).isVisible = true
                            }
                        }
                    // The edit icon and a click on the row itself do the same thing: hide the
                    // label, show the editor, focus it and ask for the soft keyboard.
                    nuevo.findViewById<ImageView>(R.id.imageView).setOnClickListener{
                        nuevo.findViewById<TextView>(R.id.textView3).isVisible = false
                        nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = true
                        nuevo.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .showSoftInput(nuevo.findViewById(R.id.nombre), InputMethodManager.SHOW_IMPLICIT)

                    }
                    // Delete asks for confirmation first; Cancel does nothing, while OK deletes
                    // this row's item and reloads the list.
                    nuevo.findViewById<ImageView>(R.id.imageView3).setOnClickListener{
                        val alertBuilder = MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.notify_alert))
                            .setMessage(getString(R.string.notify_borrar))
                            .setNegativeButton(getString(R.string.notify_cancel), null)
                        alertBuilder.setPositiveButton("OK") { _, _ ->
                            // Delete selected tag from database
                            deletear(item)
                        }
                        alertBuilder.show()
                    }
                    nuevo.setOnClickListener{
                        nuevo.findViewById<TextView>(R.id.textView3).isVisible = false
                        nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = true
                        nuevo.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .showSoftInput(nuevo.findViewById(R.id.nombre), InputMethodManager.SHOW_IMPLICIT)

                    }

                    scroll.addView(nuevo)

                }
            }


        }
    }


    /**
     * Appends one empty tag row for the current story, with the editor already open and focused.
     * Nothing is written here; the row reaches addTag only when its text first changes.
     */
    fun newvo(){
        Thread{
            // This id 0 is kept when getTagIndex returns an empty list.
            var newItem = tb_tags(0, "",
                prefs.curHisto)
            val host = activity ?: return@Thread
            val db = AppDatabase.getAppDataBase(host)
            val listita: List<myId>? = db?.DataDao()?.getTagIndex()
            val iter = listita?.listIterator()
            if (iter != null) {
                // Each pass replaces newItem, so the row gets the id of the last element: for ids
                // [3, 7] it ends with 7.
                while (iter.hasNext()) {
                    val id = iter.next()
                    newItem = tb_tags(
                        idTags = id.id,
                        tag = "",
                        idHistoria = prefs.curHisto
                    )
                }

            // This post sits inside the null check, so when getTagIndex returns null no row is
            // added at all.
            host.runOnUiThread {
                val inflater = LayoutInflater.from(host)
                val nuevo = inflater.inflate(R.layout.note_history, scroll, false)
                nuevo.isClickable = true
                nuevo.findViewById<TextView>(R.id.textView3).text = newItem.tag
                nuevo.findViewById<TextView>(R.id.textView3).isVisible = true
                nuevo.findViewById<TextView>(R.id.textView).isVisible = false
                nuevo.findViewById<TextView>(R.id.textView2).isVisible = false
                // Unlike rows built by updateUI, the editor is shown at once, since a new tag
                // starts with empty text.
                nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = true
                nuevo.findViewById<TextInputEditText>(R.id.nombre).setText(newItem.tag)

                nuevo.findViewById<TextInputEditText>(R.id.nombre)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?, start: Int,
                            count: Int, after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?, start: Int,
                            before: Int, count: Int,
                        ) {

                            // newItem is not reassigned after the loop, so these writes and the
                            // delete below all act on the same object with the same id.
                            newItem.tag = "${nuevo.findViewById<TextInputEditText>(R.id.nombre).text}"
                            Thread {
                                db?.DataDao()?.addTag(newItem)
                            }.start()

                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
                nuevo.findViewById<TextInputEditText>(R.id.nombre)
                    .setOnFocusChangeListener { _, b ->
                        if (!b) {
                            //Si se pierde el focus
                            nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = false
                            nuevo.findViewById<TextView>(R.id.textView3).text =
                                "${nuevo.findViewById<TextInputEditText>(R.id.nombre).text}"
                            nuevo.findViewById<TextView>(R.id.textView3).isVisible = true
                        }
                    }
                nuevo.findViewById<ImageView>(R.id.imageView).setOnClickListener {
                    nuevo.findViewById<TextView>(R.id.textView3).isVisible = false
                    nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = true
                    nuevo.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(
                            nuevo.findViewById(R.id.nombre),
                            InputMethodManager.SHOW_IMPLICIT
                        )

                }
                nuevo.findViewById<ImageView>(R.id.imageView3).setOnClickListener {
                    val alertBuilder = MaterialAlertDialogBuilder(requireContext())
                        .setTitle(getString(R.string.notify_alert))
                        .setMessage(getString(R.string.notify_borrar))
                        .setNegativeButton(getString(R.string.notify_cancel), null)
                    alertBuilder.setPositiveButton("OK") { _, _ ->
                        // Delete selected tag from database
                        deletear(newItem)
                    }
                    alertBuilder.show()
                }
                nuevo.setOnClickListener {
                    nuevo.findViewById<TextView>(R.id.textView3).isVisible = false
                    nuevo.findViewById<TextInputLayout>(R.id.nomContainer).isVisible = true
                    nuevo.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(
                            nuevo.findViewById(R.id.nombre),
                            InputMethodManager.SHOW_IMPLICIT
                        )

                }

                scroll.addView(nuevo)

                // Focus and keyboard are requested only after addView, once the row is part of the
                // hierarchy.
                nuevo.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                (host.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(nuevo.findViewById(R.id.nombre), InputMethodManager.SHOW_IMPLICIT)

            }
            }
        }.start()
    }

    /**
     * Deletes on a worker thread, then reloads through readFromDB, which takes a new load number
     * and starts its own thread.
     */
    private fun deletear(fly: tb_tags){
        // Taken here, so that the delete still happens when the fragment is left meanwhile.
        val db = AppDatabase.getAppDataBase(requireContext())
        Thread {
            val dao = db?.DataDao()
            dao?.delateTag(fly)
            // Runs off the main thread; if the fragment has lost its context by then, readFromDB's
            // thread returns early and the rows on screen stay as they were.
            readFromDB()
        }.start()
    }

    override fun onResume() {
        // Reloads before super.onResume, so every return to this fragment rereads the tags; any
        // text left in the search field stays, but the full, unfiltered list is shown.
        readFromDB()
        super.onResume()
    }
}
