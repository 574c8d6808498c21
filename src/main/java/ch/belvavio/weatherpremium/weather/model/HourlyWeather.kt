package ch.belvavio.weatherpremium.weather.model

import java.util.Date

/**
 * partOfDay defaults to 41, as in CurrentWeather; no converter sets it.
 */
class HourlyWeather(
    var weatherState: Int,
    var temperature: Double,
    var date: Date,
    var partOfDay: Int = 41
)
