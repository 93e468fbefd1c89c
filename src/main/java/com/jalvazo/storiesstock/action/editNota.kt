/*
 * Edits one tb_nota row: it loads an existing note or creates a new one, saves the row after each
 * text change, opens tagLink with the note id, and manages the images attached to the note. All
 * database work runs on short-lived background threads. These threads write the volatile newItem
 * and bandera fields and post view changes back with runOnUiThread. Saving waits until a load has
 * set bandera, so filling the fields from the database does not write them straight back. A picked
 * image is copied into an app-specific Pictures folder, stored as a tb_images row and shown as a
 * thumbnail in a strip; tapping a thumbnail opens a panel that can delete that image.
 */
package com.jalvazo.storiesstock.action

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.tb_images
import com.jalvazo.storiesstock.SQLBD.tb_nota
import com.jalvazo.storiesstock.prefs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import kotlin.concurrent.thread

class editNota : AppCompatActivity() {

    private lateinit var nombre : TextInputEditText
    private lateinit var descrip : TextInputEditText
    private lateinit var fab : FloatingActionButton

    private lateinit var toolbar : Toolbar
    private lateinit var adView : AdView
    private lateinit var imageTrainList : LinearLayout
    private lateinit var imagePanel : RelativeLayout
    private lateinit var addImage : MaterialCardView

    /**
     * The note being edited, or null until a background load has produced one. It is replaced as a
     * whole by the load threads, and the text watcher writes into its fields.
     */
    @Volatile
    var newItem :  tb_nota?=null

