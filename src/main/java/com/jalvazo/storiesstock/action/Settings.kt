/*
 * Settings screen combining a preference list with a sign-in panel backed by FirebaseUI and
 * Firebase Auth. onCreate hosts SettingsFragment in the settings container. It wires login to the
 * Google sign-in flow and logout to signing out and clearing the stored user. checkUser shows the
 * profile or the login button from the current Firebase user and runs after creation, sign-out and
 * successful sign-in. The stored uid, the tutorial flag and the theme flags all live in the shared
 * prefs object; the fragment mirrors them into its controls and applies the night mode when they
 * change.
 */
package com.jalvazo.storiesstock.action

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.jalvazo.storiesstock.R
import com.jalvazo.storiesstock.prefs

class Settings : AppCompatActivity() {

    private lateinit var profile: RelativeLayout
    private lateinit var profilePicture: ImageView
    private lateinit var profileName: TextView
    private lateinit var loginButton:Button
    private lateinit var logoutButton:Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        profile = findViewById(R.id.profile)
        profilePicture = findViewById(R.id.profilePicture)
        profileName = findViewById(R.id.profileName)
        loginButton = findViewById(R.id.loginButton)
        logoutButton = findViewById(R.id.logoutButton)

        // Only Google is offered; the result comes back through onActivityResult under RC_SIGN_IN.
        loginButton.setOnClickListener {
            // Choose authentication providers
            val providers = arrayListOf(
                    AuthUI.IdpConfig.GoogleBuilder().build()
            )

            // Create and launch sign-in intent

            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build(),
                    RC_SIGN_IN)
        }
        logoutButton.setOnClickListener {
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener {
                        // Clears the stored uid before refreshing, so the panel and prefs agree
                        // once sign-out completes.
                        prefs.user = null
                        checkUser()
                    }
        }
        checkUser()
    }




    private fun checkUser(){
        // runOnUiThread runs at once when already on the main thread and otherwise posts, so the
        // view changes always happen there.
        runOnUiThread {
              val user = FirebaseAuth.getInstance().currentUser
            if(user!= null){
                profile.visibility= View.VISIBLE
                loginButton.visibility= View.GONE
                profilePicture.setImageURI(user.photoUrl)
                profileName.text = user.displayName

            }else{
                profile.visibility= View.GONE
                loginButton.visibility=  View.VISIBLE

            }

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /**
     * Request code tying the sign-in result to the RC_SIGN_IN branch below; other codes are
     * ignored.
     */
    private val RC_SIGN_IN = 9990
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            RC_SIGN_IN -> {
                val response = IdpResponse.fromResultIntent(data)
                if(resultCode == RESULT_OK){
                    // Stores the uid, or null if Firebase reports no current user.
                    prefs.user = FirebaseAuth.getInstance().currentUser?.uid
                    checkUser()
                   }else
                        {
                    // Any non-OK result, including the user backing out, ends up here.
                    Toast.makeText(this,"algo salio mal al autenticar",Toast.LENGTH_LONG).show()
                }

            }
        }

    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            val tutorial  : SwitchPreferenceCompat? = findPreference("tutorial")
            // Preference widgets start from prefs, not from their own stored values.
            tutorial?.isChecked = prefs.tuto

            tutorial?.setOnPreferenceClickListener {
                // The switch toggles before its click listener runs, so isChecked already holds
                // the new state.
                prefs.tuto =  tutorial.isChecked

              return@setOnPreferenceClickListener  true
            }


            val auto : CheckBoxPreference? = findPreference("auto")
            auto?.isChecked = prefs.autoTheme

            val theme  : SwitchPreferenceCompat? = findPreference("theme")
            theme?.isChecked = prefs.darkMode




            // Shared by theme and auto. Example: auto checked stores autoTheme true, greys out
            // theme and follows the system; auto unchecked with theme on enables theme and selects
            // MODE_NIGHT_YES.
            val dtheme = Preference.OnPreferenceClickListener {
                // Get the preference value.
               theme?.let {  prefs.darkMode =   theme.isChecked }


              auto?.let {   prefs.autoTheme =  auto.isChecked}


                if(prefs.autoTheme) {
                    theme?.isEnabled = false
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }else {

                    theme?.isEnabled = true

                    theme?.let {  prefs.darkMode =   theme.isChecked }

                    if (prefs.darkMode) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }
                }
                // True marks the click handled.
                true
            }

            theme?.setOnPreferenceClickListener(dtheme)


            // Restores the greyed-out state on open when automatic theming was saved.
            if(prefs.autoTheme){

                theme?.isEnabled = false
            }
            auto?.setOnPreferenceClickListener(dtheme)
        }
    }
}
