/*
 * Drives the settings screens under Robolectric and checks what they show, what they save through
 * PreferenceHelper and which ids they send on the Data Layer. Each test starts from
 * TestHost.newProcess() and opens a screen with launch. It then clicks rows by title and reads
 * them back through TestHost.rows. Screens started for a result are run by answer, which launches
 * the child with the parent's request intent and feeds the child's result back, using the result
 * code that the ResultAtFinish shadow recorded at finish. Sent ids are collected by a listener
 * registered before the clicks and awaited with TestHost.waitUntil.
 */
package ch.belvavio.weatherpremium

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.weatherpremium.TestHost.Row
import ch.belvavio.weatherpremium.TestHost.clickRow
import ch.belvavio.weatherpremium.TestHost.rows
import ch.belvavio.weatherpremium.config.ConfigActivity
import ch.belvavio.weatherpremium.config.ConfigOptionChooserActivity
import ch.belvavio.weatherpremium.config.ConfirmDialog
import ch.belvavio.weatherpremium.config.WeatherConfigActivity
import ch.belvavio.weatherpremium.promo.PromotionInputActivity
import ch.belvavio.weatherpremium.utility.PreferenceHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SettingsTest.ResultAtFinish::class])
class SettingsTest {

    /**
     * The Robolectric application, used as the Context for every PreferenceHelper read and write
     * and for the app's package name.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the static singletons, Data Layer listeners, owned purchases and permission state
     * that an earlier test may have left behind.
     */
    @Before
    fun setUp() = TestHost.newProcess()

    /**
     * setup runs create, start and resume. The idle afterwards runs posted main-thread work, such
     * as list updates, before the test reads the screen. A null intent leaves Robolectric to build
     * its default one.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { TestHost.idle() }

    private fun settings(intent: Intent? = null) = launch(ConfigActivity::class.java, intent)

    /**
     * ConfigOptionChooserActivity keeps its list under R.id.settingView and the other screens use
     * R.id.recyclerView, so the getter chooses by type and row helpers work on both.
     */
    private val Activity.list: RecyclerView
        get() = findViewById(if (this is ConfigOptionChooserActivity) R.id.settingView else R.id.recyclerView)

    /**
     * As on a device, an activity's result is the one set when it finishes; Robolectric itself
     * keeps the last one set.
     */
    @Implements(Activity::class)
    class ResultAtFinish : ShadowActivity() {
        // Null until the first finish; once set, a later finish keeps the first value.
        var result: Int? = null

        @Implementation
        override fun finish() {
            // resultCode holds the last value set; copying it before super.finish freezes it at
            // the moment of finishing.
            if (result == null) result = resultCode
            super.finish()
        }
    }

    /**
     * Runs the activity that [parent] started for a result, answered by [answer], and hands its
     * result back when it finishes.
     */
    private fun <T : Activity> answer(parent: Activity, type: Class<T>, answer: (T) -> Unit) {
        // Consumes the next request that the parent started for a result, so requests are answered
        // in the order they were started.
        val request = shadowOf(parent).nextStartedActivityForResult
        // Fails early if the parent started a different activity from the one the test means to
        // answer.
        assertEquals(type.name, request.intent.component?.className)
        // The child gets the request's own intent, so it sees the extras the parent sent.
        val child = launch(type, request.intent)
        answer(child)
        // A child that never finished, such as the provider list after a locked choice, leaves
        // result null and nothing goes back to the parent.
        val result = (shadowOf(child) as ResultAtFinish).result ?: return
        // Looks up the request by its intent to recover the request code, then delivers the
        // child's code and result intent to the parent; the idle lets the parent act on it.
        shadowOf(parent).receiveResult(request.intent, result, shadowOf(child).resultIntent)
        TestHost.idle()
    }

    @Test
    fun settingsListShowsTheSavedValues() {
        // Stored values show reformatted: 20 becomes "20 seconds" and "MM.dd.yy" shows as
        // "mm.dd.yy". Time format and arrows are not saved here, so "24 hours" and "Enabled" are
        // what the list shows without a saved value.
        PreferenceHelper.saveScreenTime(app, 20)
        PreferenceHelper.saveDateFormat(app, "MM.dd.yy")
        // Rows are compared in order, including headers with no subtitle and a final row with an
        // empty title; every row must be enabled, that is, not grey.
        assertEquals(
            listOf(
                Row("Settings", null, true),
                Row("Screen time", "20 seconds", true),
                Row("Time format", "24 hours", true),
                Row("Date format", "mm.dd.yy", true),
                Row("Weather", null, true),
                Row("Navigation arrows", "Enabled", true),
                Row("More dials", null, true),
                Row("Buy premium", null, true),
                Row("", null, true)
            ),
            rows(settings().list)
        )
    }

    @Test
    fun togglesSaveRefreshTheirRowAndSendTheirId() {
        // Registered before the screen opens, so every id sent afterwards is captured in send
        // order.
        val sent = TestHost.sentConfigIds()
        val screen = settings()
        clickRow(screen.list, "Time format")
        clickRow(screen.list, "Date format")
        clickRow(screen.list, "Navigation arrows")
        // Sends arrive asynchronously, so the test polls until all three are in, with a 15 second
        // limit.
        TestHost.waitUntil { sent.size == 3 }

        // One id per toggle, in the order of the clicks above.
        assertEquals(listOf(802, 804, 806), sent)
        // One click moves the time format from 24 to 12 hours and turns the arrows off.
        assertEquals(12, PreferenceHelper.getTimeFormat(app))
        assertEquals("MM.dd.yy", PreferenceHelper.getDateFormat(app))
        assertFalse(PreferenceHelper.areNavigationArrowsOn(app))
        // Read again from the same screen, so each row must have been rebound after its click.
        val subtitles = rows(screen.list).associate { it.title to it.subtitle }
        assertEquals("12 hours", subtitles["Time format"])
        assertEquals("mm.dd.yy", subtitles["Date format"])
        assertEquals("Disabled", subtitles["Navigation arrows"])
    }

