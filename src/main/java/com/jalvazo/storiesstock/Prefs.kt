/*
 * Wraps one private SharedPreferences file in typed properties. Each getter reads the stored value
 * or its default, and each setter writes one key with apply, which returns before the write
 * reaches disk.
 */
package com.jalvazo.storiesstock

import android.content.Context
import android.content.SharedPreferences

/**
 * Clase para guardar las prefs del usuario
 */
class Prefs(context: Context) {
    val PREFS_FILENAME = "com.jalvazo.storiesstock.prefs"
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Reads 0 until a story id has been saved.
     */
    var curHisto: Int
        get() = prefs.getInt("curHisto", 0)
        set(value) = prefs.edit().putInt("curHisto", value).apply()
    /**
     * Reads true on a fresh install, until set to false.
     */
    var tuto: Boolean
        get() = prefs.getBoolean("tuto", true)
        set(value) = prefs.edit().putBoolean("tuto", value).apply()
    var clean: Boolean
        get() = prefs.getBoolean("clean", true)
        set(value) = prefs.edit().putBoolean("clean", value).apply()
    var darkMode: Boolean
        get() = prefs.getBoolean("darkMode", false)
        set(value) = prefs.edit().putBoolean("darkMode", value).apply()
    var autoTheme: Boolean
        get() = prefs.getBoolean("autoTheme", true)
        set(value) = prefs.edit().putBoolean("autoTheme", value).apply()
    /**
     * Reads null when nothing is stored; setting null removes the key.
     */
    var user: String?
        get() = prefs.getString("user", null)
        set(value) = prefs.edit().putString("user", value).apply()
}
