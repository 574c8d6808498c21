/*
 * Mutable holder for weather readings, each null until assigned.
 */
package ch.belvavio.core.weather

import java.util.Date

class WeatherData {
    var temperature: Int? = null

    var weatherState: Int? = null

    var sunrise: Date? = null
    var sunset: Date? = null

    var location: String? = null
}
