// Stand-in for the weather API client library (not served by any registry): OpenWeatherMap's
// current weather JSON, the fields the project reads.
package ch.soon.weather.openweather.models.currentweather

class CurrentForecast(
    val weather: List<Weather>?,
    val main: Main?,
    val sys: Sys?,
    val name: String?
)

class Weather(val id: Int?)

class Main(val temp: Double)

class Sys(val sunrise: Long?, val sunset: Long?)
