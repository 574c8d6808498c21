/*
 * Abstract holder of a weather state code, temperature and date; it cannot be instantiated
 * directly.
 */
package ch.belvavio.weatherpremium.weather.model

import java.util.Date

abstract class GenericWeather(
    var weatherState: Int,
    var temperature: Double,
    var date: Date
)
