package ch.belvavio.weatherpremium.weather.model

import ch.belvavio.core.enums.DAY_PART_DAY
import java.util.Date

/**
 * Sunrise and sunset stay null when built from Dark Sky data; partOfDay defaults to DAY_PART_DAY.
 */
class CurrentWeather (
    var weatherState: Int,
    var sunrise: Date?,
    var sunset: Date?,
    var location: String,
    var temperature: Double,
    var partOfDay: Int = DAY_PART_DAY
)
