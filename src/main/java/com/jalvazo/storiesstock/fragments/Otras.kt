/*
 * Shows the notes of the current history (prefs.curHisto) as a list, either all of them or only
 * those of one type, and narrows the list by a search text or by checked tag chips. Every load
 * (readFromDB, searchFromDB, activateTags) takes a ticket from loads, queries the database on a
 * worker thread and hands the rows to updateUI. updateUI builds square thumbnails of each note's
 * images on that worker, then installs a new CustomAdapter on the UI thread, but only if no later
 * load has begun. myTags holds the checked tag ids, which drawFilters restores when it redraws the
 * chips and which activateTags queries by. For a single type, rows can be dragged by their handle,
 * and each move swaps the two notes in the database and in the adapter's lists.
 */
package com.jalvazo.storiesstock.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.tb_nota
import com.jalvazo.storiesstock.SQLBD.tb_tags
import com.jalvazo.storiesstock.action.editNota
import com.jalvazo.storiesstock.prefs

import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

import kotlin.concurrent.thread

class Otras : Fragment {

    /**
     * The framework uses this constructor when it recreates the fragment, and tipo is then read
     * back from the arguments, or is -2 when none were set.
     */
    constructor()
    constructor(tipo : Int): this() {
        // Kept in the arguments, which a fragment recreated through the no-argument constructor
        // gets back.
        arguments = Bundle().apply { putInt("tipo", tipo) }
    }

    /**
     * A value of -2 marks a fragment made with no tipo, and onCreateView then loads nothing. A
     * value of -1 lists every type without reordering; any other value filters by that type and
     * enables drag-to-reorder.
     */
    private val tipo get() = arguments?.getInt("tipo", -2) ?: -2
    /**
     * Set in onCreateView. updateUI gives it a new adapter for each load that is accepted.
     */
    private lateinit var scroll: RecyclerView
    private lateinit var progressBar: ProgressBar
    lateinit var search: TextInputEditText
    private lateinit var imageView: ImageView
    private lateinit var filters: ChipGroup
    /**
     * Ids of the checked tag chips, null until a chip changes. An empty list makes activateTags
     * fall back to the full list.
     */
    private var myTags: List<Int>? = null
    private var activeTuto: Boolean = false
    private var mydata: List<tb_nota>? = null
    /**
     * Thumbnail edge in pixels. updateUI sets it before it builds any adapter that reads it.
     */
    private var imagesSize = 0
    /**
     * Counts the loads asked for; only the latest one fills the list.
     */
    private val loads = AtomicInteger()

