/*
 * Checks what the watch face engine draws and how it behaves, by reading pixels of the 454 x 454
 * bitmap that TestHost.startFace renders into. The WithWeatherServer rule resets process state and
 * runs the weather server for each test. startWithWeather places the device in Zurich, starts the
 * face and waits until daily weather is saved. Tests then tap screen edges, send broadcasts or
 * Data Layer items, or toggle settings. They compare fixed areas before and after, against decoded
 * drawables, or against the background colour read at (5, 5).
 */
package ch.belvavio.weatherpremium

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper

import ch.belvavio.core.DataSender
import ch.belvavio.weatherpremium.TestHost.Face
import ch.belvavio.weatherpremium.TestHost.clickRow
import ch.belvavio.weatherpremium.config.ConfigActivity
import ch.belvavio.weatherpremium.config.ConfigOptionChooserActivity
import ch.belvavio.weatherpremium.permission.activities.LocationPermissionActivity
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.WeatherIconProvider

import com.google.android.gms.wearable.DataMap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager

import java.time.Duration
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Native graphics mode makes Canvas draw real pixels, which every pixel comparison here relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Fixed areas of the face: each is either compared with itself before and after a change, or
     * checked for any pixel differing from the background.
     */
    private val temperatureArea = Rect(20, 260, 215, 350)
    private val locationArea = Rect(225, 318, 445, 350)
    private val warningArea = Rect(130, 230, 325, 246)
    private val amPmArea = Rect(200, 428, 254, 453)
    private val secondsArea = Rect(320, 370, 360, 425)
    private val timeArea = Rect(0, 370, 454, 426)
    /**
     * Centres of the five forecast icons, from the right edge round the bottom to the left edge.
     */
    private val forecastIcons = listOf(402 to 262, 337 to 352, 227 to 392, 117 to 352, 52 to 262)

    /**
     * Before each test: fresh process state and a started server; the server is closed after the
     * test.
     */
    @get:Rule
    val host = TestHost.WithWeatherServer()

    private fun startWithWeather(): Face {
        TestHost.setDeviceLocation(47.37, 8.54, "Zurich")
        val face = TestHost.startFace()
        // Returns once the daily forecast is saved, so the main screen has weather to draw.
        TestHost.waitUntil { PreferenceHelper.getDailyWeather(app).isNotEmpty() }
        return face
    }

    /**
     * inScaled false keeps the drawable at its stored size, so pixel coordinates match the
     * resource file; one pixel, by default (128, 128), is compared with the face pixel where that
     * drawable should appear.
     */
    private fun colorOf(drawable: Int, x: Int = 128, y: Int = 128) =
        BitmapFactory.decodeResource(app.resources, drawable, BitmapFactory.Options().apply { inScaled = false }).getPixel(x, y)

    /**
     * The background bitmap's colour at (5, 5) for a state and the current part of day, the same
     * spot the tests read on the face.
     */
    private fun background(state: Int) =
        WeatherIconProvider.getBackground(state, BitmapResizer(app.resources), DayPartManager.getPartOfDay()).getPixel(5, 5)

    /**
     * Copies a Rect of the face row by row into one array of width times height; arrays taken
     * before and after a change are compared with contentEquals.
     */
    private fun Face.area(area: Rect) = IntArray(area.width() * area.height()).also {
        bitmap.getPixels(it, 0, area.width(), area.left, area.top, area.width(), area.height())
    }

    /**
     * Where the face draws over its background in the area.
     */
    private fun Face.drawn(area: Rect) = area(area).map { it != pixel(5, 5) }

    /**
     * The runs of columns where the time draws, left to right; the colons are the runs narrower
     * than 12 columns.
     */
    private fun Face.timeRuns(): List<IntRange> {
        val drawn = drawn(timeArea)
        // Keeps each column with at least one drawn pixel; a pixel's index in the row-major mask
        // is y * width + x.
        val columns = (0 until timeArea.width()).filter { x -> (0 until timeArea.height()).any { drawn[it * timeArea.width() + x] } }
        // Column x extends the last run when that run ends at x - 1, otherwise it starts a new
        // run: columns 3, 4, 5 and 9 give 3..5 and 9..9.
        return columns.fold(mutableListOf<IntRange>()) { runs, x ->
            if (runs.lastOrNull()?.last == x - 1) runs[runs.lastIndex] = runs.last().first..x else runs.add(x..x)
            runs
        }
    }

    /**
     * Only exact opaque white counts, so anti-aliased edges do not match.
     */
    private fun Face.isWhite(x: Int, y: Int) = pixel(x, y) == Color.WHITE

    @Test
    fun mainScreenShowsTheWeatherThatTheServerSent() {
        // Longitude 8 is clear sky at the server, longitude 12 rain.
        val face = startWithWeather()
        // State 1 must be saved, and both the background and the icon at (227, 60) must be the
        // ones for state 1.
        assertEquals(1, PreferenceHelper.getCurrentWeather(app)!!.weatherState)
        assertEquals(background(1), face.pixel(5, 5))
        assertEquals(colorOf(WeatherIconProvider.getIcon(1, DayPartManager.getPartOfDay())), face.pixel(227, 60))
        assertFalse(face.drawn(warningArea).any { it })
        val temperature = face.drawn(temperatureArea)
        val location = face.drawn(locationArea)
        assertTrue(location.any { it })

        // The new place and the update request must lead to new weather; the wait ends once state
        // 6 is saved.
        TestHost.setDeviceLocation(-10.0, 12.3, "Luanda")
        DataUpdateManager.getInstance(app).requestDataUpdate(5)
        TestHost.waitUntil { PreferenceHelper.getCurrentWeather(app)!!.weatherState == 6 }
        assertEquals(background(6), face.pixel(5, 5))
        // Both the temperature and the location name must draw differently afterwards.
        assertNotEquals(temperature, face.drawn(temperatureArea))
        assertNotEquals(location, face.drawn(locationArea))
    }

    @Test
    fun withoutThePermissionTheFaceAsksForItAndWarns() {
        // Without setDeviceLocation no permission is granted, so starting the face opens
        // LocationPermissionActivity and draws a warning.
        val face = TestHost.startFace()
        assertEquals(LocationPermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(face.drawn(warningArea).any { it })
    }

    @Test
    fun edgeTapsSwitchScreensAndTheArrowsFollowTheirSetting() {
        // Bought first so that the extra screens draw their content rather than the unlock
        // overlays.
        TestHost.buyPremium()
        val face = startWithWeather()
        val icon = face.pixel(227, 60)
        // Taps go right, bottom, top, right, right; white at (227, 415) marks the hourly screen
        // and white at (30, 227) an arrow on the daily screen.
        face.tap(440, 227)
        assertTrue("hourly", face.isWhite(227, 415))
        face.tap(227, 440)
        // The radial screen leaves the corner fully transparent, unlike the main background.
        assertTrue("radial", face.isWhite(227, 35) && Color.alpha(face.pixel(5, 5)) == 0)
        face.tap(227, 14)
        assertTrue("hourly", face.isWhite(227, 415))
        face.tap(440, 227)
        assertTrue("daily", !face.isWhite(227, 415) && face.isWhite(30, 227) && face.pixel(227, 60) != icon)
        face.tap(440, 227)
        assertEquals("main", icon, face.pixel(227, 60))

        PreferenceHelper.saveNavigationArrows(app, false)
        // The face learns of the change through a /info_config item with id 806, the id the
        // settings screen sends when the arrows are toggled.
        DataSender("/info_config", DataMap().apply { putInt("id", 806) }, app).start()
        TestHost.waitUntil { !face.isWhite(30, 227) }
        face.tap(440, 227)
        // With the arrows off, a right-edge tap leaves both checked points non-white.
        assertFalse(face.isWhite(227, 415) || face.isWhite(30, 227))
    }

    @Test
    fun hourlyAndDailyScreensShowFiveForecasts() {
        TestHost.buyPremium()
        val face = startWithWeather()
        // Every second hour, the next full hour left out.
        val hours = PreferenceHelper.getHourlyWeather(app).slice(listOf(1, 3, 5, 7, 9))
        face.tap(440, 227)
        // Compared point by point in order, so the first forecast shown must sit at the right-hand
        // centre.
        assertEquals(hours.map { colorOf(WeatherIconProvider.getIcon(it.weatherState, it.partOfDay)) }, forecastIcons.map { face.pixel(it.first, it.second) })

        val days = PreferenceHelper.getDailyWeather(app).take(5)
        face.tap(440, 227)
        // Daily icons use part of day 41 for every day.
        assertEquals(days.map { colorOf(WeatherIconProvider.getIcon(it.weatherState, 41)) }, forecastIcons.map { face.pixel(it.first, it.second) })
    }

    @Test
    fun radialScreenFillsTwelveSlotsAndItsCentreToggles24HAnd12H() {
        TestHost.buyPremium()
        val face = startWithWeather()
        face.tap(440, 227)
        face.tap(227, 440)
        val dial = colorOf(R.drawable.full_day_bg, 227, 227)
        // Slots every 30 degrees starting at the top (minus 90) at radius 155 around (227, 227);
        // slot 3 lands at (382, 227). Each must differ from the bare dial's centre colour.
        for (slot in 0 until 12) {
            val angle = Math.toRadians(30.0 * slot - 90)
            assertNotEquals("slot $slot", dial, face.pixel((227 + 155 * Math.cos(angle)).toInt(), (227 + 155 * Math.sin(angle)).toInt()))
        }
        val centre = Rect(192, 200, 262, 245)
        val label = face.area(centre)
        // A centre tap saves a forecast duration of 30 and must redraw the centre label.
        face.tap(227, 227)
        assertEquals(30, PreferenceHelper.getHourlyForecastDuration(app))
        assertFalse(label.contentEquals(face.area(centre)))

        // The 12H hour labels follow the clock on each tick.
        val hours = Rect(137, 137, 317, 317)
        val labels = face.area(hours)
        // Five hours ahead changes the local hour, so after a tick the hour labels must redraw.
        inZoneHoursAhead(5) {
            app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
            TestHost.idle()
            assertFalse(labels.contentEquals(face.area(hours)))
        }
    }

    /**
     * Swaps the default zone for a fixed offset taken at this instant plus the given hours (1 h
     * plus 5 gives 21,600,000 ms), and restores the old zone in finally, so a failed assertion
     * cannot leave the shifted zone behind.
     */
    private fun inZoneHoursAhead(hours: Int, block: () -> Unit) {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + hours * 3_600_000, "Ahead"))
            block()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun nonPremiumUsersSeeTheUnlockOverlayThatOpensTheSettings() {
        val face = startWithWeather()
        // Without premium each screen change shows an unlock overlay, matched by one pixel at
        // (100, 170).
        for ((tap, overlay) in listOf((440 to 227) to R.drawable.unlock_daily, (227 to 440) to R.drawable.unlock_24, (440 to 227) to R.drawable.week_unlock)) {
            face.tap(tap.first, tap.second)
            assertEquals(colorOf(overlay, 100, 170), face.pixel(100, 170))
        }
        // A centre tap on the last overlay opens ConfigActivity with auto_buy set.
        face.tap(227, 227)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(ConfigActivity::class.java.name, settings.component?.className)
        assertTrue(settings.getBooleanExtra("auto_buy", false))
    }

    @Test
    fun ambientModeDrawsOutlinesWithoutSecondsAndReturnsToTheMainScreen() {
        TestHost.buyPremium()
        val face = startWithWeather()
        face.tap(440, 227)
        // Entered from the hourly screen; the checks below expect the main screen's icon in its
        // ambient form.
        face.engine.onAmbientModeChanged(true, 0)
        TestHost.idle()
        val part = DayPartManager.getPartOfDay()
        // Ambient draws no background and nothing in the seconds area.
        assertEquals(0, Color.alpha(face.pixel(5, 5)))
        assertEquals(colorOf(WeatherIconProvider.getIcon(1, part, true)), face.pixel(227, 60))
        assertTrue(face.area(secondsArea).all { it == Color.TRANSPARENT })
        // With no tick, the minutes start within a separator's width of the colon.
        face.timeRuns().let { runs ->
            val colon = runs.indexOfFirst { it.count() < 12 }
            // The first run narrower than 12 columns is a colon; the next run must begin less than
            // 18 columns after it.
            assertTrue(runs[colon + 1].first - runs[colon].last < 18)
        }

        // Leaving ambient brings back the background, the normal icon and the seconds.
        face.engine.onAmbientModeChanged(false, 0)
        TestHost.idle()
        assertEquals(background(1), face.pixel(5, 5))
        assertEquals(colorOf(WeatherIconProvider.getIcon(1, part)), face.pixel(227, 60))
        assertTrue(face.area(secondsArea).any { it != background(1) })
        // Neither colon is covered by the minutes.
        assertEquals(2, face.timeRuns().count { it.count() < 12 })
    }

    @Test
    fun timeTicksRefreshThePartOfDayAndZoneChangesReachTheTime() {
        // 12-hour format gives the face an AM/PM marker to compare below.
        PreferenceHelper.saveTimeFormat(app, 12)
        val face = startWithWeather()
        // Night until three hours before a sunrise, or day between a sunrise and a sunset.
        val night = DayPartManager.getPartOfDay() != 43
        // A part other than 43 puts the sunrise three hours ahead and bc_clear_04 is expected;
        // otherwise the sunrise lies three hours back inside an eight-hour day and bc_clear_02 is
        // expected.
        val sunrise = System.currentTimeMillis() + if (night) 3 * 3_600_000L else -3 * 3_600_000L
        DayPartManager.reset()
        DayPartManager.addDayNightData(Date(sunrise), Date(sunrise + 8 * 3_600_000L))
        // The tick makes the face read the part of day again.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        TestHost.idle()
        assertEquals(colorOf(if (night) R.drawable.bc_clear_04 else R.drawable.bc_clear_02, 5, 5), face.pixel(5, 5))

        val amPm = face.area(amPmArea)
        // Twelve hours ahead flips AM and PM, so the marker must redraw after the zone change.
        inZoneHoursAhead(12) {
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            TestHost.idle()
            assertFalse(amPm.contentEquals(face.area(amPmArea)))
        }
    }

    @Test
    fun aTapHoldsTheScreenOnForTheChosenTime() {
        PreferenceHelper.saveScreenTime(app, 15)
        val face = TestHost.startFace()
        face.tap(227, 227)
        // A screen time of 15 seconds: the tap takes a wake lock that stays held while hidden,
        // still held at 14 s and released by 16 s.
        face.engine.onVisibilityChanged(false)
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertTrue(lock.isHeld)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(lock.isHeld)
    }

    @Test
    fun settingsChangesReachTheFace() {
        val face = startWithWeather()
        // Starts without an AM/PM marker; the time format toggle on a separate settings screen
        // must make one appear.
        assertFalse(face.drawn(amPmArea).any { it })
        val settings = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        clickRow(settings.findViewById(R.id.recyclerView), "Time format")
        TestHost.waitUntil { face.drawn(amPmArea).any { it } }

        val celsius = PreferenceHelper.getCurrentWeather(app)!!.temperature
        val weather = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, Intent().putExtra("request", 811)).setup().get()
        clickRow(weather.findViewById(R.id.settingView), "Unit")
        TestHost.waitUntil { PreferenceHelper.getCurrentWeather(app)!!.temperature != celsius }
        // The unit toggle converts the saved temperature, within 0.3: 20 times 9/5 plus 32 gives
        // 68.
        assertEquals(celsius * 9 / 5 + 32, PreferenceHelper.getCurrentWeather(app)!!.temperature, 0.3)
    }
}
