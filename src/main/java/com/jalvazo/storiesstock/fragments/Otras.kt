package com.jalvazo.storiesstock.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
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

import kotlin.concurrent.thread

class Otras : Fragment {

    constructor()
    constructor(tipo : Int): this() {
        this.tipo = tipo
    }

    /**
     * A value of -2 marks the no-argument constructor, and onCreateView then loads nothing. A
     * value of -1 lists every type without reordering; any other value filters by that type and
     * enables drag-to-reorder.
     */
    private var tipo = -2
    private lateinit var scroll: RecyclerView
    private lateinit var progressBar: ProgressBar
    lateinit var search: TextInputEditText
    private lateinit var imageView: ImageView
    private lateinit var filters: ChipGroup
    private var myTags: List<Int>? = null
    private var activeTuto: Boolean = false
    private var mydata: List<tb_nota>? = null
    private var imagesSize = 0

    var itemTouchHelper: ItemTouchHelper? = null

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
                // The drag handle's contentDescription holds the note's idNota, set in
                // onBindViewHolder, so both rows are read back as database ids rather than adapter
                // positions. The swap runs on a background thread while the move is shown at once.
                dbSwap((viewHolder.itemView.findViewById<ImageView>(R.id.imageView0).contentDescription as String).toInt(),
                    (target.itemView.findViewById<ImageView>(R.id.imageView0).contentDescription as String).toInt())

                recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)
                // Reports a move only when the two positions differ.
                return fromPosition != toPosition
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                TODO("Not yet implemented")
            }
        }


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

        // Data loading and listeners are set up only when a tipo was supplied through the
        // constructor.
        if(tipo != -2) {
            readFromDB()
            drawFilters()
            Thread {
                // The listeners are attached on the UI thread, which view listeners require.
                requireActivity().runOnUiThread {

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
                            // A non-empty query searches; clearing the field returns to the full
                            // list.
                            if (search.text.toString() != "") {
                                searchFromDB(search.text.toString())
                            } else {
                                readFromDB()

                            }
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })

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

    private fun drawFilters(){
        Thread {
            var myIterator: Iterator<tb_tags>? = null
            val db = AppDatabase.getAppDataBase(context = requireContext())
            val listTags = if(tipo == -1)
                 db?.DataDao()?.getTags(prefs.curHisto)
            else
                 db?.DataDao()?.getTagsByType(prefs.curHisto, tipo)
            myIterator = listTags?.listIterator()
            requireActivity().runOnUiThread {
                if (myIterator != null) {
                    // An empty tag list leaves any chips already shown in place instead of
                    // clearing them.
                    if (myIterator!!.hasNext()) {
                        filters.removeAllViews()
                        val ids = ArrayList<Int>()
                                    while (myIterator!!.hasNext()) {
                                        val tagito = myIterator!!.next()
                                        val chip = Chip(requireContext())
                                        chip.isCheckable = true
                                        chip.text = tagito.tag
                                        ids.add(tagito.idTags)
                                        // Chips rebuilt after a reload keep the selection stored
                                        // in myTags.
                                        if(myTags?.contains(tagito.idTags) == true)
                                            chip.isChecked = true
                                        chip.setOnCheckedChangeListener { chi, che ->
                                            val newTags = ArrayList<Int>()
                                            // Chip child index i matches ids[i] because the chips
                                            // are added in the same order the ids are collected,
                                            // just after removeAllViews.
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


    fun activateTags(){

        val checks = myTags
        val db = AppDatabase.getAppDataBase(context = requireContext())

        // A null or empty selection shows the unfiltered list instead of an empty one.
        if(checks?.isNotEmpty() == true){
            Thread {
                val listNotes = if(tipo == -1) db?.DataDao()?.getNotesByTags(checks, prefs.curHisto) else db?.DataDao()?.getNotesByTags(checks, prefs.curHisto, tipo)
                updateUI(listNotes)
            }.start()
        }else{
            readFromDB()
        }

    }

    fun searchFromDB(string: String){
        Thread {

            val db = AppDatabase.getAppDataBase(context = requireContext())
            val mylist =
                if(tipo == -1)
                    // Wrapping the query in % makes it a substring LIKE pattern, so "ab" becomes
                    // "%ab%".
                    db?.DataDao()?.getnotas(prefs.curHisto, "%$string%")
                else
                    db?.DataDao()?.getnotas(prefs.curHisto, tipo, "%$string%")
            updateUI(mylist)

        }.start()
    }


    fun readFromDB(){
        Thread {

            val db = AppDatabase.getAppDataBase(context = requireContext())
            val mylist =
                if(tipo == -1) db?.DataDao()?.getnotas(prefs.curHisto) else db?.DataDao()?.getnotas(prefs.curHisto, tipo)
            // A first note with weight 0 is taken to mean the list has never been ordered. Every
            // note's weight is then set to its own idNota, so a list of ids 3, 7 and 9 gets
            // weights 3, 7 and 9, and later swaps have values to exchange.
            if(mylist?.isNotEmpty() == true && mylist[0].weight == 0){
                requireActivity().runOnUiThread {progressBar.visibility = View.VISIBLE}
                mylist.forEach {
                    it.weight = it.idNota
                    db?.DataDao()?.upNota(it)
                }
                requireActivity().runOnUiThread {progressBar.visibility = View.GONE}
            }
            updateUI(mylist)


        }.start()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateUI(data: List<tb_nota>?){

        mydata = data
        val myIterator = data?.listIterator()
        val arrayBitmap = ArrayList<List<Bitmap>>()
        if (myIterator != null) {
            val db = AppDatabase.getAppDataBase(context = requireContext())
            val mediaDir = getAppSpecificAlbumStorageDir(requireContext(), "${prefs.curHisto}")
            // Converts 30dp to pixels and rounds to the nearest whole pixel. A density of 2.0
            // gives 60.5, which becomes 60; a density of 1.5 gives 45.5, which becomes 45.
            imagesSize = (30 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
            val size = Size(imagesSize, imagesSize)

            for ((i, p) in myIterator.withIndex()) {
                val imageData = db?.DataDao()?.getImageByNote3(p.idNota)
                val pic = ArrayList<Bitmap>()
                imageData?.forEach {
                    val file = File(mediaDir, it.nombre!!)
                    val thumbnail : Bitmap =
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ThumbnailUtils.createImageThumbnail(file, size, null)
                            } else {
                                // On this branch the file's last path segment is parsed as a
                                // MediaStore id. A name that is not a number throws and ends in
                                // the fallback icon below.
                                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Uri.parse(file.path) else Uri.fromFile(file)
                                MediaStore.Images.Thumbnails.getThumbnail(
                                    requireContext().contentResolver,
                                    (uri.lastPathSegment)?.toLong()!!,
                                    MediaStore.Images.Thumbnails.MICRO_KIND,
                                    null
                                )
                            }
                        }catch (e : Exception){
                            // Any failure to build a thumbnail shows the platform ic_delete icon,
                            // so one bad file does not stop the rest of the list from loading.
                            BitmapFactory.decodeResource(resources, android.R.drawable.ic_delete)
                        }
                    pic.add(thumbnail)
                }
                // Each slot of arrayBitmap lines up with the note at the same position in data,
                // and CustomAdapter indexes it by adapter position.
                arrayBitmap.add(i, pic)
            }
        }

        requireActivity().runOnUiThread {
            if(myIterator != null) {
                // prefs.clean is true only when no list came back from the database at all. An
                // empty list still counts as loaded.
                prefs.clean = false
                scroll.removeAllViews()
                scroll.adapter = CustomAdapter(data, arrayBitmap)
                // The drag helper is attached only in typed lists, which matches the drag handle
                // shown in ViewHolder.init.
                if(tipo != -1) {
                    itemTouchHelper = ItemTouchHelper(simpleCallback)
                    itemTouchHelper!!.attachToRecyclerView(scroll)
                }
            }else{
                prefs.clean = true
            }
        }
    }


    inner class CustomAdapter(
        private val dataSet: List<tb_nota>?, private val imageset: List<List<Bitmap>>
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
            viewHolder.imageView.setOnClickListener {
                val intent = Intent(requireContext(), editNota::class.java)
                intent.putExtra("id", dataSet?.get(position)?.idNota)
                startActivity(intent)
            }
            viewHolder.imageView3.setOnClickListener{
                val dialog = MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.notify_alert))
                    .setMessage(getString(R.string.notify_borrar))
                    .setNegativeButton(getString(R.string.notify_cancel), null)
                dialog.setPositiveButton("OK") { _, _ ->
                    dataSet?.get(position)?.let { it1 -> deletear(it1) }
                }
                dialog.show()
            }

            viewHolder.itemView.setOnClickListener {
                val intent = Intent(requireContext(), editNota::class.java)
                intent.putExtra("id", dataSet?.get(position)?.idNota)
                startActivity(intent)
            }

            viewHolder.imageView0.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    itemTouchHelper?.startDrag(viewHolder)
                    // Returning false lets the touch continue to the view's normal handling after
                    // the drag starts.
                    return false
                }

            })

            // Thumbnails come from imageset at the same position, already sized to imagesSize
            // pixels square.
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
    private fun deletear(fly : tb_nota){
        Thread {
            val db = AppDatabase.getAppDataBase(context = requireContext())
            val mylist = db?.DataDao()?.getImageByNote(fly.idNota)
            if (mylist != null) {
                try{
                    // Image files sit under Pictures/<idHistoria>, the same folder updateUI reads
                    // from. Each delete's errors are ignored so the remaining files are still
                    // tried before the note row is removed.
                    val mediaDir = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fly.idHistoria.toString())
                    mylist.forEach {
                        try {
                            File(mediaDir, "${it.nombre}").delete()
                        }catch (e : Exception) {}
                    }
                }catch (e : Exception) {}
            }
            db?.DataDao()?.delateNota(fly)
            // Reloads the full list, so any tag filter or search text is no longer applied to what
            // is shown.
            readFromDB()
        }.start()
    }

    fun isEmpty(): Boolean {
        // The query runs synchronously on the calling thread, unlike the other loaders, which
        // start their own threads.
        val db = AppDatabase.getAppDataBase(context = requireContext())
        val myArray = if(tipo == -1)
             db?.DataDao()?.getnotas(prefs.curHisto)
        else
             db?.DataDao()?.getnotas(prefs.curHisto, tipo)
        val myIterator = myArray?.listIterator()
        return myIterator == null || !myIterator.hasNext()
    }

    override fun onResume() {
        thread { activateTags() }.run()
        drawFilters()
        super.onResume()
    }

    private fun dbSwap(from : Int, target : Int){

        Thread {
            val db = AppDatabase.getAppDataBase(context = requireContext())
            db?.DataDao()?.swapNotas(from, target)
        }.start()

    }

    private fun getAppSpecificAlbumStorageDir(context: Context, albumName: String): File {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName)
        // Creates the album folder if it is missing. If the directory cannot be made, the File is
        // still returned.
        file.mkdirs()
        return file
    }

}
