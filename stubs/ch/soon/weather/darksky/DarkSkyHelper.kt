// Stand-in for the weather API client library (not served by any registry): the Dark Sky client.
// The base URL comes from the system property "darksky.url" and defaults to the public service.
package ch.soon.weather.darksky

import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback
import ch.soon.weather.darksky.constant.DsUnits
import ch.soon.weather.darksky.models.WeatherForecast
import ch.soon.weather.requestJson

class DarkSkyHelper(private val apiKey: String) {

    private var units = DsUnits.METRIC

    fun setUnits(units: String) {
        this.units = units
    }

    fun getAllWeather(lat: Double, lon: Double, callback: DSAllWeatherCallback) {
        val base = System.getProperty("darksky.url", "https://api.darksky.net/forecast")
        val url = "$base/$apiKey/$lat,$lon?units=$units"
        requestJson(url, WeatherForecast::class.java, callback::onSuccess, callback::onFailure)
    }
}
