// Stand-in for the weather API client library (not served by any registry): OpenWeatherMap's
// daily forecast JSON, the fields the project reads.
package ch.soon.weather.openweather.models.daily

import com.google.gson.annotations.SerializedName

class DailyForecast(@SerializedName("list") val dataList: List<DailyData>)

class DailyData(
    val dt: Long,
    val temp: Temp,
    val sunrise: Long,
    val sunset: Long,
    val weather: List<DailyWeather>
)

class Temp(val day: Double)

class DailyWeather(val id: Int)
