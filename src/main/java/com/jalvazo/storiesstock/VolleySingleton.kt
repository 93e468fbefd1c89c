/*
 * Application subclass that runs first at process start and stores itself, a Prefs instance and a
 * lazily built Volley queue for the rest of the app.
 */
package com.jalvazo.storiesstock

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {


    override fun onCreate() {
        super.onCreate()
        // The top-level prefs below reads the companion field, so that field has to be set here
        // before any code uses prefs.
        instance = this
        prefs = Prefs(applicationContext)
        AppOpenManager(this)
    }

    companion object {
        private val TAG = VolleySingleton::class.java.simpleName

        private var instance: VolleySingleton? = null

        @Synchronized
        fun getInstance(): VolleySingleton? {
            return instance
        }

        var prefs: Prefs? = null
    }

    /**
     * The queue is built from the application context on first read and reused afterwards.
     */
    var requestQueue: RequestQueue? = null
        get() {
            if(field== null)
                field=Volley.newRequestQueue(applicationContext)

            return field
        }
        private set

    fun <T> addToRequestQueue(request: Request<T>) {
        // Every request gets the same tag, the simple class name.
        request.tag = TAG
        requestQueue?.add(request)
    }
}

/**
 * Resolved on first access and cached; the !! needs onCreate to have run first.
 */
val prefs: Prefs by lazy {
    VolleySingleton.prefs!!
}
