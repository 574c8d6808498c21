// Stand-in for the weather API client library (not served by any registry): OpenWeatherMap's
// hourly forecast JSON, the fields the project reads.
package ch.soon.weather.openweather.models.hourly

import ch.soon.weather.openweather.models.currentweather.Main
import ch.soon.weather.openweather.models.currentweather.Weather

class HourlyForecast(val list: List<HourlyData>)

class HourlyData(val dt: Long, val main: Main, val weather: List<Weather>)