    @Test
    fun screenTimeIsConfirmedChosenSavedAndSent() {
        val sent = TestHost.sentConfigIds()
        val screen = settings()
        // Screen time passes through two screens started by the settings screen, a ConfirmDialog
        // and then a chooser; answer has to take them in this order.
        clickRow(screen.list, "Screen time")
        answer(screen, ConfirmDialog::class.java) { it.findViewById<android.view.View>(R.id.okBtn).performClick() }
        answer(screen, ConfigOptionChooserActivity::class.java) { clickRow(it.list, "30 seconds") }
        // Waits for id 801 before checking what was saved.
        TestHost.waitUntil { 801 in sent }

        assertEquals(30, PreferenceHelper.getScreenTime(app))
        assertEquals("30 seconds", rows(screen.list).first { it.title == "Screen time" }.subtitle)
    }

    @Test
    fun weatherSettingsToggleTheUnitAndLockDarkSkyForNonPremiumUsers() {
        val sent = TestHost.sentConfigIds()
        // Opens the chooser directly with request 811, whose list holds the Unit, Location and
        // Weather provider rows clicked below.
        val chooser = launch(ConfigOptionChooserActivity::class.java, Intent().putExtra("request", 811))
        clickRow(chooser.list, "Unit")
        // A single click toggles the unit: 70 is saved, the subtitle reads Fahrenheit and id 803
        // is sent.
        TestHost.waitUntil { 803 in sent }
        assertEquals(70, PreferenceHelper.getWeatherUnit(app))
        assertEquals("Fahrenheit", rows(chooser.list).first { it.title == "Unit" }.subtitle)

        clickRow(chooser.list, "Location")
        // Only the started component is checked; WeatherConfigActivity itself is not run.
        assertEquals(WeatherConfigActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component?.className)

        clickRow(chooser.list, "Weather provider")
        answer(chooser, ConfigOptionChooserActivity::class.java) { providers ->
            assertFalse(rows(providers.list).first { it.title == "Dark Sky" }.enabled)
            // A disabled provider only raises a toast, so the chooser stays open, answer delivers
            // nothing and the saved provider stays 1.
            clickRow(providers.list, "Dark Sky")
            assertEquals("Buy premium to unlock", ShadowToast.getTextOfLatestToast())
            assertFalse(providers.isFinishing)
        }
        assertEquals(1, PreferenceHelper.getWeatherProviderApi(app))
    }

    @Test
    fun buyingStaysUnpaidUntilAPurchaseIsOwned() {
        val sent = TestHost.sentConfigIds()
        val screen = settings()
        clickRow(screen.list, "Buy premium")
        // With no owned purchase, the click leaves premium off and the row in place.
        assertFalse(PreferenceHelper.getPremiumStatus(app))
        assertTrue(rows(screen.list).any { it.title == "Buy premium" })

        // buyPremium adds an owned purchase and opens another settings screen, which finds it,
        // saves premium and sends 888.
        TestHost.buyPremium()
        TestHost.waitUntil { 888 in sent }
        assertTrue(PreferenceHelper.getPremiumStatus(app))
        // Checked on a freshly built screen, whose list must leave out the Buy premium row.
        assertFalse(rows(settings().list).any { it.title == "Buy premium" })
    }

    @Test
    fun moreDialsAndTheUrlExtraOpenTheStore() {
        // With a KEY_URL extra the screen opens a market link for that package at once, as its
        // first started activity.
        val screen = settings(Intent().putExtra(ConfigActivity.KEY_URL, "ch.example.dial"))
        assertEquals(Uri.parse("market://details?id=ch.example.dial"), shadowOf(screen).nextStartedActivity.data)

        // More dials opens a play.google.com page for the app's own package with ACTION_VIEW.
        clickRow(screen.list, "More dials")
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("play.google.com", store.data?.host)
        assertEquals(app.packageName, store.data?.getQueryParameter("id"))

        // Without a market app, the web store page opens.
        shadowOf(app).checkActivities(true)
        // With checkActivities on, only intents that resolve can start. Here only the https store
        // page resolves, so the market link cannot open and the screen must open the web page.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ch.example.dial")),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
            }
        )
        val fallback = settings(Intent().putExtra(ConfigActivity.KEY_URL, "ch.example.dial"))
        assertEquals("https", shadowOf(fallback).nextStartedActivity.data?.scheme)
    }

    @Test
    fun promotionRefusesBlankAndWrongCodes() {
        val screen = launch(PromotionInputActivity::class.java)
        // A blank code and a well-formed but unknown code must both meet the same refusal.
        for (code in listOf("  ", "WINTER2019")) {
            screen.findViewById<EditText>(R.id.etToken).setText(code)
            screen.findViewById<android.view.View>(R.id.btRedeem).performClick()
            assertEquals("This code is not valid", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(PreferenceHelper.getPremiumStatus(app))
        // Refusals leave the screen open.
        assertFalse(screen.isFinishing)
    }
}
