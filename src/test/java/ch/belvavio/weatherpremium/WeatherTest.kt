/*
 * Drives the weather controller through the local weather server that the rule starts, and checks
 * the plain helpers that turn conditions into states and drop past forecasts. Each controller test
 * calls update to save a provider and run updateAll, waits until the current, hourly and daily
 * LiveData all hold values, and then has checkForecast compare them with what the server's formula
 * predicts. That formula takes the whole degrees of longitude as the condition index, steps one
 * further per hourly or daily entry, and is looked up in states. The forecasts are also read back
 * from the preferences of the Robolectric application.
 */
package ch.belvavio.weatherpremium

import ch.belvavio.core.utils.DateUtils
import ch.belvavio.weatherpremium.utility.Helper
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.WeatherController
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather
import ch.belvavio.weatherpremium.weather.model.getStateForDarkSkyApi
import ch.belvavio.weatherpremium.weather.model.getStateForOpenWeather
import ch.belvavio.weatherpremium.weather.model.removePastDailyForecasts
import ch.belvavio.weatherpremium.weather.model.removePastHourlyForecasts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    /**
     * The same application is passed to the preferences and to WeatherController.getInstance, so
     * what the controller stores can be read back here.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The states of the server's eight conditions, in its order, for both services.
     */
    private val states = listOf(1, 2, 3, 4, 6, 5, 8, 11)

    @get:Rule
    val host = TestHost.WithWeatherServer()

    private fun update(provider: Int, lat: Double, lon: Double): WeatherController {
        PreferenceHelper.saveWeatherProviderApi(app, provider)
        // Returns the controller at once; its LiveData are filled later on the main thread, so
        // callers must wait with waitForAll or TestHost.waitUntil before reading them.
        return WeatherController.getInstance(app).apply { updateAll(lat, lon) }
    }

    private fun WeatherController.waitForAll() = TestHost.waitUntil {
        // The values may arrive at different times, so waiting for all three avoids reading a
        // half-filled forecast.
        currentWeatherLiveData.value != null && hourlyWeatherLiveData.value != null && dailyWeatherLiveData.value != null
    }

    /**
     * The server's sunrise is at 06:00 and its sunset at 18:00; a part starts an hour before or
     * after them, and a time on a boundary keeps the part before it.
     */
    private fun expectedPartOfDay(date: Date) = when (Calendar.getInstance().apply { time = date }[Calendar.HOUR_OF_DAY]) {
        // Example: 07:59 is hour 7 and gives 40, 08:00 gives 41, 19:30 gives 42 and 20:00 gives
        // 43. The hour is read in the default time zone.
        6, 7 -> 40
        in 8..17 -> 41
        18, 19 -> 42
        else -> 43
    }

    private fun checkForecast(controller: WeatherController, condition: Int) {
        val current = controller.currentWeatherLiveData.value!!
        val hourly = controller.hourlyWeatherLiveData.value!!
        val daily = controller.dailyWeatherLiveData.value!!
        // The current reading uses the place's condition with step 0. For example, longitude 1.5
        // gives index 1 and state 2.
        assertEquals(states[condition], current.weatherState)

        // The server's 48 hours start at this hour; the past one is dropped.
        assertEquals(47, hourly.size)
        // The server's entry 0 is this hour, so the first kept entry is server entry 1, hence
        // index + 1 below. With condition 1, hour 0 here has index 2 and state 3.
        assertEquals(Helper.getRoundHour(1), hourly[0].date)
        hourly.forEachIndexed { index, hour ->
            assertEquals(states[(condition + index + 1) % 8], hour.weatherState)
            // Each hour's part of day must follow the server's fixed 06:00 sunrise and 18:00
            // sunset.
            assertEquals(expectedPartOfDay(hour.date), hour.partOfDay)
        }
        // Eight days from today; the forecast starts tomorrow.
        assertEquals(7, daily.size)
        // clearTime makes only the calendar day count, since the server dates an OpenWeatherMap
        // day at noon and a Dark Sky day at midnight.
        assertEquals(Helper.getNextDay(), DateUtils.clearTime(daily[0].date))
        // The server's day 0 is today and is dropped, so the first day is one step further on,
        // like the first hour.
        assertEquals(states[(condition + 1) % 8], daily[0].weatherState)

        // The preferences must hold the trimmed lists, 47 hours and 7 days, not the server's 48
        // and 8.
        assertEquals(47, PreferenceHelper.getHourlyWeather(app).size)
        assertEquals(7, PreferenceHelper.getDailyWeather(app).size)
        // A delta of 0.0 requires the stored current temperature to equal the posted one exactly.
        assertEquals(current.temperature, PreferenceHelper.getCurrentWeather(app)!!.temperature, 0.0)
    }

    @Test
    fun openWeatherMapFillsTheWeatherInTheChosenUnit() {
        // Longitude 1.5 gives condition index 1, id 801, state 2.
        val controller = update(1, 47.0, 1.5)
        controller.waitForAll()
        checkForecast(controller, 1)
        assertEquals(expectedPartOfDay(Date()), controller.currentWeatherLiveData.value!!.partOfDay)

        // The metric reading is kept so that the wait below can tell by identity when a new value
        // has been posted, even if the numbers were equal.
        val celsius = controller.currentWeatherLiveData.value!!
        // Unit 70 is the imperial setting, as the Dark Sky case with 0.2 in/h below shows; 71 is
        // metric.
        controller.setUnit(70)
        controller.updateAll(47.0, 1.5)
        TestHost.waitUntil { controller.currentWeatherLiveData.value !== celsius }
        // The server rounds each temperature to a tenth and computes it at the moment of each
        // request, so the two readings differ slightly. For example, 20.04 °C is shown as 20.0 and
        // gives 68.0, while 68.07 °F is shown as 68.1.
        assertEquals(celsius.temperature * 9 / 5 + 32, controller.currentWeatherLiveData.value!!.temperature, 0.3)
    }

    @Test
    fun darkSkyFillsTheWeather() {
        // Longitude 4.4 gives index 4: icon "rain" at 1.0 mm/h. That stays below the heavy-rain
        // limit and maps to state 6, as states[4] expects.
        val controller = update(2, -33.9, 4.4)
        controller.waitForAll()
        checkForecast(controller, 4)
    }

    @Test
    fun testProviderStepsThroughTheStates() {
        // Provider 3 is expected to give state 2 first, state 3 after a second updateAll, and 12
        // hourly entries.
        val controller = update(3, 0.0, 0.0)
        TestHost.waitUntil { controller.currentWeatherLiveData.value?.weatherState == 2 }
        controller.updateAll(0.0, 0.0)
        TestHost.waitUntil { controller.currentWeatherLiveData.value?.weatherState == 3 }
        assertEquals(12, controller.hourlyWeatherLiveData.value!!.size)
    }

    @Test
    fun aServerErrorReachesNoListener() {
        // Latitude 95 is outside ±90, so the server answers 400 and the client reports a failure
        // instead of a forecast.
        val controller = update(1, 95.0, 0.0)
        val end = System.currentTimeMillis() + 1_000
        // There is no value to wait for, so the test pumps TestHost.idle for a full second to give
        // any posted value time to arrive before checking that all three are still null.
        while (System.currentTimeMillis() < end) TestHost.idle()
        assertNull(controller.currentWeatherLiveData.value)
        assertNull(controller.hourlyWeatherLiveData.value)
        assertNull(controller.dailyWeatherLiveData.value)
    }

    @Test
    fun conditionsMapToStates() {
        mapOf(200 to 5, 321 to 7, 504 to 6, 505 to 1, 511 to 8, 520 to 7, 601 to 8, 741 to 11, 800 to 1, 801 to 2, 802 to 3, 803 to 4, 804 to 4)
            .forEach { (id, state) -> assertEquals("id $id", state, getStateForOpenWeather(id)) }

        // Heavy rain starts above 4 mm/h in metric units and above 0.15 in/h in imperial ones.
        assertEquals(6, getStateForDarkSkyApi(71, "rain", 0.8, 4.0))
        // With metric units (71), 4.0 mm/h is not above the limit and stays state 6, while 4.1 is
        // heavy rain, state 7.
        assertEquals(7, getStateForDarkSkyApi(71, "rain", 0.8, 4.1))
        assertEquals(7, getStateForDarkSkyApi(70, "rain", 0.8, 0.2))
        // Cloud cover 0.75 gives state 3 and 0.8 gives state 4, so the cut lies above 0.75 and at
        // or below 0.8.
        assertEquals(3, getStateForDarkSkyApi(71, "cloudy", 0.75, 0.0))
        assertEquals(4, getStateForDarkSkyApi(71, "cloudy", 0.8, 0.0))
        // A leading space and capitals still give state 1, as does an icon the mapping does not
        // know.
        assertEquals(1, getStateForDarkSkyApi(71, " Clear-Night", 0.0, 0.0))
        assertEquals(1, getStateForDarkSkyApi(71, "hurricane", 0.0, 0.0))
    }

    @Test
    fun pastForecastsAreDroppedFromTheFront() {
        val nextHour = Helper.getRoundHour(1)
        // The offsets are in hours from the next round hour: -2, 0, 1, -1. Only the leading -2
        // entry is removed; the -1 entry at the end stays, since removal works from the front.
        val hours = listOf(-2, 0, 1, -1).map { HourlyWeather(1, 0.0, Date(nextHour.time + it * 3_600_000L)) }
        assertEquals(hours.drop(1), removePastHourlyForecasts(ArrayList(hours)))

        // Tomorrow at 00:00:00.000 local time.
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // The days sit 1 ms before tomorrow, exactly at tomorrow, and 6 h into it; only the first,
        // still today, is dropped.
        val days = listOf(-1L, 0L, 6 * 3_600_000L).map { DailyWeather(1, 0.0, Date(), Date(), Date(tomorrow + it)) }
        assertEquals(days.drop(1), removePastDailyForecasts(ArrayList(days)))
    }
}