    /**
     * 0 until a load has finished and 1 after, so the text watcher only saves once the fields hold
     * the loaded text.
     */
    @Volatile
    var bandera = 0
    /**
     * True while a tutorial target is on screen; onStart's waiting thread reads it to know when to
     * show the next target.
     */
    @Volatile
    var activeTuto = false
    /**
     * Request codes that onActivityResult uses to tell a gallery pick, a camera capture and a
     * permission result apart.
     */
    val SELECT_PICTURE = 9980
    val TAKE_PICTURE = 9981
    val CAMERA_PERMISSION = 9982
    /**
     * Temporary file the camera writes into; it is kept across the capture round trip so the
     * TAKE_PICTURE result can register it.
     */
    private var trempfilename : File?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nota)

        adView = findViewById(R.id.adView)
        nombre = findViewById(R.id.nombre)
        descrip = findViewById(R.id.descrip)
        fab = findViewById(R.id.fab)
        toolbar = findViewById(R.id.toolbar)
        addImage = findViewById(R.id.addImage)
        imageTrainList = findViewById(R.id.imageTrainList)
        imagePanel = findViewById(R.id.imagePanel)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // EditText content survives activity recreation, so non-blank text here means the note is
        // looked up again by its name and description instead of by the intent id. That text comes
        // back only after onCreate, so a recreated screen takes the id of its saved note instead.
        if (newItem == null){
            if (nombre.text.isNullOrBlank()){
                // The saved state overrides the intent: an intent id of 0 with a saved id of 42
                // loads note 42 instead of creating another note.
                val ide = intent.getIntExtra("id",0).let { savedInstanceState?.getInt("id", it) ?: it }
                if (ide == 0){
                    // A new note has no row until its first save, so linking tags is held back
                    // until updating enables the button.
                    fab.isEnabled = false
                    readIndexFromBD()
                }else {
                    readFromBD(ide)
                }
            }else{
                readFromBD(nombre.text.toString(),descrip.text.toString())
            }


        }

        val textWatcher  = object  :  TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int){
                // Both fields are copied on any change to either one, so each save writes the
                // complete current text.
                if (newItem!=null && bandera != 0){

                    newItem?.nombre = nombre.text.toString()
                    newItem?.nota = descrip.text.toString()
                   updating()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        }

        nombre.addTextChangedListener(textWatcher)
        descrip.addTextChangedListener(textWatcher)

        setSupportActionBar(toolbar)
        fab.setOnClickListener {
            //LINKEAR TAGS
            val intent = Intent(this, tagLink::class.java)
            // Passes the note id, or null when no note has been loaded yet.
            intent.putExtra("id", newItem?.idNota as Serializable?)
            startActivity(intent)


        }



        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The camera choice only shows a not-supported message; only the gallery choice starts a
        // pick.
        addImage.setOnClickListener {

            MaterialAlertDialogBuilder(this)
                .setTitle(getText(R.string.tuto_image))
                .setNeutralButton(getText(R.string.notify_cancel)) { _, _ ->
                }
                .setNegativeButton(getText(R.string.notify_camera)){ _, _ ->
                    Toast.makeText(this,getString(R.string.not_supported),Toast.LENGTH_SHORT).show()
                }
                .setPositiveButton(getText(R.string.notify_galery)) { _, _ ->
                    val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    // The picked image comes back in onActivityResult under SELECT_PICTURE.
                    startActivityForResult(photoPickerIntent, SELECT_PICTURE)

                }
                .show()
        }
        val panelContainer : LinearLayout = imagePanel.findViewById(R.id.buttonsContainer)
        val CancelButton : Button = panelContainer.findViewById(R.id.buttonCancel)
        // Hides the full-size image panel without deleting anything.
        CancelButton.setOnClickListener {
            imagePanel.visibility = View.GONE
        }
    }

    /**
     * Keeps the id of a saved note (the tag button is enabled once it is), so that a recreated
     * screen edits the same note.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (fab.isEnabled) newItem?.let { outState.putInt("id", it.idNota) }
    }

    private fun startCapture(){
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The file goes into the folder named by the note's idHistoria, the same folder that
        // renderImages and the delete methods read.
        trempfilename = File.createTempFile("img",".jpg",
            getAppSpecificAlbumStorageDir(this,newItem?.idHistoria.toString()))
        // From Android N on, the URI is built from the bare path, and below N with Uri.fromFile.
        val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri.parse(trempfilename?.path)
        } else {
            Uri.fromFile(trempfilename)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri)
        startActivityForResult(intent, TAKE_PICTURE)
    }


    private fun readIndexFromBD(){
        thread(start = true) {
            // Each returned index row overwrites newItem, so the last row decides the new note's
            // id, which is placed in both id positions of tb_nota. The note gets empty text, the
            // intent's tipo (0 by default) and prefs.curHisto.
            val db = AppDatabase.getAppDataBase(context = this)
            val index = db?.DataDao()?.getNotasIndex()
            index?.forEach {
                newItem = tb_nota(it.id,"","",intent.getIntExtra("tipo",0),it.id,prefs.curHisto)
            }
            // A non-null result marks loading as done even when it is empty; newItem then stays
            // null and the watcher still saves nothing.
            if (index != null) {
                bandera = 1
            }
        }
    }

    private fun readFromBD(ide: Int){
        thread(start = true) {
            val db = AppDatabase.getAppDataBase(context = this)
            val item = db?.DataDao()?.getnotaByID(ide)
            // When several rows match, the last one is kept; when none match, newItem stays null
            // and the fields are set empty.
            item?.forEach{
                newItem = it
            }
            runOnUiThread {
                nombre.setText(newItem?.nombre)
                descrip.setText(newItem?.nota)
                // Set only after setText, because setText fires the watcher, which would otherwise
                // save the text just loaded.
                bandera = 1
            }
        }
    }

    private fun readFromBD(name: String, nota:String){
        thread(start = true) {
            val db = AppDatabase.getAppDataBase(context = this)
            // Matches on prefs.curHisto, the name and the text, which is how a recreated screen
            // finds its note again from the restored fields.
            val item = db?.DataDao()?.getnotas(histo = prefs.curHisto,
                name = name, nota = nota)
            item?.forEach{
                newItem = it
            }
            runOnUiThread {
                nombre.setText(newItem?.nombre)
                descrip.setText(newItem?.nota)
                bandera = 1
            }
        }
    }

    private fun updating(){
        thread(start = true) {
            // Reads the note on the worker thread; the watcher only calls this once newItem is
            // non-null.
            val nota = newItem!!
            val db = AppDatabase.getAppDataBase(context = this)
            // One save at a time, each with the note as it is then, so the last save holds the
            // last text.
            synchronized(this) {
                db?.DataDao()?.addNota(nota)
            }
            runOnUiThread {
                // The first successful save makes the note a stored row, so tag linking is enabled
                // from then on.
                if (!fab.isEnabled){
                    fab.isEnabled = true
                }
            }
        }
    }

    private fun deletear(){
        thread(start = true) {
            // Nothing to delete when the id matched no note.
            val nota = newItem ?: return@thread
            val db = AppDatabase.getAppDataBase(context = this)
            //Delating imgs
            val IMG = db?.DataDao()?.getImageByNote(nota.idNota)
            // Image files are removed one by one, so one file that fails does not stop the rest,
            // and the note row is deleted after the files.
            if (IMG != null) {
                try {
                    val directory = getAppSpecificAlbumStorageDir(this,nota.idHistoria.toString())
                    IMG.forEach{
                        try {
                            val file = File(directory, "${it.nombre}")
                            file.delete()
                        } catch (e: Exception) {}
                    }
                } catch (e: Exception) {}
            }
            db?.DataDao()?.delateNota(nota)
        }
        // Runs at once on the calling thread without waiting for the deletion thread to finish.
        // It leaves the screen even while the image panel is open.
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_editing, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Deleting asks for confirmation first; only the OK button runs deletear.
        if (item.itemId == R.id.borrar){
            val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.notify_alert))
                .setMessage(getString(R.string.notify_borrar))
                .setNegativeButton(getString(R.string.notify_cancel),null)
            builder.setPositiveButton("OK"){_, _ ->
                deletear()
            }

            builder.show()
        }

        // The delete item also reaches this branch and gets the superclass result.
        return when(item.itemId) {

            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Goes through onBackPressed, so the up arrow first closes an open image panel instead of
        // leaving.
        onBackPressed()

        return true
    }

    override fun onStart() {
        super.onStart()
        //Tutorial
        if (prefs.tuto) {
            // Skips the tutorial while one of its targets is still showing, for example when
            // onStart runs again.
            if (!activeTuto){
                TapTargetView.showFor(this,
                    //REASIGNAR TAGS
                    TapTarget.forView(fab,getText(R.string.tuto_addTags), getText(R.string.tuto_addTags_info))
                        .tintTarget(false).cancelable(true),
                    object : TapTargetView.Listener() {
                        override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                            super.onTargetDismissed(view, userInitiated)
                            activeTuto = false
                        }
                    }
                )
                // Set on the UI thread before the waiting thread starts; the dismiss listener also
                // runs on that thread, so the flag cannot turn false before it is set.
                activeTuto = true
                thread(start = true) {
                    var isActive  = false
                    // Spins until the first target is dismissed, then posts the second target for
                    // the image card and ends.
                    while (!isActive){

                        if (!activeTuto) {
                            runOnUiThread {
                                TapTargetView.showFor(this,
                                    //ADD IMAGE
                                    TapTarget.forView(
                                        addImage,
                                        getText(R.string.tuto_image),
                                        getText(R.string.tuto_image_info)
                                    )
                                        .tintTarget(false).cancelable(true),
                                    object :
                                        TapTargetView.Listener() {
                                        override fun onTargetDismissed(
                                            view: TapTargetView?,
                                            userInitiated: Boolean
                                        ) {
                                            super.onTargetDismissed(view, userInitiated)
                                            activeTuto = false
                                        }
                                    }
                                )
                            }
                            isActive = true
                        }
                    }
                }
            }
        }

        //Image Render
        renderImages()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry an Intent are handled; otherwise nothing is stored.
        if (data != null) {
            if (requestCode == SELECT_PICTURE){
                val selectedImage = data.data
                try {
                    val imageStream: InputStream? = if (selectedImage != null) {
                        this.contentResolver.openInputStream(selectedImage)
                    } else{
                        null
                    }

                    // The copy gets a new IMG….jpg name in the folder for prefs.curHisto; its file
                    // name is what the tb_images row stores.
                    val directory = File.createTempFile("IMG", ".jpg",
                        getAppSpecificAlbumStorageDir(this, prefs.curHisto.toString()))
                    val fos = FileOutputStream(directory)

                    // The try around this block covers only the steps before the thread starts, so
                    // the toast is shown for failures in opening the stream or creating the file.
                    thread (start = true){
                        val name = directory.name
                        // Closes the output file and the input stream after copying; with no
                        // picked URI, the file stays empty and is still registered.
                        fos.use { out -> imageStream?.use { copy(it, out) } }
                        val db = AppDatabase.getAppDataBase(context = this)
                        var item : tb_images? = null
                        // The last index row gives the image id, and the row is tied to the
                        // current note; with no note, item stays null and nothing is added.
                        db?.DataDao()?.getImgIndex()?.forEach {
                            item = newItem?.let { nota -> tb_images(it.id,name,nota.idNota) }
                        }
                        if (item != null){
                            db?.DataDao()?.addImg(item!!)
                        }

                        renderImages()
                    }

                }catch (e: Exception){
                    Toast.makeText(this, getString(R.string.image_not_added), Toast.LENGTH_SHORT).show()
                }

            }else if (requestCode == TAKE_PICTURE ) {
                // Makes the captured file known to the media scanner; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this, arrayOf(trempfilename?.path), null) { path, uri ->

                }

                try {
                    // Registers the captured file in the same way as a gallery pick, using its
                    // temporary file name.
                    if (trempfilename != null) {
                        thread(start = true) {
                        val name = trempfilename!!.name
                        val db = AppDatabase.getAppDataBase(context = this)
                        var item : tb_images? = null
                        db?.DataDao()?.getImgIndex()?.forEach {
                            item = newItem?.let { nota -> tb_images(it.id,name,nota.idNota) }
                        }
                        if (item != null){
                            db?.DataDao()?.addImg(item!!)
                        }

                        renderImages()
                        }
                    }
                } catch (ex: Exception) {

                }
            } else if (requestCode == CAMERA_PERMISSION){
                // The camera is started only when the permission is granted by the time this
                // result arrives.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED){
                    // PERMISSION GRANTED
                    startCapture()
                }
            }
        }
    }

    private fun getAppSpecificAlbumStorageDir(context: Context, albumName: String): File? {
        // Both the folder and any missing parent folders are created on every call, so callers can
        // write into the returned folder at once.
        val file = File(context.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES), albumName)
        file.mkdirs()
        return file
    }

    @Throws(IOException::class)
    fun copy(source: InputStream, target: OutputStream) {
        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
        var length: Int
        // read returns -1 at the end of the stream, which ends the loop; the buffer is Kotlin's
        // default size of 8 KiB.
        while (source.read(buf).also { length = it } > 0) {
            target.write(buf, 0, length)
        }
    }

    private fun renderImages() {
        thread(start = true) {
            try {
                val db = AppDatabase.getAppDataBase(this)
                // With no note loaded, the forced access throws, the outer catch swallows it, and
                // the strip is left unchanged.
                val images = db?.DataDao()?.getImageByNote(newItem!!.idNota)

                // An empty list still clears the strip, so a deleted last image goes too.
                if (images != null) {
                    // Thumbnails are square and as high as the strip: for a strip 200 px high,
                    // each thumbnail is 200 × 200. The size is measured again on the UI thread
                    // before each image.
                    var imageSize : Size? = Size(imageTrainList.height,imageTrainList.height)
                    val itt = images.listIterator()



                    val dir = getAppSpecificAlbumStorageDir(this,newItem?.idHistoria.toString())



                    runOnUiThread {
                        // Rebuilt from scratch on each call, so images that were added or deleted
                        // show up without any other bookkeeping.
                        imageTrainList.removeAllViews()
                        while (itt.hasNext()) {
                            val direc = itt.next()
                            val file = File(dir,direc.nombre!!)
                            lateinit var bitTemp: Bitmap
                            imageSize = Size(imageTrainList.height,imageTrainList.height)
                            try {
                                // On Android Q and later the platform builds the thumbnail from
                                // the file; on older versions the whole file is decoded and then
                                // cropped to the square size.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                    bitTemp = ThumbnailUtils.createImageThumbnail(file,imageSize,null)
                                }else{
                                    // The file is named IMG….jpg, not by a media id, so it is read
                                    // itself.
                                    bitTemp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.path),
                                        imageSize!!.width, imageSize!!.height)
                                }
                            } catch (e : Exception) {
                                // Any image that cannot be read is shown with the system delete
                                // icon, so one bad file does not stop the strip.
                                bitTemp = BitmapFactory.decodeResource(resources, android.R.drawable.ic_delete)
                            }

                            val container = this.layoutInflater.inflate(R.layout.note_image,imageTrainList,false)
                            container.isClickable = true
                            val name = container.findViewById<AppCompatTextView>(R.id.imageName)
                            name.text = file.name
                            val imageBackground =
                                container.findViewById<ImageView>(R.id.imageCard)

                            imageBackground.setImageBitmap(bitTemp)
                            // Tapping a thumbnail opens the panel with the full image, and the
                            // panel's delete button is bound again to this image, so it always
                            // deletes the image shown last.
                            container.setOnClickListener {
                                imagePanel.visibility = View.VISIBLE

                                try {
                                    val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri.parse(file.path)
                                    } else {
                                        Uri.fromFile(file)
                                    }
                                    val itv = imagePanel.findViewById<ImageView>(R.id.imageCard)
                                    itv.setImageURI(imageUri)
                                }
                                catch (e : Exception) {
                                    bitTemp = BitmapFactory.decodeResource(resources, android.R.drawable.ic_delete)
                                    imagePanel.findViewById<ImageView>(R.id.imageCard).setImageBitmap(bitTemp)
                                }
                                val panelContainer : LinearLayout = imagePanel.findViewById(R.id.buttonsContainer)
                                val DeleateButton : Button = panelContainer.findViewById(R.id.buttonErrase)
                                // Deleting needs confirmation in a dialog before DeletearImagen
                                // runs.
                                DeleateButton.setOnClickListener {

                                    val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this)
                                        .setTitle(getString(R.string.notify_alert))
                                        .setMessage(getString(R.string.notify_borrar))
                                        .setNegativeButton(getString(R.string.notify_cancel),null)
                                    builder.setPositiveButton("OK"){_, _ ->
                                        DeletearImagen(direc)
                                    }

                                    builder.show()
                                }
                            }
                            imageTrainList.addView(container)
                        }
                    }
                }
            }catch (e: Exception){}

        }
    }

    private fun DeletearImagen(item:tb_images){
        thread(start = true) {
            val nota = newItem!!
            val db = AppDatabase.getAppDataBase(context = this)
            try {
                val directory = getAppSpecificAlbumStorageDir(this,nota.idHistoria.toString())
                val file = File(directory, item.nombre!!)
                file.delete()
            } catch (e: Exception) {}

            db?.DataDao()?.delateImg(item)
            renderImages()
        }
        // Runs at once and, because the panel is open, only hides it, while the thread removes the
        // file, deletes the row and redraws the strip.
        onBackPressed()

    }

    override fun onBackPressed() {
        // Back first closes the image panel; the screen is left only when no panel is open.
        if (imagePanel.visibility == View.VISIBLE){
            imagePanel.visibility = View.GONE
        }else {
            super.onBackPressed()
        }
    }

}
