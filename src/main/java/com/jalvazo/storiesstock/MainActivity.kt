/*
 * Runs the main screen. The drawer's checked item decides which fragment fills the container, the
 * header spinner picks the current story, and the floating button creates an item for the checked
 * section. Each ON_START reloads the stories on a worker thread. The first result picks the
 * opening section through loadFrgment, and every result refills the spinner, whose listener writes
 * prefs.curHisto and reloads the fragment. The fragment always goes in under the tag "mi", and the
 * listeners look it up and cast it according to the checked item. Tutorial guides run one at a
 * time: takeTuto claims activeTuto, and each guide listener clears it when its guide is dismissed.
 */
package com.jalvazo.storiesstock

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.jalvazo.storiesstock.SQLBD.AppDatabase
import com.jalvazo.storiesstock.action.About
import com.jalvazo.storiesstock.action.Privacy
import com.jalvazo.storiesstock.action.Settings
import com.jalvazo.storiesstock.action.editHistoria
import com.jalvazo.storiesstock.action.editNota
import com.jalvazo.storiesstock.fragments.Historia
import com.jalvazo.storiesstock.fragments.Otras
import com.jalvazo.storiesstock.fragments.Todas
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity(), InteractionListener, LifecycleObserver,
    NavigationView.OnNavigationItemSelectedListener {

    lateinit var nav_view: NavigationView
    /**
     * Set only by loadFrgment; its class follows the checked item (Historia, Todas or Otras), and
     * readFromDB uses isInitialized to tell whether a section was opened yet.
     */
    lateinit var fragmentado: Fragment
    /**
     * The spinner position last applied to prefs.curHisto; -1 makes the next selection apply.
     */
    var posi = -1
    /**
     * Cleared by guide listeners on the UI thread and polled by the guide thread in guides, so the
     * write must be visible across threads.
     */
    @Volatile
    var activeTuto = false
    /**
     * Null while no rewarded ad is loaded; RewardedAdListener sets it, and the ad's shown callback
     * clears it.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Null while no interstitial is ready; a section change shows it once and clears it.
     */
    var mInterstitialAd: InterstitialAd? = null

    private lateinit var toolbar: Toolbar
    private lateinit var fab: FloatingActionButton
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var spinner: Spinner

    /**
     * The note kind ("tipo") of each notes section; -1 lists every kind.
     */
    private val kinds = mapOf(R.id.nav_personajes to 1, R.id.nav_lugares to 2, R.id.nav_eventos to 3,
        R.id.nav_magia to 4, R.id.nav_otras to 0, R.id.nav_notas to -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        fab = findViewById(R.id.fab)
        drawerLayout = findViewById(R.id.drawer_layout)
        nav_view = findViewById(R.id.nav_view)
        spinner = nav_view.getHeaderView(0).findViewById(R.id.spinner)

        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        fab.setOnClickListener {
            // Example of the else branch: nav_magia gives kind 4, while nav_notas gives -1, which
            // coerceAtLeast raises to 0, the same as a section missing from kinds.
            when (val section = nav_view.checkedItem?.itemId) {
                R.id.nav_historia -> {
                    // The rewarded ad, if loaded, shows with an empty reward handler, and the
                    // story editor starts either way.
                    rewardedAd?.show(this) {}
                    startActivity(Intent(this, editHistoria::class.java))
                }
                R.id.nav_tags -> (fragmentado as Todas).newvo()
                else -> startActivity(Intent(this, editNota::class.java)
                    .putExtra("tipo", (kinds[section] ?: 0).coerceAtLeast(0)))
            }
        }
        // Makes star run on each ON_START. In the restore below, getInt returns 0 when no section
        // was saved; takeIf skips that case and leaves readFromDB to choose the section.
        lifecycle.addObserver(this)
        // A recreated screen keeps its section: its fragment takes the place of the restored one
        // before that one creates its view and starts a load.
        savedInstanceState?.getInt(SECTION)?.takeIf { it != 0 }?.let { nav_view.setCheckedItem(it); loadFrgment() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when no item is checked, and onCreate then restores nothing.
        nav_view.checkedItem?.let { outState.putInt(SECTION, it.itemId) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun star() {
        // Loads an ad only when none is held, so a restart keeps one that is already ready.
        if (mInterstitialAd == null) loadInterAd()
        if (rewardedAd == null) createAndLoadRewardedAd()
        readFromDB()
    }

    /**
     * Historia calls this after each reload of the stories.
     */
    override fun onFragmentInteraction() {
        readFromDB()
    }

    /**
     * Fills the drawer's spinner with the stories, and with no section shown yet opens the first:
     * the stories with no story yet, else the characters.
     */
    fun readFromDB() {
        thread {
            // If getAppDataBase or DataDao gives null, the thread ends without touching the UI.
            val stories = AppDatabase.getAppDataBase(this)?.DataDao()?.getStories() ?: return@thread
            runOnUiThread {
                // Only the first result opens a section, and later reloads keep the user's choice.
                // With zero stories, the story section opens so one can be created.
                if (!::fragmentado.isInitialized) {
                    nav_view.setCheckedItem(if (stories.isEmpty()) R.id.nav_historia else R.id.nav_personajes)
                    loadFrgment()
                }
                val ids = ArrayList(stories.map { it.idHistoria })
                // indexOf gives -1 when curHisto is not among the stories. Example: for ids [7, 9]
                // and curHisto 3, posi is -1 and the selection is 0, so the listener sees a change
                // and sets curHisto to 7. With curHisto 9, posi is 1 and selecting 1 causes no
                // reload.
                val current = ids.indexOf(prefs.curHisto)
                posi = current
                spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                    stories.map { it.nombre })
                // A new listener each reload, since the ids list changes with the stories.
                spinner.onItemSelectedListener = StorySpinnerListener(this, ids)
                // With no stories no selection is set, and the listener never writes curHisto.
                if (ids.isNotEmpty()) spinner.setSelection(current.coerceAtLeast(0))

                // On the first load, loadFrgment has just claimed activeTuto for the add guide, so
                // the guides(...) calls below return at once. The stories guides appear on a later
                // reload. With stories present, listOfNotNull drops the filter step when the
                // fragment's view has no imageView.
                if (prefs.tuto) {
                    if (ids.isEmpty()) {
                        guides(TapTarget.forView(fab, getText(R.string.tuto_newStory), getText(R.string.tuto_newStory_info))
                                to NewStoryGuideListener(this))
                    } else {
                        val filter = fragmentado.view?.findViewById<ImageView>(R.id.imageView)
                        guides(*listOfNotNull(
                            TapTarget.forView(spinner, getText(R.string.tuto_stories), getText(R.string.tuto_stories_info))
                                    to StoriesGuideListener(this),
                            filter?.let {
                                TapTarget.forView(it, getText(R.string.tuto_filter), getText(R.string.tuto_filter_info)) to
                                        FilterGuideListener(this)
                            },
                            TapTarget.forToolbarNavigationIcon(toolbar, getText(R.string.tuto_menu), getText(R.string.tuto_menu_info))
                                    to MenuGuideListener(this)
                        ).toTypedArray())
                    }
                }
            }
        }
    }

    /**
     * Puts the fragment of the checked section into the content container.
     */
    fun loadFrgment() {
        val section = nav_view.checkedItem
        // Any section other than historia and tags gets an Otras, with its kind taken from kinds,
        // or -1 when the section is missing.
        fragmentado = when (section?.itemId) {
            R.id.nav_historia -> Historia()
            R.id.nav_tags -> Todas()
            else -> Otras(kinds[section?.itemId] ?: -1)
        }
        // commitNow finishes the transaction before returning, so findFragmentByTag("mi") and
        // fragmentado.view are available to the next lines and to readFromDB.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragmentado, "mi").commitNow()
        supportActionBar?.title = section?.title
        if (prefs.tuto) {
            guides(TapTarget.forView(fab, getText(R.string.tuto_add), getText(R.string.tuto_add_info))
                    to AddGuideListener(this))
        }
    }

    /**
     * Shows the guides one after another, each once the one before is dismissed; nothing when a
     * guide already shows.
     */
    private fun guides(vararg steps: Pair<TapTarget, TapTargetView.Listener>) {
        // The first step claims the flag on the calling thread, so a call made while a guide shows
        // returns here without showing anything.
        if (!takeTuto()) return
        thread {
            for ((i, step) in steps.withIndex()) {
                // Each later step polls every 100 ms until the previous guide's listener clears
                // activeTuto and this loop claims it again. If the activity is destroyed while
                // waiting, the thread ends.
                while (i > 0 && !takeTuto()) {
                    if (isDestroyed) return@thread
                    Thread.sleep(100)
                }
                runOnUiThread {
                    TapTargetView.showFor(this, step.first.tintTarget(false).cancelable(true), step.second)
                }
            }
        }
    }

    /**
     * Synchronized so the check and the set happen as one step, and the UI thread and a guide
     * thread cannot both claim the flag.
     */
    @Synchronized
    private fun takeTuto(): Boolean {
        if (activeTuto) return false
        activeTuto = true
        return true
    }

    fun loadInterAd() {
        InterstitialAd.load(this, "ca-app-pub-3940256099942544/1033173712",
            AdRequest.Builder().build(), InterstitialAdListener(this))
    }

    fun createAndLoadRewardedAd() {
        RewardedAd.load(this, "ca-app-pub-3940256099942544/5224354917",
            AdRequest.Builder().build(), RewardedAdListener(TAG, this))
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> startActivity(Intent(this, Settings::class.java))
            R.id.nav_about -> startActivity(Intent(this, About::class.java))
            R.id.nav_privacy -> startActivity(Intent(this, Privacy::class.java))
            else -> {
                nav_view.setCheckedItem(item)
                // The interstitial shows on every section change while one is loaded and is
                // dropped at once. A replacement loads only at the next ON_START.
                mInterstitialAd?.show(this)
                mInterstitialAd = null
                loadFrgment()
            }
        }
        // Runs for every item, including those that open another activity.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            startActivity(Intent(this, Settings::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val SECTION = "section"
    }
}
