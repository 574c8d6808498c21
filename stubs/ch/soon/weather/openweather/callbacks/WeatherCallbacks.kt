// Stand-in for the weather API client library (not served by any registry): the OpenWeatherMap
// callbacks.
package ch.soon.weather.openweather.callbacks

import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.soon.weather.openweather.models.daily.DailyForecast
import ch.soon.weather.openweather.models.hourly.HourlyForecast

interface CurrentWeatherCallback {
    fun onSuccess(currentForecast: CurrentForecast)
    fun onFailure(throwable: Throwable)
}

interface HourlyWeatherCallback {
    fun onSuccess(hourlyForecast: HourlyForecast)
    fun onFailure(throwable: Throwable)
}

interface DailyWeatherCallback {
    fun onSuccess(dailyForecast: DailyForecast)
    fun onFailure(throwable: Throwable)
}
