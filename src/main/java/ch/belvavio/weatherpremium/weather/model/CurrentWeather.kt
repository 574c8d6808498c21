package ch.belvavio.weatherpremium.weather.model

import java.util.Date

/**
 * Sunrise and sunset stay null when built from Dark Sky data; partOfDay defaults to 41.
 */
class CurrentWeather (
    var weatherState: Int,
    var sunrise: Date?,
    var sunset: Date?,
    var location: String,
    var temperature: Double,
    var partOfDay: Int = 41
)