    /**
     * Null until a list of one type is shown. Each new list replaces it.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Rows can be dragged up and down only. A swipe-direction value of 0 turns swiping off.
     */
    private val simpleCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {

                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // The database swap uses the note ids that onBindViewHolder stored as text in each
                // drag handle's contentDescription, not adapter positions.
                dbSwap((viewHolder.itemView.findViewById<ImageView>(R.id.imageView0).contentDescription as String).toInt(),
                    (target.itemView.findViewById<ImageView>(R.id.imageView0).contentDescription as String).toInt())

                // The adapter's lists follow the move, so rows bound later match it.
                val adapter = recyclerView.adapter as CustomAdapter
                Collections.swap(adapter.dataSet, fromPosition, toPosition)
                Collections.swap(adapter.imageset, fromPosition, toPosition)
                adapter.notifyItemMoved(fromPosition, toPosition)
                // Returning false when both positions are equal tells ItemTouchHelper that nothing
                // moved.
                return fromPosition != toPosition
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                TODO("Not yet implemented")
            }
        }


    /**
     * With tipo -2 the views are found, but no load, chips or listeners are set up, so the list
     * stays empty.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_otras, container, false)
        search = view.findViewById(R.id.search)
        imageView = view.findViewById(R.id.imageView)
        filters = view.findViewById(R.id.filters)
        scroll = view.findViewById(R.id.scroll)
        progressBar = view.findViewById(R.id.progressBar)

        if(tipo != -2) {
            readFromDB()
            drawFilters()
            // The listeners are set from a thread that only posts back to the UI thread, so they
            // are attached after onCreateView has returned. If the fragment is detached by then,
            // activity is null and they are skipped.
            Thread {
                activity?.runOnUiThread {

                    search.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Each keystroke starts a new load. A non-empty text is searched
                            // wrapped as %text%. Clearing the text returns to the full list, not
                            // to the tag filter.
                            if (search.text.toString() != "") {
                                searchFromDB(search.text.toString())
                            } else {
                                readFromDB()

                            }
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })

                    // The filter icon toggles the chip row between visible and gone.
                    imageView.setOnClickListener {
                        if (filters.visibility == View.GONE) {
                            filters.visibility = View.VISIBLE
                        } else {
                            filters.visibility = View.GONE
                        }
                    }
                }
            }.start()
        }
        return view
    }

    /**
     * Queries the tags on a worker: all tags of the history for tipo -1, otherwise those of the
     * type. It then rebuilds the chips on the UI thread. When the query returns no tags, the old
     * chips are left untouched.
     */
    private fun drawFilters(){
        Thread {
            var myIterator: Iterator<tb_tags>? = null
            // A fragment that is detached meanwhile has no context and nothing to show.
            val host = activity ?: return@Thread
            val db = AppDatabase.getAppDataBase(context = host)
            val listTags = if(tipo == -1)
                 db?.DataDao()?.getTags(prefs.curHisto)
            else
                 db?.DataDao()?.getTagsByType(prefs.curHisto, tipo)
            myIterator = listTags?.listIterator()
            host.runOnUiThread {
                if (myIterator != null) {
                    if (myIterator!!.hasNext()) {
                        filters.removeAllViews()
                        // ids[k] is the tag id of the k-th chip, because the chips are added in
                        // the same order after the old ones are removed. For example, tags 7, 9
                        // and 12 with the second and third checked give myTags [9, 12].
                        val ids = ArrayList<Int>()
                                    while (myIterator!!.hasNext()) {
                                        val tagito = myIterator!!.next()
                                        val chip = Chip(host)
                                        chip.isCheckable = true
                                        chip.text = tagito.tag
                                        ids.add(tagito.idTags)
                                        // Restores the checks from the previous myTags after a
                                        // redraw. This happens before the listener is set, so
                                        // restoring a check does not start a load.
                                        if(myTags?.contains(tagito.idTags) == true)
                                            chip.isChecked = true
                                        chip.setOnCheckedChangeListener { chi, che ->
                                            val newTags = ArrayList<Int>()
                                            for (child in 0 until filters.childCount) {
                                                if ((filters.getChildAt(child) as Chip).isChecked)
                                                    newTags.add(ids[child])

                                            }
                                            myTags = newTags
                                            activateTags()
                                        }
                                        filters.addView(chip)
                        }
                    }
                }
            }
        }.start()
    }


    /**
     * Reads myTags once into checks, so the query uses that snapshot. With no tag checked it
     * reloads the full list. Otherwise it asks for the notes with those tags, limited to the type
     * unless tipo is -1. Without a context nothing is loaded.
     */
    fun activateTags(){

        val checks = myTags
        val db = AppDatabase.getAppDataBase(context = context ?: return)

        if(checks?.isNotEmpty() == true){
            // The ticket is taken before the worker starts, so a later call always holds a higher
            // number than this one.
            val load = loads.incrementAndGet()
            Thread {
                val listNotes = if(tipo == -1) db?.DataDao()?.getNotesByTags(checks, prefs.curHisto) else db?.DataDao()?.getNotesByTags(checks, prefs.curHisto, tipo)
                updateUI(listNotes, load)
            }.start()
        }else{
            readFromDB()
        }

    }

    /**
     * The ticket is taken on the calling thread. The order of keystrokes therefore decides which
     * result is shown, not the order in which the queries finish.
     */
    fun searchFromDB(string: String){
        val load = loads.incrementAndGet()
        Thread {

            // A fragment without a context drops this load, but its ticket still counts, so an
            // earlier load that finishes later is not shown either.
            val db = AppDatabase.getAppDataBase(context = context ?: return@Thread)
            val mylist =
                if(tipo == -1)
                    db?.DataDao()?.getnotas(prefs.curHisto, "%$string%")
                else
                    db?.DataDao()?.getnotas(prefs.curHisto, tipo, "%$string%")
            updateUI(mylist, load)

        }.start()
    }


    /**
     * Lists every note of the history, or of the type, and fills in weights when they are unset.
     */
    fun readFromDB(){
        val load = loads.incrementAndGet()
        Thread {

            val db = AppDatabase.getAppDataBase(context = context ?: return@Thread)
            val mylist =
                if(tipo == -1) db?.DataDao()?.getnotas(prefs.curHisto) else db?.DataDao()?.getnotas(prefs.curHisto, tipo)
            // Only the first row is checked. Weight 0 there makes every row get weight = idNota,
            // saved one by one; for example, ids 3, 5 and 8 get weights 3, 5 and 8. The progress
            // bar shows while these updates run.
            if(mylist?.isNotEmpty() == true && mylist[0].weight == 0){
                activity?.runOnUiThread {progressBar.visibility = View.VISIBLE}
                mylist.forEach {
                    it.weight = it.idNota
                    db?.DataDao()?.upNota(it)
                }
                activity?.runOnUiThread {progressBar.visibility = View.GONE}
            }
            updateUI(mylist, load)


        }.start()
    }

    /**
     * Runs on the worker that made the query. It reads each note's images and decodes their
     * thumbnails there, and uses the UI thread only to install them. arrayBitmap holds one list
     * per note at that note's index, so CustomAdapter reads a row and its thumbnails by the same
     * position. Null data sets prefs.clean to true and leaves the old list on screen, while an
     * empty list still installs an empty adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateUI(data: List<tb_nota>?, load: Int){
        // Workers call this; a fragment that is detached meanwhile has nothing to show.
        val host = activity ?: return
        mydata = data
        val myIterator = data?.listIterator()
        val arrayBitmap = ArrayList<List<Bitmap>>()
        if (myIterator != null) {
            val db = AppDatabase.getAppDataBase(context = host)
            val mediaDir = getAppSpecificAlbumStorageDir(host, "${prefs.curHisto}")
            // 30 dp rounded to pixels. For example, density 2.0 gives 30 * 2 + 0.5 = 60.5,
            // truncated to 60.
            imagesSize = (30 * host.resources.displayMetrics.density + 0.5f).toInt()
            val size = Size(imagesSize, imagesSize)

            for ((i, p) in myIterator.withIndex()) {
                val imageData = db?.DataDao()?.getImageByNote3(p.idNota)
                val pic = ArrayList<Bitmap>()
                imageData?.forEach {
                    // nombre is the image's file name inside the history's album folder and must
                    // not be null here.
                    val file = File(mediaDir, it.nombre!!)
                    val thumbnail : Bitmap =
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ThumbnailUtils.createImageThumbnail(file, size, null)
                            } else {
                                // The file is named IMG….jpg, not by a media id, so it is read
                                // itself.
                                ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.path), imagesSize, imagesSize)
                            }
                        }catch (e : Exception){
                            BitmapFactory.decodeResource(host.resources, android.R.drawable.ic_delete)
                        }
                    pic.add(thumbnail)
                }
                arrayBitmap.add(i, pic)
            }
        }

        host.runOnUiThread {
            // A list whose load a later one replaced is not shown.
            if (load != loads.get()) return@runOnUiThread
            if(myIterator != null) {
                prefs.clean = false
                scroll.removeAllViews()
                scroll.adapter = CustomAdapter(data, arrayBitmap)
                // Dragging is wired only when one type is listed, which matches the handle that
                // ViewHolder shows.
                if(tipo != -1) {
                    // The helper of the list before lets go, so one drag moves the rows once.
                    itemTouchHelper?.attachToRecyclerView(null)
                    itemTouchHelper = ItemTouchHelper(simpleCallback)
                    itemTouchHelper!!.attachToRecyclerView(scroll)
                }
            }else{
                prefs.clean = true
            }
        }
    }


    /**
     * Binds notes and their thumbnails by position. onMove swaps both lists in step, so dataSet[i]
     * and imageset[i] always describe the same note.
     */
    inner class CustomAdapter(
        val dataSet: List<tb_nota>?, val imageset: List<List<Bitmap>>
    ) :
        RecyclerView.Adapter<CustomAdapter.ViewHolder>() {

        /**
         * Provide a reference to the type of views that you are using
         * (custom ViewHolder).
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.textView)
            val textView2: TextView = view.findViewById(R.id.textView2)
            val imageView: ImageView = view.findViewById(R.id.imageView)
            val imageView3: ImageView = view.findViewById(R.id.imageView3)
            val imageView0: ImageView = view.findViewById(R.id.imageView0)
            val imageTrain : LinearLayout = view.findViewById(R.id.imageTrain)

            init {
                // Show the drag handle only for lists that can be reordered
                if(tipo != -1)
                    imageView0.visibility = View.VISIBLE
            }
        }
        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            // Create a new view, which defines the UI of the list item
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.note_history, viewGroup, false)

            return ViewHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        @SuppressLint("ClickableViewAccessibility", "InflateParams")
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            viewHolder.imageView0.contentDescription = "${dataSet?.get(position)?.idNota}"
            viewHolder.textView.text = dataSet?.get(position)?.nombre
            viewHolder.textView2.text = dataSet?.get(position)?.nota
            // The image and the whole row both open the editor with the note's id. adapterPosition
            // is read at click time, so a row moved by dragging opens the note it now shows.
            viewHolder.imageView.setOnClickListener {
                val intent = Intent(requireContext(), editNota::class.java)
                intent.putExtra("id", dataSet?.get(viewHolder.adapterPosition)?.idNota)
                startActivity(intent)
            }
            viewHolder.imageView3.setOnClickListener{
                val dialog = MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.notify_alert))
                    .setMessage(getString(R.string.notify_borrar))
                    .setNegativeButton(getString(R.string.notify_cancel), null)
                // getOrNull skips the delete when the position is no longer valid, for example
                // NO_POSITION (-1) if the row left the list before OK was tapped.
                dialog.setPositiveButton("OK") { _, _ ->
                    dataSet?.getOrNull(viewHolder.adapterPosition)?.let { it1 -> deletear(it1) }
                }
                dialog.show()
            }

            viewHolder.itemView.setOnClickListener {
                val intent = Intent(requireContext(), editNota::class.java)
                intent.putExtra("id", dataSet?.get(viewHolder.adapterPosition)?.idNota)
                startActivity(intent)
            }

            viewHolder.imageView0.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Any touch on the handle starts a drag at once, without a long press.
                    // Returning false lets the view handle the event as well.
                    itemTouchHelper?.startDrag(viewHolder)
                    return false
                }

            })

            // Thumbnails come from imageset at the same position, already sized to imagesSize
            // pixels square. Those of the note that the row showed before go first.
            viewHolder.imageTrain.removeAllViews()
            imageset[position].forEach {

                val itemLayoutView = layoutInflater.inflate(R.layout.note_image, viewHolder.imageTrain, false)
                itemLayoutView.layoutParams = ViewGroup.LayoutParams(imagesSize, imagesSize)
                itemLayoutView.findViewById<ImageView>(R.id.imageCard).setImageBitmap(it)
                viewHolder.imageTrain.addView(itemLayoutView)

            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = dataSet?.size ?: 0

    }
    /**
     * Deletes each image file of the note from the folder named after the note's idHistoria,
     * ignoring files that fail. It then deletes the note row and reloads, all on one worker.
     */
    private fun deletear(fly : tb_nota){
        // Taken here, so that the delete still happens when the fragment is left meanwhile.
        val context = requireContext()
        Thread {
            val db = AppDatabase.getAppDataBase(context = context)
            val mylist = db?.DataDao()?.getImageByNote(fly.idNota)
            if (mylist != null) {
                try{
                    val mediaDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fly.idHistoria.toString())
                    mylist.forEach {
                        try {
                            File(mediaDir, "${it.nombre}").delete()
                        }catch (e : Exception) {}
                    }
                }catch (e : Exception) {}
            }
            db?.DataDao()?.delateNota(fly)
            // readFromDB starts its own worker and takes a new ticket, so a search or tag filter
            // that was active is replaced by the full list.
            readFromDB()
        }.start()
    }

    /**
     * Runs the note query on the calling thread and reports whether it returned null or no rows.
     * It ignores the search text and the tags.
     */
    fun isEmpty(): Boolean {
        val db = AppDatabase.getAppDataBase(context = requireContext())
        val myArray = if(tipo == -1)
             db?.DataDao()?.getnotas(prefs.curHisto)
        else
             db?.DataDao()?.getnotas(prefs.curHisto, tipo)
        val myIterator = myArray?.listIterator()
        return myIterator == null || !myIterator.hasNext()
    }

    /**
     * Reloads with the current tags, falling back to the full list when none are checked, and
     * redraws the chips.
     */
    override fun onResume() {
        thread { activateTags() }.run()
        drawFilters()
        super.onResume()
    }

    /**
     * The context is taken on the calling thread, which is the UI thread during a drag. The swap
     * itself runs on a worker, and each onMove step starts its own worker.
     */
    private fun dbSwap(from : Int, target : Int){

        val db = AppDatabase.getAppDataBase(context = requireContext())
        Thread {
            db?.DataDao()?.swapNotas(from, target)
        }.start()

    }

    /**
     * Returns the folder named after the history under the app's external Pictures directory,
     * creating it if it does not exist. updateUI reads the note images from this folder.
     */
    private fun getAppSpecificAlbumStorageDir(context: Context, albumName: String): File {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName)
        file.mkdirs()
        return file
    }

}
