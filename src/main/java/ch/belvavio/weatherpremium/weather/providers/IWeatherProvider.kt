/*
 * Common contract for weather sources: a caller sets language and units, registers a listener,
 * requests a coordinate, and calls doOnDestroy when done.
 */
package ch.belvavio.weatherpremium.weather.providers

import ch.belvavio.weatherpremium.weather.model.CurrentWeather
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather

import java.util.ArrayList

interface IWeatherProvider {

    var weatherUpdateListener: OnWeatherUpdateListener?

    fun updateWeather(lat: Double, lon: Double)
    fun doOnDestroy()
    fun setLang(lang: String)
    fun setUnits(units: Int)

    /**
     * Receives the three parts of one update as separate calls.
     */
    interface OnWeatherUpdateListener {
        fun onCurrentWeatherUpdated(currentWeather: CurrentWeather)
        fun onHourlyWeatherUpdated(hourlyWeathers: ArrayList<HourlyWeather>)
        fun onDailyWeatherUpdated(dailyWeathers: ArrayList<DailyWeather>)
    }
}
