/*
 * Shows the privacy policy page in a WebView together with a banner ad. A custom WebViewClient
 * loads every requested link back into the same WebView, so navigation stays inside this screen.
 * The launching intent and any later one delivered to the running activity both go to
 * handleIntent.
 */
package com.jalvazo.storiesstock.action

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.jalvazo.storiesstock.R

class Privacy : AppCompatActivity() {

    private lateinit var adView: AdView
    private lateinit var webVi: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        adView = findViewById(R.id.adView)
        webVi = findViewById(R.id.webVi)

        adView.loadAd(AdRequest.Builder().build())

        webVi.webViewClient = object : WebViewClient() {
            // Returning true tells the WebView the host handled the URL; a null URL is simply
            // skipped.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }

                return true
            }
        }
        webVi.loadUrl("https://studio.example/privacy/politica_de_privacidad.html")
        webVi.settings.javaScriptEnabled = true

        handleIntent(intent)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }


    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
