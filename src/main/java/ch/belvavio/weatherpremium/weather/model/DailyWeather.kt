/*
 * Holds one day's forecast; unlike CurrentWeather, its sunrise and sunset can never be null.
 */
package ch.belvavio.weatherpremium.weather.model

import java.util.Date

class DailyWeather (
    var weatherState: Int,
    var temperature: Double,
    var sunrise: Date,
    var sunset: Date,
    var date: Date)
