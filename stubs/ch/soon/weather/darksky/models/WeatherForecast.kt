// Stand-in for the weather API client library (not served by any registry): Dark Sky's forecast
// JSON, the fields the project reads.
package ch.soon.weather.darksky.models

import com.google.gson.annotations.SerializedName

class WeatherForecast(
    val currently: DSCurrentForecast,
    val hourly: DSHourlyForecast,
    val daily: DSDailyForecast
)

class DSCurrentForecast(
    val icon: String,
    val cloudCover: Double,
    val precipIntensity: Double,
    val temperature: Double
)

class DSHourlyForecast(@SerializedName("data") val hourlyData: List<DSHourlyData>)

class DSHourlyData(
    val time: Long,
    val icon: String,
    val cloudCover: Double,
    val precipIntensity: Double,
    val temperature: Double
)

class DSDailyForecast(val data: List<DSDailyData>)

class DSDailyData(
    val time: Long,
    val icon: String,
    val cloudCover: Double,
    val precipIntensity: Double,
    val temperatureHigh: Double,
    val sunriseTime: Long,
    val sunsetTime: Long
)
