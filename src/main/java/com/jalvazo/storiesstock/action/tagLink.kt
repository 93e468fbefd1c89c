/*
 * Lets the user choose which tags of the current story (prefs.curHisto) are attached to one note,
 * whose id arrives as the "id" intent extra, and create or rename tags on the spot. Loads run on
 * plain threads against AppDatabase and hand their rows to updateUI, which rebuilds the list on
 * the UI thread; bandera numbers those loads so that a slow, older result cannot overwrite a newer
 * one. Each row is built by createNew, which also fetches the note's current tags to set its
 * checkbox and wires the checkbox to add or remove a rel_tags_nota row. The search field switches
 * between the full list and a filtered one, and the button adds a blank tag. When prefs.tuto is
 * set and the story has no tags, onStart shows a one-step tutorial on the button.
 */
package com.jalvazo.storiesstock.action

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.myId
import com.jalvazo.storiesstock.SQLBD.rel_tags_nota
import com.jalvazo.storiesstock.SQLBD.tb_tags
import com.jalvazo.storiesstock.prefs

class tagLink : AppCompatActivity() {
    private lateinit var search:TextInputEditText
    private lateinit var fab: FloatingActionButton
    private lateinit var scroll:LinearLayout
    /**
     * True while the tutorial overlay is up, so onStart does not stack a second one; it is set
     * when the overlay is shown and cleared when it is dismissed.
     */
    var activeTuto = false
    /**
     * Note whose tag links are edited; every relation written on this screen uses it as idNota.
     */
    private var myid = 0
    /**
     * Counts the loads asked for; only the latest one fills the list, rows still on their way
     * included.
     */
    private var bandera = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_link)

        search = findViewById(R.id.search)
        fab = findViewById(R.id.fab)
        scroll = findViewById(R.id.scroll)

        // A missing extra reads as 0, which closes the screen at once; the listeners below are
        // still attached in that case.
        val id = intent.getIntExtra("id",0)
        if(id == 0){
            onBackPressed()
        }else{
            myid = id
            readFromDB()
        }
        search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text filters the list, while clearing the field goes back to the
                // full list. Each keystroke starts a new load and makes earlier loads stale.
                if(search.text.toString() != ""){
                    searchFromDB(search.text.toString())
                }else{
                    readFromDB()
                }
            }
            override fun afterTextChanged(s: Editable?) {
            }

        })
        fab.setOnClickListener {
            newvo()
        }
    }
    private fun readFromDB(){
        // Taking the number before the thread starts ties this result to this request, whatever
        // order the threads finish in.
        val load = ++bandera
        Thread{
            val db = AppDatabase.getAppDataBase(this)
            val data = db?.DataDao()?.getTags(prefs.curHisto)
            updateUI(data, load)
        }.start()
    }
    private fun searchFromDB(text:String){
        val load = ++bandera
        Thread{
            val db = AppDatabase.getAppDataBase(this)
            // The typed text is padded with % on both sides before it reaches getTags together
            // with the current story; typing "ab" sends "%ab%".
            val data = db?.DataDao()?.getTags(prefs.curHisto,"%$text%")
            updateUI(data, load)
        }.start()
    }
    private fun updateUI(list:List<tb_tags>?, load: Int){
        // The iterator is taken on the calling worker thread, and the views are rebuilt from
        // it on the UI thread, unless a later load was asked for meanwhile.
        val tmp = list?.listIterator()
        runOnUiThread {
            // A null list, as when no database is returned, leaves the current rows untouched.
            // Clearing first means the list never mixes rows from two loads.
            if (tmp != null && load == bandera) {
                scroll.removeAllViews()
                while (tmp.hasNext()){
                    val item = tmp.next()
                    // Each row carries this load's number, so createNew can drop it if another
                    // load starts before the row's own thread finishes.
                    createNew(item,false,load)
                }
            }
        }
    }
    /**
     * Builds the blank tag used by the button and the tutorial, then hands it to createNew as a
     * new row. Its id starts at 0 and is replaced once for each row returned by getTagIndex with
     * that row's id, so the last row decides; with no rows the id stays 0. If the database is
     * unavailable, no row is made.
     */
    internal fun newvo(){
        Thread{
            var vo = tb_tags(
                0,"",
                prefs.curHisto
            )
            val db = AppDatabase.getAppDataBase(this)
            val tmp = db?.DataDao()?.getTagIndex()?.listIterator()
            if (tmp != null) {
                while (tmp.hasNext()){
                    val item = tmp.next()
                    vo = tb_tags(
                        item.id,
                        "",
                        prefs.curHisto
                    )
                }
                // Called from the worker thread; createNew inflates the row here and moves the
                // rest of its work to the UI thread itself.
                createNew(vo,true)
            }
        }.start()
    }
    /**
     * Inflates one tag row and fills it on the UI thread after looking up, on its own thread,
     * which tags the note already has. A new tag opens the name editor with the keyboard, stores
     * the tag and its link to the note, and starts checked. A loaded tag shows its name and is
     * checked only if the note already has it. load defaults to the current number, so a call
     * without it passes the check at the end.
     */
    private fun createNew(item:tb_tags, isnew:Boolean, load: Int = bandera){
        val layoutInflater: LayoutInflater = LayoutInflater.from(this)
        val db = AppDatabase.getAppDataBase(this)
        val mji = layoutInflater.inflate(R.layout.note_history, scroll, false)
        Thread{
            val selectedTags = db?.DataDao()?.getTagsByNote(myid)
            runOnUiThread {
                mji.isClickable = true
                mji.findViewById<TextView>(R.id.textView3).text = item.tag
                mji.findViewById<TextView>(R.id.textView).visibility = View.GONE
                mji.findViewById<TextView>(R.id.textView2).visibility = View.GONE
                mji.findViewById<ImageView>(R.id.imageView3).visibility = View.INVISIBLE
                mji.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                if(isnew){
                    mji.findViewById<TextView>(R.id.textView3).visibility = View.GONE
                    mji.findViewById<TextInputLayout>(R.id.nomContainer).visibility = View.VISIBLE
                    mji.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(mji.findViewById(R.id.nombre), InputMethodManager.SHOW_IMPLICIT)
                    val rel = rel_tags_nota(0,0)
                    rel.idNota = myid
                    rel.idTags = item.idTags
                    // Both writes share one thread, so the tag is stored before the relation that
                    // points to it.
                    Thread{
                        db?.DataDao()?.addTag(item)
                        db?.DataDao()?.addRel(rel)
                    }.start()
                    // Set before the checkbox listener is attached, so this initial state writes
                    // no second relation; the same holds for the else branch.
                    mji.findViewById<CheckBox>(R.id.checkBox).isChecked = true
                }else{
                    mji.findViewById<TextView>(R.id.textView3).visibility = View.VISIBLE
                    mji.findViewById<TextInputLayout>(R.id.nomContainer).visibility = View.GONE
                    mji.findViewById<CheckBox>(R.id.checkBox).isChecked = selectedTags!!.contains(myId(item.idTags))
                }
                // From here on, each toggle adds or deletes the note-tag relation on a fresh
                // thread.
                mji.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, chk ->
                    val rel = rel_tags_nota(0,0)
                    rel.idNota = myid
                    rel.idTags = item.idTags
                    if(chk){
                        Thread { db?.DataDao()?.addRel(rel) }.start()
                    }else{
                        Thread { db?.DataDao()?.delateRel(rel) }.start()
                    }
                }
                // The name is filled before the watcher is added, so loading it does not trigger a
                // save.
                mji.findViewById<TextInputEditText>(R.id.nombre).setText(item.tag)
                mji.findViewById<TextInputEditText>(R.id.nombre).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Every change copies the field into item and writes it through addTag, so
                        // the stored name follows each keystroke.
                        item.tag = mji.findViewById<TextInputEditText>(R.id.nombre).text.toString()
                        Thread{ db?.DataDao()?.addTag(item) }.start()
                    }
                    override fun afterTextChanged(s: Editable?) {
                    }
                })
                mji.findViewById<TextInputEditText>(R.id.nombre).setOnFocusChangeListener { _, b ->
                    if(!b){
                        mji.findViewById<TextInputLayout>(R.id.nomContainer).visibility = View.GONE
                        mji.findViewById<TextView>(R.id.textView3).text = mji.findViewById<TextInputEditText>(R.id.nombre).text.toString()
                        mji.findViewById<TextView>(R.id.textView3).visibility = View.VISIBLE
                    }
                }
                mji.findViewById<ImageView>(R.id.imageView3).setOnClickListener {
                    mji.findViewById<TextView>(R.id.textView3).visibility = View.GONE
                    mji.findViewById<TextInputLayout>(R.id.nomContainer).visibility = View.VISIBLE
                    mji.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(mji.findViewById(R.id.nombre), InputMethodManager.SHOW_IMPLICIT)
                }
                // A tap anywhere on the row opens the same editor and hides the edit icon.
                mji.setOnClickListener {
                    mji.findViewById<ImageView>(R.id.imageView3).visibility = View.GONE
                    mji.findViewById<TextInputLayout>(R.id.nomContainer).visibility = View.VISIBLE
                    mji.findViewById<TextInputEditText>(R.id.nombre).requestFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(mji.findViewById(R.id.nombre), InputMethodManager.SHOW_IMPLICIT)
                }
                // A loaded row whose load was replaced by a later one is left out.
                if (isnew || load == bandera) scroll.addView(mji)
            }
        }.start()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onStart() {
        super.onStart()
        // Runs on every start while the tutorial setting is on and no overlay is already showing.
        if(prefs.tuto && !activeTuto){
            val load = ++bandera
            Thread{
                val db = AppDatabase.getAppDataBase(this)
                val data = db?.DataDao()?.getTags(prefs.curHisto)
                // This repeats the load from onCreate and takes its place.
                updateUI(data, load)
                val tmp = data?.listIterator()
                // Works as a check for a non-empty list: any tag at all ends the thread, so the
                // tutorial appears only when the story has no tags.
                while (tmp != null && tmp.hasNext()){
                    return@Thread
                }
                runOnUiThread {
                    TapTargetView.showFor(
                        this,
                        TapTarget.forView(fab,
                            getText(R.string.tuto_newTag),
                            getText(R.string.tuto_newTag_info)
                        )
                            .tintTarget(false)
                            .cancelable(true),
                        object :TapTargetView.Listener(){
                            override fun onTargetClick(view: TapTargetView?) {
                                super.onTargetClick(view)
                                // Tapping the highlighted button creates a new tag, just as the
                                // button itself does.
                                newvo()
                            }
                            override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                                super.onTargetDismissed(view, userInitiated)
                                activeTuto = false
                            }
                        }
                    )
                    // Set after showFor, so a later onStart while the overlay is up does not show
                    // it again.
                    activeTuto = true
                }
            }.start()
        }
    }
}
