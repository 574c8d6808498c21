package ch.belvavio.weatherpremium.weather.model

import ch.belvavio.core.enums.DAY_PART_DAY
import java.util.Date

/**
 * partOfDay defaults to DAY_PART_DAY, as in CurrentWeather; no converter sets it.
 */
class HourlyWeather(
    var weatherState: Int,
    var temperature: Double,
    var date: Date,
    var partOfDay: Int = DAY_PART_DAY
)
