/*
 * Shows the app version under a tappable image and, after enough taps, turns the screen into an
 * authentication form. A tap counter picks the next of four bitmaps decoded from assets on every
 * third tap. Once the index passes the end of the list, the failing lookup falls into the catch
 * branch. That branch appends two outlined text fields and a Send button to thecone and replaces
 * both texts.
 */
package com.jalvazo.storiesstock.action

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvazo.storiesstock.R

class About : AppCompatActivity() {

    private lateinit var thecone:LinearLayout
    private lateinit var info:TextView
    private lateinit var VersionName:TextView
    private lateinit var imageView: ImageView

    /**
     * Tap counter kept across clicks; only multiples of three change anything.
     */
    private var cout = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        imageView = findViewById(R.id.imageView)
 thecone = findViewById(R.id.thecone)
        VersionName=findViewById(R.id.VersionName)
        info=findViewById(R.id.info)
        val bmp1 = assets.open("ss1_round.webp").use { BitmapFactory.decodeStream(it) }
        val bmp2 = assets.open("ss2_round.webp").use { BitmapFactory.decodeStream(it) }
        val bmp3 = assets.open("ss3_round.webp").use { BitmapFactory.decodeStream(it) }
        val bmp4 = assets.open("ss0_round.webp").use { BitmapFactory.decodeStream(it) }
        val all= listOf(bmp1,bmp2,bmp3,bmp4)

        imageView.setOnClickListener {

cout++


            // Every third tap shows the next image; once they run out, the hidden form appears
            if( cout % 3==0){

      try {


          // Index is cout / 3 - 1: taps 3, 6, 9 and 12 show bitmaps 0 to 3, and tap 15 asks for
          // index 4, which throws and reaches the catch.
          imageView.setImageBitmap(all[cout / 3 -1])

      }
      catch (e:Exception){


       val administrator =  TextInputLayout(this@About, null, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox).apply {

            hint = "Employee ID"
             addView(TextInputEditText(context))

            }
        // Each later third tap also fails, so every one of them adds another pair of fields and
        // another button.
        thecone.addView(administrator)

        val password =  TextInputLayout(this@About, null, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox).apply {

           hint = "Authentication code"
           addView(TextInputEditText(context))
       }

        thecone.addView(password)

         val button = Button(this@About)
         button.text = "Send"
         thecone.addView(button)

         VersionName.text="SS Authentication initiated"
         info.text="wettvvqteir\u00f1bjwegetsoome\u00f1ugufiiireunnlbiziatiireuruorwzjwegetsoome\u00f1ugu"

      }
            }


        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val versionName = packageManager.getPackageInfo(packageName, 0).versionName

        // Runs at creation, so the form branch later overwrites this text.
        VersionName.text = "${getText(R.string.version)}: $versionName"
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
