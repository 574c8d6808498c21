// Stand-in for the weather API client library (not served by any registry): the Dark Sky callback.
package ch.soon.weather.darksky.callbacks

import ch.soon.weather.darksky.models.WeatherForecast

interface DSAllWeatherCallback {
    fun onSuccess(forecast: WeatherForecast)
    fun onFailure(throwable: Throwable)
}
