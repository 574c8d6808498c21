// Stand-in for the weather API client library (not served by any registry): the OpenWeatherMap
// client. The base URL comes from the system property "openweather.url" and defaults to the
// public service.
package ch.soon.weather.openweather

import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback
import ch.soon.weather.openweather.callbacks.DailyWeatherCallback
import ch.soon.weather.openweather.callbacks.HourlyWeatherCallback
import ch.soon.weather.openweather.constant.Units
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.soon.weather.openweather.models.daily.DailyForecast
import ch.soon.weather.openweather.models.hourly.HourlyForecast
import ch.soon.weather.requestJson

class OpenWeatherMapHelper(private val apiKey: String) {

    private var units = Units.METRIC

    fun setUnits(units: String) {
        this.units = units
    }

    fun getCurrentWeatherByGeoCoordinates(lat: Double, lon: Double, callback: CurrentWeatherCallback) {
        requestJson(url("weather", lat, lon), CurrentForecast::class.java, callback::onSuccess, callback::onFailure)
    }

    fun getHourlyForecastByGeoCoordinates(lat: Double, lon: Double, callback: HourlyWeatherCallback) {
        requestJson(url("forecast/hourly", lat, lon), HourlyForecast::class.java, callback::onSuccess, callback::onFailure)
    }

    fun getDailyForecastByGeoCoordinates(lat: Double, lon: Double, count: Int?, callback: DailyWeatherCallback) {
        val url = url("forecast/daily", lat, lon) + (count?.let { "&cnt=$it" } ?: "")
        requestJson(url, DailyForecast::class.java, callback::onSuccess, callback::onFailure)
    }

    private fun url(endpoint: String, lat: Double, lon: Double): String {
        val base = System.getProperty("openweather.url", "https://pro.openweathermap.org/data/2.5")
        return "$base/$endpoint?lat=$lat&lon=$lon&units=$units&appid=$apiKey"
    }
}
