/*
 * Drives the app's secondary screens under Robolectric and checks their effect on prefs, Firebase
 * and the shared Volley queue. Screens are either built directly or reached through fromDrawer,
 * which fires a drawer item on MainActivity and builds the screen from the intent MainActivity
 * started, so extras travel as in the app. Preferences are set before a screen is built and read
 * back after taps. Tutorial guides are found as TapTargetView children of the window decor and
 * told apart by their listener type, read through reflection. Results that arrive later are
 * awaited with settle instead of being asserted at once.
 */
package com.jalvazo.storiesstock

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.firebase.ui.auth.AuthUI
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.jalvazo.storiesstock.SQLBD.tb_historia
import com.jalvazo.storiesstock.SQLBD.tb_nota
import com.jalvazo.storiesstock.action.About
import com.jalvazo.storiesstock.action.Privacy
import com.jalvazo.storiesstock.action.Settings
import com.jalvazo.storiesstock.action.editHistoria
import com.jalvazo.storiesstock.action.editNota
import com.jalvazo.storiesstock.action.tagLink
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/** Settings, sign-in, About, Privacy, guides, ads, push service and network queue. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun setUp() {
        freshStart()
        // Signing out after freshStart means each test begins with no Firebase user, which the
        // sign-in test relies on to see the login button first.
        FirebaseAuth.getInstance().signOut()
    }

    /** Opens [id] from MainActivity's drawer and starts the screen it asks for. */
    private fun <T : Activity> fromDrawer(id: Int, cls: Class<T>): T {
        val main = launchMain().get()
        // performIdentifierAction runs the drawer's selection handling as a tap on that item
        // would.
        main.nav_view.menu.performIdentifierAction(id, 0)
        // nextStartedActivity takes the intent MainActivity passed to startActivity, and the
        // assertion catches a drawer item wired to the wrong screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        // Building the screen from that same intent keeps any extras the drawer put on it.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The cast throws if the settings container holds no fragment or another type, so it is only
     * called after setup().
     */
    private fun preferences(settings: Settings) =
        settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    @Test
    fun settingsStartFromPrefsAndSetTutorialAndTheme() {
        // All three flags start false, so the first assertion sees every preference unchecked only
        // if the screen reads them from prefs.
        prefs.tuto = false
        prefs.autoTheme = false
        prefs.darkMode = false
        val controller = Robolectric.buildActivity(Settings::class.java).setup()
        val fragment = preferences(controller.get())
        val tutorial = fragment.findPreference<SwitchPreferenceCompat>("tutorial")!!
        val auto = fragment.findPreference<CheckBoxPreference>("auto")!!
        val theme = fragment.findPreference<SwitchPreferenceCompat>("theme")!!
        assertEquals(listOf(false, false, false), listOf(tutorial.isChecked, auto.isChecked, theme.isChecked))
        assertTrue(theme.isEnabled)

        tutorial.performClick()
        assertTrue(prefs.tuto)
        // Each click on the theme switch toggles darkMode and applies the night mode at once: the
        // first click gives yes and the second gives no.
        theme.performClick()
        assertTrue(prefs.darkMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        theme.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // Automatic wins: it follows the system and locks the theme switch.
        auto.performClick()
        assertTrue(prefs.autoTheme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertFalse(theme.isEnabled)
        // A click on a disabled preference has no effect, so the mode stays follow-system.
        theme.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        // And opening the screen again keeps the switch locked.
        val again = preferences(Robolectric.buildActivity(Settings::class.java).setup().get())
        assertFalse(again.findPreference<SwitchPreferenceCompat>("theme")!!.isEnabled)
    }

    @Test
    fun signInStoresTheUserAndSignOutClearsIt() {
        val settings = fromDrawer(R.id.action_settings, Settings::class.java)
        val login = settings.findViewById<View>(R.id.loginButton)
        val profile = settings.findViewById<View>(R.id.profile)
        // The login button's visibility is set after setup, so the test waits for it before
        // checking that the profile is hidden.
        settle { login.visibility == View.VISIBLE }
        assertEquals(View.GONE, profile.visibility)

        login.performClick()
        // The click starts sign-in for a result. Taking that request lets the test answer it
        // through receiveResult.
        val signIn = shadowOf(settings).nextStartedActivityForResult
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.intent.action)
        // A cancelled sign-in says so.
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        assertEquals("algo salio mal al autenticar", ShadowToast.getTextOfLatestToast())
        assertNull(prefs.user)

        // The Firebase user is set before the OK result arrives, so the result handling finds
        // uid-1 and stores it in prefs.user.
        FirebaseAuth.getInstance().signInForTest(FirebaseUser("uid-1", "Ana", null))
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        settle { profile.visibility == View.VISIBLE }
        assertEquals("uid-1", prefs.user)
        assertEquals("Ana", settings.findViewById<TextView>(R.id.profileName).text)
        assertEquals(View.GONE, login.visibility)

        // Sign-out must clear both prefs.user and the Firebase user, and swap the two views back.
        settings.findViewById<View>(R.id.logoutButton).performClick()
        settle { login.visibility == View.VISIBLE }
        assertNull(prefs.user)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.GONE, profile.visibility)
    }

    @Test
    fun aboutShowsTheVersionAndEveryThirdTapTheNextScreenshot() {
        val about = fromDrawer(R.id.nav_about, About::class.java)
        val versionName = about.findViewById<TextView>(R.id.VersionName)
        assertEquals("Version: 0.9.5", versionName.text.toString())
        val image = about.findViewById<ImageView>(R.id.imageView)
        val shown = ArrayList<Any?>()
        // Twelve taps: taps 3, 6, 9 and 12 each replace the drawable, and the other eight leave
        // the same object in place.
        for (tap in 1..12) {
            val before = image.drawable
            image.performClick()
            if (tap % 3 == 0) {
                assertNotSame(before, image.drawable)
                shown.add((image.drawable as android.graphics.drawable.BitmapDrawable).bitmap)
            } else {
                assertSame(before, image.drawable)
            }
        }
        // Four replacements give four distinct bitmaps, so no screenshot repeats within the twelve
        // taps.
        assertEquals(4, shown.distinct().size)
        // Tap 15 adds the form.
        val form = about.findViewById<LinearLayout>(R.id.thecone)
        val children = form.childCount
        // Taps 13, 14 and 15 make fifteen. After them the form has three more children and the
        // version line has changed.
        repeat(3) { image.performClick() }
        assertEquals(children + 3, form.childCount)
        assertTrue(versionName.text.toString() != "Version: 0.9.5")
    }

    @Test
    fun privacyLoadsThePolicyAndRequestsABanner() {
        val privacy = fromDrawer(R.id.nav_privacy, Privacy::class.java)
        // The web view's last loaded URL shows which policy page was opened, and a non-null AdView
        // request shows that a banner load was asked for.
        assertEquals("https://studio.example/privacy/politica_de_privacidad.html",
            shadowOf(privacy.findViewById<WebView>(R.id.webVi)).lastLoadedUrl)
        assertNotNull(privacy.findViewById<AdView>(R.id.adView).request)
    }

    /**
     * Guides are attached as direct children of the decor view, so only that level is searched. An
     * empty list means no guide is showing.
     */
    private fun guides(activity: Activity): List<TapTargetView> {
        val decor = activity.window.decorView as ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<TapTargetView>()
    }

    /**
     * TapTargetView keeps its listener in a private field. Reading it by reflection lets a test
     * identify a guide by listener type and fire onTargetClick as a tap on the target would.
     */
    private fun TapTargetView.listener() = TapTargetView::class.java.getDeclaredField("listener")
        .apply { isAccessible = true }.get(this) as TapTargetView.Listener

    /** Waits for the guide whose listener is of type [T]. */
    private inline fun <reified T> guide(activity: Activity): TapTargetView {
        settle { guides(activity).any { it.listener() is T } }
        return guides(activity).first { it.listener() is T }
    }

    @Test
    fun mainScreenGuidesShowInTurnAndDoWhatTheySay() {
        // With one stored story, the main screen runs the guide sequence for existing stories
        // rather than the new-story guide covered by the next test.
        onWorker { dao().addStory(tb_historia(0, "Historia", "")) }
        prefs.tuto = true
        val controller = launchMain()
        val main = controller.get()
        // The FAB guide creates the section's item: a character.
        val fabGuide = guide<AddGuideListener>(main)
        assertTrue(main.activeTuto)
        // Clicking the FAB guide's target starts the item editor with tipo 1 and ends the active
        // tutorial step.
        fabGuide.listener().onTargetClick(fabGuide)
        assertEquals(1, shadowOf(main).nextStartedActivity.getIntExtra("tipo", -1))
        settle { !main.activeTuto }

        // Back on the screen, the guides of the stories, the filter and the drawer follow.
        controller.pause().stop().restart().start().resume()
        // dismiss(false) closes a guide without tapping its target, and the following guide must
        // still appear.
        guide<StoriesGuideListener>(main).dismiss(false)
        val filter = guide<FilterGuideListener>(main)
        // Tapping the filter guide's target opens the filters panel inside the current fragment.
        filter.listener().onTargetClick(filter)
        val filters = main.fragmentado.requireView().findViewById<View>(R.id.filters)
        settle { filters.visibility == View.VISIBLE }
        guide<MenuGuideListener>(main).dismiss(false)
        // After the drawer guide, the tutorial is no longer active and no guide is left on screen.
        settle { !main.activeTuto && guides(main).isEmpty() }
    }

    @Test
    fun withNoStoryTheGuideOpensANewStory() {
        prefs.tuto = true
        val controller = launchMain()
        val main = controller.get()
        // With no story stored, dismissing the first guide and coming back leads to the new-story
        // guide instead of the stories guides.
        guide<AddGuideListener>(main).dismiss(false)
        settle { !main.activeTuto }
        controller.pause().stop().restart().start().resume()
        val newStory = guide<NewStoryGuideListener>(main)
        newStory.listener().onTargetClick(newStory)
        assertEquals(editHistoria::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        settle { !main.activeTuto }
    }

    @Test
    fun editScreensShowTheirGuidesOnlyWithTheTutorialOn() {
        val app = RuntimeEnvironment.getApplication()
        // Story 1 and a note with id 1 under it give the edit screens records to open.
        onWorker {
            dao().addStory(tb_historia(1, "Historia", ""))
            dao().addNota(tb_nota(1, "n", "", 1, 1, 1))
        }
        prefs.curHisto = 1
        // editNota and tagLink both receive the extra id 1, matching the seeded data.
        val screens = listOf(Intent(app, editHistoria::class.java), Intent(app, editNota::class.java).putExtra("id", 1),
            Intent(app, tagLink::class.java).putExtra("id", 1))
        for (intent in screens) {
            // The cast is unchecked but holds, since each intent names an Activity subclass.
            val off = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            pause()
            assertTrue(guides(off).isEmpty())
        }
        prefs.tuto = true
        for (intent in screens) {
            val on = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Each guide in turn, until the screen has shown them all.
            settle { guides(on).isNotEmpty() }
            // Dismissing every shown guide and pausing lets the screen put up its next guide. The
            // loop ends when a pause brings no further guide.
            while (guides(on).isNotEmpty()) {
                guides(on).forEach { it.dismiss(false) }
                pause()
            }
        }
        prefs.tuto = false
        // A final MainActivity built with the tutorial off shows no guide.
        val quiet = launchMain().get()
        pause()
        assertTrue(guides(quiet).isEmpty())
    }

    @Test
    fun mainActivityLoadsAndShowsItsAds() {
        val controller = launchMain()
        val main = controller.get()
        // Both ads load asynchronously, so the test waits until MainActivity holds both.
        settle { main.mInterstitialAd != null && main.rewardedAd != null }
        // The interstitial shows when the section changes.
        main.section(R.id.nav_tags)
        assertNull(main.mInterstitialAd)
        // The rewarded ad shows when a new story is started, and the shown ad is dropped.
        main.section(R.id.nav_historia)
        main.findViewById<View>(R.id.fab).performClick()
        assertNull(main.rewardedAd)
        // Back on the screen both are loaded again; a failed load leaves none.
        controller.pause().stop().restart().start().resume()
        settle { main.mInterstitialAd != null && main.rewardedAd != null }
        // Calling the failure callbacks directly, with a built LoadAdError, checks that a failed
        // load leaves each field null even after an earlier successful load.
        InterstitialAdListener(main).onAdFailedToLoad(LoadAdError(3, "no fill"))
        RewardedAdListener("test", main).onAdFailedToLoad(LoadAdError(3, "no fill"))
        assertNull(main.mInterstitialAd)
        assertNull(main.rewardedAd)

        // Banners on the editing screens.
        val app = RuntimeEnvironment.getApplication()
        // Each editing screen is built from a bare intent and must still ask its banner for an ad.
        for (screen in listOf(editHistoria::class.java, editNota::class.java)) {
            val edit = Robolectric.buildActivity(screen, Intent(app, screen)).setup().get()
            assertNotNull(edit.findViewById<AdView>(R.id.adView).request)
        }
    }

    @Test
    fun appOpenAdShowsWhenTheAppComesToTheForeground() {
        // Android starts the manifest's lifecycle-process provider with the app; Robolectric
        // starts providers only when asked, so the test does that host step.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer::class.java,
            "com.jalvazo.storiesstock.lifecycle-process")
        val app = RuntimeEnvironment.getApplication()
        // Application keeps its lifecycle callbacks in a private list. Reading that list finds the
        // AppOpenManager the app registered, and single() fails if there is none or more than one.
        val callbacks = android.app.Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(app) as List<*>
        val manager = callbacks.filterIsInstance<AppOpenManager>().single()
        // appOpenAd is private, so it is read by reflection. Null means no ad is loaded yet.
        val field = AppOpenManager::class.java.getDeclaredField("appOpenAd").apply { isAccessible = true }
        val controller = launchMain()
        settle { field.get(manager) != null }
        val first = field.get(manager) as AppOpenAd
        // Stopping the only activity and waiting before restarting lets the process lifecycle
        // record the app as backgrounded, so the restart counts as a return to the foreground.
        controller.pause().stop()
        pause(1500)
        controller.restart().start().resume()
        // The loaded ad was shown over the activity, and a fresh one is loaded for next time.
        settle { field.get(manager).let { it != null && it !== first } }
        assertNotNull(first.fullScreenContentCallback)
    }

    @Test
    fun pushServiceIsDeclaredAndStarts() {
        val app = RuntimeEnvironment.getApplication()
        // Querying the messaging action within the app's own package finds services declared for
        // it, and single() fails unless exactly one matches.
        val found = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(MyFirebaseMessagingService::class.java.name, found.single().serviceInfo.name)
        // Building and creating the service checks that it can be instantiated and that its
        // onCreate completes.
        assertNotNull(Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get())
    }

    @Test
    fun requestQueueSendsTaggedRequestsToTheServer() {
        // Port 0 lets the system pick a free port, which the request URL reads back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets a 200 response with the body "hola".
        server.createContext("/") { exchange ->
            val body = "hola".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val volley = VolleySingleton.getInstance()!!
            var answer: String? = null
            val request = StringRequest(Request.Method.GET, "http://127.0.0.1:${server.address.port}/",
                { answer = it }, { answer = "error: $it" })
            volley.addToRequestQueue(request)
            // A larger argument than elsewhere allows for a real network round trip.
            settle(10000) { answer != null }
            assertEquals("hola", answer)
            // addToRequestQueue sets the request's tag to VolleySingleton before queueing it.
            assertEquals("VolleySingleton", request.tag)
            // Two reads return the same object, so a single queue serves every caller.
            assertSame(volley.requestQueue, volley.requestQueue)
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
