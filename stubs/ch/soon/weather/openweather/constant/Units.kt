// Stand-in for the weather API client library (not served by any registry): OpenWeatherMap's
// units parameter.
package ch.soon.weather.openweather.constant

object Units {
    const val METRIC = "metric"
    const val IMPERIAL = "imperial"
}
