package com.jalvazo.storiesstock

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.SQLBD.dataDAO
import com.jalvazo.storiesstock.SQLBD.tb_historia
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app's own database, as its screens open it. */
fun dao(): dataDAO = AppDatabase.getAppDataBase(RuntimeEnvironment.getApplication())!!.DataDao()

/** Room refuses the main thread, which is the test's: runs [block] on a worker and waits. */
fun <T> onWorker(block: () -> T): T {
    var result: Result<T>? = null
    val t = Thread { result = runCatching(block) }
    t.start()
    t.join()
    return result!!.getOrThrow()
}

/** What ended a worker thread of the app; on a device, that ends the app. */
private val died = java.util.Collections.synchronizedList(ArrayList<Throwable>())

/** Lets the app's worker threads and posted work run until [done] holds; fails if one died. */
fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Advances the clock too, so that animations and delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        died.firstOrNull()?.let { throw AssertionError("a thread of the app died", it) }
        if (done()) return
        if (System.currentTimeMillis() > end) {
            if (timeoutMs > 0 && done !== NEVER) fail("condition not reached in $timeoutMs ms")
            return
        }
        Thread.sleep(20)
    }
}

private val NEVER: () -> Boolean = { false }

/** Waits a fixed while for threads with nothing to wait on. */
fun pause(ms: Long = 300) = settle(ms, NEVER)

/** A fresh start for each test: empty tables, no guides, no current story. */
fun freshStart(tuto: Boolean = false) {
    died.clear()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> died.add(e) }
    onWorker { AppDatabase.getAppDataBase(RuntimeEnvironment.getApplication())!!.clearAllTables() }
    prefs.tuto = tuto
    prefs.curHisto = 0
    prefs.user = null
}

/** Stories "Historia" (made current) and "Otra"; returns their ids. */
fun twoStories(): Pair<Int, Int> {
    val stories = onWorker {
        dao().addStory(tb_historia(0, "Historia", ""))
        dao().addStory(tb_historia(0, "Otra", ""))
        dao().getStories()
    }
    val story = stories.first { it.nombre == "Historia" }.idHistoria
    prefs.curHisto = story
    return story to stories.first { it.nombre == "Otra" }.idHistoria
}

/** The texts of the visible views under [root], in order. */
fun texts(root: View): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** Presses OK on the confirmation dialog last shown. */
fun confirm() {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Launches MainActivity as the launcher does and waits for its section. */
fun launchMain(): ActivityController<MainActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    settle { main.get().supportFragmentManager.findFragmentByTag("mi")?.view != null }
    return main
}

/** Picks a section in the drawer and waits for its fragment. */
fun MainActivity.section(id: Int): androidx.fragment.app.Fragment {
    val before = supportFragmentManager.findFragmentByTag("mi")
    nav_view.menu.performIdentifierAction(id, 0)
    settle { supportFragmentManager.findFragmentByTag("mi").let { it !== before && it?.view != null } }
    return supportFragmentManager.findFragmentByTag("mi")!!
}
