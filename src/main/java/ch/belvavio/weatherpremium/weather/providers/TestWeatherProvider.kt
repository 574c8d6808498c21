/*
 * Supplies fixed, locally generated weather through IWeatherProvider and ignores the requested
 * coordinates. Each updateWeather call advances a cycling weather id, then sends current, daily
 * and hourly data to the listener in that order. All three carry the same id, so they always
 * agree. Sunrise, sunset and location are set once at construction.
 */
package ch.belvavio.weatherpremium.weather.providers

import ch.belvavio.weatherpremium.weather.model.CurrentWeather
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather
import java.util.Calendar
import java.util.Date

class TestWeatherProvider : IWeatherProvider {
    private val TAG = this::class.java.simpleName

    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    private var currentState = 1

    private val calendar = Calendar.getInstance()
    private var sunrise = calendar.time
    /**
     * apply changes the shared calendar, so it must run after sunrise is read: sunrise is the
     * construction time and tomorrow is one day later.
     */
    private var tomorrow = calendar.apply { add(Calendar.DAY_OF_YEAR, 1) }.time
    private var sunset = tomorrow
    private var currentLocation = "Barcelona"
    private var currentTemperature = 23.3


    override fun updateWeather(lat: Double, lon: Double) {
        // The id advances before anything is built, so the first update reports 2 rather than the
        // initial 1.
        getNextWeatherState()

        val currentWeather = CurrentWeather(
                currentState,
                sunrise,
                sunset,
                currentLocation,
                currentTemperature
        )

        // With no listener set, these calls do nothing.
        weatherUpdateListener?.onCurrentWeatherUpdated(currentWeather)
        weatherUpdateListener?.onDailyWeatherUpdated(getDailyWeather())
        weatherUpdateListener?.onHourlyWeatherUpdated(getHourlyWeather())
    }

    // Steps through a fixed sequence of weather ids, wrapping back to the first one
    private fun getNextWeatherState() {
        currentState = when (currentState) {
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            5 -> 6
            6 -> 7
            7 -> 8
            // 11 falls to else, so the cycle is nine ids long: 1 through 8, then 11, then back to
            // 1.
            8 -> 11

            else -> 1
        }
    }

    private fun toggleDayNight() {
        sunset = if (sunset == sunrise) tomorrow else sunrise
    }

    /**
     * Language, units and teardown are accepted but have no effect.
     */
    override fun setLang(lang: String) {}

    override fun setUnits(units: Int) {}

    override fun doOnDestroy() {}

    private fun getHourlyWeather() : ArrayList<HourlyWeather> {
        val hourCalendar = Calendar.getInstance()
        hourCalendar.time = Date(System.currentTimeMillis())

        val list = ArrayList<HourlyWeather>()
        val temperatures = arrayListOf(21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0)

        // The calendar advances before each read, so entries run from one to twelve hours after
        // now.
        repeat(12) { index ->
            list.add(
                    HourlyWeather(
                            currentState,
                            temperatures[index],
                            hourCalendar.apply { add(Calendar.HOUR_OF_DAY, 1) }.time
                    )
            )
        }

        return list
    }

    private fun getDailyWeather() : ArrayList<DailyWeather> {
        val dailyWeather = DailyWeather(
                currentState,
                23.0,
                Date(System.currentTimeMillis() - 1),
                Date(System.currentTimeMillis() + 1),
                Date(System.currentTimeMillis())
        )

        val list = ArrayList<DailyWeather>()
        // All five entries are the same instance, so a change to one shows in all of them.
        list.add(dailyWeather)
        list.add(dailyWeather)
        list.add(dailyWeather)
        list.add(dailyWeather)
        list.add(dailyWeather)

        return list
    }
}
