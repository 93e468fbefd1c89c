package com.jalvazo.storiesstock

/**
 * Resolved on first use; throws if VolleySingleton.onCreate has not run.
 */
val prefs: Prefs by lazy {
    VolleySingleton.prefs!!
}
