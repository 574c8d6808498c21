/*
 * Groups current conditions with mutable, ordered hourly and daily forecast lists in one object.
 */
package ch.belvavio.weatherpremium.weather.model

class AllWeather (
    var current: CurrentWeather,
    var hourly: ArrayList<HourlyWeather>,
    var daily: ArrayList<DailyWeather>)
