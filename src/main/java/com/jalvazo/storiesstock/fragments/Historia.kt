/*
 * Shows the stored stories as rows in a scrolling layout and lets the user pick the current story,
 * open one for editing or delete one. readFromDB reads the stories on a worker thread and rebuilds
 * the rows on the UI thread, and it runs again after each row tap, each deletion and each resume.
 * The preference curHisto is shared state that decides which row is highlighted. The host activity
 * must implement InteractionListener, which is notified after every load.
 */
package com.jalvazo.storiesstock.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalvazo.storiesstock.InteractionListener
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.tb_historia
import com.jalvazo.storiesstock.prefs
import com.jalvazo.storiesstock.action.editHistoria

import java.io.File

class Historia : Fragment() {
    private var mListener: InteractionListener? = null
    private lateinit var scroll: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_historia, container, false)
        // Must be assigned before readFromDB, because the row-building block writes into this
        // layout.
        scroll=view.findViewById(R.id.scroll)
        readFromDB()



        return view
    }
    /**
     * Clears the layout before adding rows, so repeated calls replace the list instead of growing
     * it; with three stories and curHisto equal to the second one's id, three rows are shown and
     * only that one is highlighted.
     */
    public fun readFromDB(){
        Thread{
            // A fragment that is detached meanwhile has no context and nothing to show.
            val context = context ?: return@Thread
            val db=AppDatabase.getAppDataBase(context)
            var inf= LayoutInflater.from(context)
            var vec=db?.DataDao()?.getStories()
            val iteratorPro = vec?.listIterator()
            try {
                // requireActivity throws once the fragment is detached, and the catch below
                // swallows that, so no rows are built.
                requireActivity().runOnUiThread {
                    run {
                        if (iteratorPro != null) {
                            scroll.removeAllViews()
                            while (iteratorPro.hasNext()){
                                val fly = iteratorPro.next()
                                val vie=inf.inflate(R.layout.note_history, scroll, false)
                                if (prefs.curHisto==fly.idHistoria){
                                    vie.setBackgroundResource(R.color.colorNeutro)
                                }
                                vie.isClickable=true
                                vie.findViewById<TextView>(R.id.textView).text=fly.nombre
                                vie.findViewById<TextView>(R.id.textView2).text=fly.descripcion
                                // The editor receives the story's id under the key "id".
                                vie.findViewById<ImageView>(R.id.imageView).setOnClickListener{
                                    val intento =Intent(requireContext(),editHistoria::class.java)
                                    intento.putExtra("id",fly.idHistoria)
                                    startActivity(intento)

                                }
                                vie.findViewById<ImageView>(R.id.imageView3).setOnClickListener{
                                    val builder = MaterialAlertDialogBuilder(requireContext())
                                        .setTitle(getString(R.string.notify_alert))
                                        .setMessage(getString(R.string.notify_borrar))
                                        .setNegativeButton(getString(R.string.notify_cancel), null)

                                    // Only the confirm button deletes; cancel just closes the
                                    // dialog.
                                    builder.setPositiveButton(
                                        "OK"
                                    ) { dialogInterface, i ->
                                        deletear(fly)
                                    }
                                    builder.show()




                                }

                                // Storing the new current id and reloading moves the highlight to
                                // the tapped row.
                                vie.setOnClickListener {
                                    prefs.curHisto=fly.idHistoria
                                    readFromDB()
                                }

                                scroll.addView(vie)
                            }
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Called from the worker thread right after the row building is posted, so it can run
            // before the rows exist.
            mListener?.onFragmentInteraction()
        }.start()
    }
    /**
     * Removes the story's picture file when the database reports an image for it, then the record,
     * then reloads the list.
     */
    private fun deletear(fly:tb_historia){
        // Taken here, so that the delete still happens when the fragment is left meanwhile.
        val context = requireContext()
        Thread{
            val db=AppDatabase.getAppDataBase(context)
            var v=db?.DataDao()?.getImageByHis(fly.idHistoria)
            if(v!=null){
                try{
                    // The file is named by the story id alone, so story 7 maps to "7" in the app's
                    // pictures directory.
                    val path=File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),fly.idHistoria.toString())
                    path.delete()
                }catch (e:Exception){

                }
            }
            // Runs whether or not the file deletion succeeded or threw.
            db?.DataDao()?.delateStory(fly)
            readFromDB()

        }.start()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener fails at attach time.
        if (context is InteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement InteractionListener")
        }
    }
    override fun onDetach() {
        super.onDetach()
        // Cleared so that loads finishing after detach notify nobody.
        mListener = null
    }
    override fun onResume() {
        // Reloads on every return, so changes made in the editor show up.
        readFromDB()
        super.onResume()
    }
}
