/*
 * Edits a single story's name and description and saves every text change to the app database,
 * with a toolbar action to delete the story. onCreate picks the story by the "id" extra: 0 starts
 * a new item from the stories index, and any other value loads that story on a worker thread and
 * fills the fields. The shared newItem and bandera fields gate the text watcher, so saves run only
 * once a story is in place, each on its own thread through updating. Deleting removes the story's
 * row, and its picture file when one is recorded, then leaves the screen, and onStart can walk the
 * user through a three-step tutorial.
 */
package com.jalvazo.storiesstock.action

import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.tb_historia
import com.jalvazo.storiesstock.prefs
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class editHistoria : AppCompatActivity() {

    private lateinit var nombre: TextInputEditText
    private lateinit var descrip: TextInputEditText
    private lateinit var toolbar: Toolbar
    private lateinit var adView: AdView

    /**
     * The story being edited. The loader threads write it, and the UI thread and save threads read
     * it, hence volatile. It stays null when no row is found, which turns off saving and deleting.
     */
    @Volatile
    var newItem: tb_historia? = null
    /**
     * Set to 1 once loading has finished. While it is 0 the text watcher ignores changes, so
     * filling the fields from the database does not trigger a save.
     */
    @Volatile
    var bandera = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_historia)
        adView = findViewById(R.id.adView)
        nombre = findViewById(R.id.nombre)
        descrip = findViewById(R.id.descrip)
        toolbar = findViewById(R.id.toolbar)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // A missing extra yields 0, which is treated as a new story.
        val id = intent.getIntExtra("id",0)

        if (id == 0){
            readIndexFromBD()
        }else{
            readFromBD(id)
        }

        val watcher = object: TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Both fields are copied on every change to either box, so each save carries the
                // current text of both. For example, typing one letter in nombre starts one save
                // with the new nombre and the unchanged descrip.
                if (newItem != null && bandera != 0){
                    newItem?.nombre = nombre.text.toString()
                    newItem?.descripcion = descrip.text.toString()
                    updating()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        }

        nombre.addTextChangedListener(watcher)
        descrip.addTextChangedListener(watcher)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Builds the item for a new story on a worker thread and leaves the text fields empty. Nothing
     * is written until the user types.
     */
    private fun readIndexFromBD() {
        Thread {
            val db = AppDatabase.getAppDataBase(context = this)
            val data = db?.DataDao()?.getStoriesIndex()
            if ( data != null){
                // New story takes the last id from the index
                for (item in data){
                    newItem = tb_historia(item.id,"","")
                }
                // Only set when the index query returns a list. If it returns null, bandera stays
                // 0 and edits are never saved.
                bandera =1
            }
        }.start()
    }

    /**
     * Loads the story with the given id. When several rows come back, the last one becomes
     * newItem.
     */
    private fun readFromBD(ide: Int) {
        Thread {
            val db = AppDatabase.getAppDataBase(context = this)
            val data = db?.DataDao()?.getStoriesByID(ide)
            if ( data != null){
                for (item in data){
                    newItem = item
                }
            }
            // setText fires the watcher, but bandera is still 0 at that point, so the loaded text
            // is not saved back. Setting bandera after setText is what keeps this order.
            runOnUiThread {
                nombre.setText(newItem?.nombre)
                descrip.setText(newItem?.descripcion)
                bandera = 1
            }
        }.start()
    }

    /**
     * Called from the watcher on every text change; each call saves newItem on a new thread.
     */
    private fun updating(){
        Thread {
            val ite = newItem!!
            val db = AppDatabase.getAppDataBase(context = this)
            // Each text change starts its own thread, which calls addStory with the whole current
            // item. One save at a time, each with the item as it is then, so the last save holds
            // the last text.
            synchronized(this) {
                db?.DataDao()?.addStory(ite)
            }
        }.start()
    }

    /**
     * Deletes the current story and its picture on a worker thread, then closes the screen.
     */
    private fun deletear(){
        Thread {
            // Nothing to delete while no story is loaded, or when the id matched no row.
            val ite = newItem ?: return@Thread
            val db = AppDatabase.getAppDataBase(context = this)
            // The picture file is named after the story id in the app's external Pictures
            // directory. It is only removed when the database records an image for the story.
            val image = db?.DataDao()?.getImageByHis(ite.idHistoria)
            if (image != null){
                try {
                    val fileImage = File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES), ite.idHistoria.toString()
                    )
                    fileImage.delete()
                }catch (e: Exception){

                }
            }
            db?.DataDao()?.delateStory(ite)
        }.start()
        // Runs at once on the UI thread, without waiting for the delete thread to finish.
        onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editing, menu)
        return true
    }

    /**
     * The delete item asks for confirmation first. Only the OK button calls deletear; Cancel just
     * closes the dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.borrar) {
            val builder = MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.notify_alert))
                .setMessage(getString(R.string.notify_borrar))
                .setNegativeButton(getString(R.string.notify_cancel), null)
            builder.setPositiveButton("OK") {_, _ ->
                deletear()
            }
            builder.show()
        }
        // After its dialog is shown, the delete item still falls through to the superclass
        // handler. Only action_settings is reported as handled here.
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * When the tutorial preference is on, a worker thread shows three tap targets one after
     * another: the description box, the delete item and the back arrow.
     */
    override fun onStart() {
        super.onStart()
        if (prefs.tuto){
            Thread {
                // Atomic, so that the listener's clearing on the UI thread is seen here.
                val activeTuto = AtomicBoolean(false)
                // Each step waits until the previous tutorial target is dismissed
                var count = 0
                while (count < 3){
                    // count picks the target: 0 is the description box, 1 is the delete menu item,
                    // and any other value (2) is the navigation icon.
                    if (count == 0){
                        if (activeTuto.get()){
                            // continue skips count++, so the loop retries the same step until the
                            // listener clears the flag.
                            continue
                        } else {
                            activeTuto.set(true)
                            runOnUiThread {
                                TapTargetView.showFor(this, TapTarget.forView(descrip,
                                    getText(R.string.tuto_autosave), getText(R.string.tuto_autosave_info)
                                    ).tintTarget(false).cancelable(true), object : TapTargetView.Listener() {
                                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                                        super.onTargetDismissed(view, userInitiated)
                                        activeTuto.set(false)
                                    }
                                })
                            }
                        }
                    } else if (count == 1){
                        if (activeTuto.get()){
                            continue
                        } else {
                            activeTuto.set(true)
                            runOnUiThread {
                                TapTargetView.showFor(this, TapTarget.forToolbarMenuItem(toolbar, R.id.borrar,
                                    getText(R.string.tuto_delete), getText(R.string.tuto_delete_info)
                                    ).tintTarget(false).cancelable(true), object : TapTargetView.Listener() {
                                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                                        super.onTargetDismissed(view, userInitiated)
                                        activeTuto.set(false)
                                    }
                                })
                            }
                        }
                    } else {
                        if (activeTuto.get()){
                            continue
                        } else {
                            activeTuto.set(true)
                            runOnUiThread {
                                // Unlike the first two targets, this one is tinted.
                                TapTargetView.showFor(this, TapTarget.forToolbarNavigationIcon(toolbar,
                                    getText(R.string.tuto_back), getText(R.string.tuto_back_info)
                                    ).tintTarget(true).cancelable(true), object : TapTargetView.Listener() {
                                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                                        super.onTargetDismissed(view, userInitiated)
                                        activeTuto.set(false)
                                    }
                                })
                            }
                        }
                    }
                    // Reached only after a target was shown. Once the third is shown, count
                    // becomes 3 and the thread ends without waiting for that target to be
                    // dismissed.
                    count++
                }
            }.start()
        }
    }
}
