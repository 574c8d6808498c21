/*
 * Converts OpenWeather and Dark Sky response models into the app's CurrentWeather, HourlyWeather,
 * DailyWeather and AllWeather types, mapping each provider's condition to one integer weather
 * state. Hourly lists, and OpenWeather daily lists, pass through removePast filters that drop
 * leading entries earlier than a Helper bound, working on copies. Dark Sky states depend on the
 * weather unit, because the heavy-rain threshold changes with it.
 */
package ch.belvavio.weatherpremium.weather.model

import ch.belvavio.core.enums.METRIC
import ch.soon.weather.darksky.models.DSCurrentForecast
import ch.soon.weather.darksky.models.DSDailyData
import ch.soon.weather.darksky.models.DSDailyForecast
import ch.soon.weather.darksky.models.DSHourlyData
import ch.soon.weather.darksky.models.DSHourlyForecast
import ch.soon.weather.darksky.models.WeatherForecast
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.soon.weather.openweather.models.daily.DailyData
import ch.soon.weather.openweather.models.daily.DailyForecast
import ch.soon.weather.openweather.models.hourly.HourlyData
import ch.soon.weather.openweather.models.hourly.HourlyForecast
import ch.belvavio.weatherpremium.utility.Helper
import java.util.Date
import java.util.Locale

fun CurrentForecast.toCurrentWeather(): CurrentWeather {
    // A missing condition id falls back to 1000, which getStateForOpenWeather maps to 1.
    val weatherCode = weather?.get(0)?.id?.toInt() ?: 1000
    val weatherState = getStateForOpenWeather(weatherCode)
    // Missing sys data passes 0 instead of a timestamp.
    val sunrise = Helper.longToDate(sys?.sunrise ?: 0)
    val sunset = Helper.longToDate(sys?.sunset ?: 0)
    // Only the first weather entry is read; a missing name or temperature becomes an empty
    // location or 0.0.
    return CurrentWeather(
        weatherState = weatherState,
        sunrise = sunrise,
        sunset = sunset,
        location = name.orEmpty(),
        temperature = main?.temp ?: 0.0
    )
}

fun HourlyForecast.toHourlyWeather(): ArrayList<HourlyWeather> {
    // Each entry is converted first, then leading hours before the current hour bound are dropped.
    return removePastHourlyForecasts(
        arrayListOf<HourlyWeather>().also { result ->
            list.forEach { data -> result.add(data.toHourlyWeather()) }
        }
    )
}

fun HourlyData.toHourlyWeather(): HourlyWeather {
    // The state comes from the first weather entry, with 1000, and so state 1, when that entry has
    // no id.
    return HourlyWeather(
        weatherState = getStateForOpenWeather(weather[0].id?.toInt() ?: 1000),
        date = Helper.longToDate(dt),
        temperature = main.temp
    )
}

fun DailyForecast.toDailyWeather(): ArrayList<DailyWeather> {
    // Every OpenWeather daily row is converted, then leading rows before Helper.getNextDay() are
    // dropped.
    return removePastDailyForecasts(
        dataList.map { data -> data.toDailyWeather() } as ArrayList<DailyWeather>
    )
}


fun DailyData.toDailyWeather(): DailyWeather {
    // Sunrise and sunset are seconds turned into milliseconds; the 1000L literal makes the product
    // a Long, so a seconds value held as Int cannot overflow. For example, 1600000000 becomes
    // 1600000000000.
    return DailyWeather(
        weatherState = getStateForOpenWeather(weather[0].id),
        temperature = temp.day,
        sunrise = Date(sunrise * 1000L),
        sunset = Date(sunset * 1000L),
        date = Helper.longToDate(dt.toLong())
    )
}

fun DSCurrentForecast.toCurrentWeather(weatherUnit: Int): CurrentWeather {
    // This mapping sets no sunrise, sunset or place name: they stay null and empty.
    return CurrentWeather(
        weatherState = getStateForDarkSkyApi(weatherUnit, icon, cloudCover, precipIntensity),
        sunrise = null,
        sunset = null,
        location = "",
        temperature = temperature
    )
}

fun DSHourlyForecast.toHourlyWeather(weatherUnit: Int): ArrayList<HourlyWeather> {
    return removePastHourlyForecasts(
        hourlyData.map { data -> data.toHourlyWeather(weatherUnit) } as ArrayList<HourlyWeather>
    )
}

fun DSHourlyData.toHourlyWeather(weatherUnit: Int): HourlyWeather {
    return HourlyWeather(
        weatherState = getStateForDarkSkyApi(weatherUnit, icon, cloudCover, precipIntensity),
        date = Helper.longToDate(time),
        temperature = temperature
    )
}

fun DSDailyForecast.toDailyWeather(weatherUnit: Int): ArrayList<DailyWeather> {
    // Dark Sky daily rows are returned without removePastDailyForecasts.
    return data.map { it.toDailyWeather(weatherUnit) } as ArrayList<DailyWeather>
}

fun DSDailyData.toDailyWeather(weatherUnit: Int): DailyWeather {
    // The daily temperature is the day's high, temperatureHigh.
    return DailyWeather(
        weatherState = getStateForDarkSkyApi(weatherUnit, icon, cloudCover, precipIntensity),
        temperature = temperatureHigh,
        sunrise = Date(sunriseTime * 1000L),
        sunset = Date(sunsetTime * 1000L),
        date = Helper.longToDate(time)
    )
}

fun WeatherForecast.toAllWeather(weatherUnit: Int): AllWeather {
    // All three parts use the same unit, so rain states agree across current, hourly and daily.
    return AllWeather(
        current = currently.toCurrentWeather(weatherUnit),
        hourly = hourly.toHourlyWeather(weatherUnit),
        daily = daily.toDailyWeather(weatherUnit)
    )
}

/**
 * Works on a copy, so the caller's list is untouched. Only leading entries are dropped: the loop
 * stops at the first entry not before Helper.getRoundHour(1). Empty input returns an empty list.
 */
fun removePastHourlyForecasts(weatherList: ArrayList<HourlyWeather>): ArrayList<HourlyWeather> {
    val weatherListCopy = ArrayList(weatherList)
    val currentHour = Helper.getRoundHour(1)
    // For example, if Helper.getRoundHour(1) is 14:00, the entries 12:00, 13:00, 14:00, 12:00 lose
    // only the first two.
    while (weatherListCopy.isNotEmpty() && weatherListCopy[0].date.before(currentHour)) {
        weatherListCopy.removeAt(0)
    }
    return weatherListCopy
}

fun removePastDailyForecasts(weatherList: ArrayList<DailyWeather>): ArrayList<DailyWeather> {
    // This follows the same leading-only rule as the hourly filter, on a copy, with
    // Helper.getNextDay() as the bound.
    val weatherListCopy = ArrayList(weatherList)
    val currentDay = Helper.getNextDay()
    // before is strict, so an entry dated exactly Helper.getNextDay() is kept.
    while (weatherListCopy.isNotEmpty() && weatherListCopy[0].date.before(currentDay) ) {
        weatherListCopy.removeAt(0)
    }
    return weatherListCopy
}

/**
 * For example, rain with precipIntensity 2.0 gives 6 under METRIC and 7 otherwise; cloudy with
 * cloudCover exactly 0.75 gives 3, since the test is strict.
 */
fun getStateForDarkSkyApi(weatherUnit: Int, iconName: String, cloudCover: Double, precipIntensity: Double): Int {
    // METRIC raises the heavy-rain threshold to 4.0; any other value uses 0.15.
    val precipThreshold = if (weatherUnit == METRIC) 4.0 else 0.15
    // Lowercasing with Locale.ENGLISH keeps icon matching independent of the device locale.
    // Unknown icons map to 1.
    return when (iconName.lowercase(Locale.ENGLISH).trim()) {
        "clear-day",
        "clear-night" -> 1
        "rain" -> if (precipIntensity > precipThreshold) 7 else 6
        "partly-cloudy-day",
        "partly-cloudy-night" -> 2
        "fog" -> 11
        "wind" -> 10
        "sleet" -> 6
        "snow" -> 8
        "cloudy" -> if (cloudCover > 0.75) 4 else 3
        "thunderstorm",
        "tornado",
        "hail" -> 5
        else -> 1
    }
}

// Maps an OpenWeather condition id to a weather state
fun getStateForOpenWeather(weatherId: Int): Int {
    // Ids 505 to 510, 800 and anything outside these ranges fall to 1.
    return when (weatherId) {
        in 200..299 -> 5
        in 300..399 -> 7
        in 500..504 -> 6
        // 511 sits between the rain ranges: 510 falls to 1, 511 gives 8 and 512 gives 7.
        511 -> 8
        in 512..599 -> 7
        in 600..699 -> 8
        in 700..799 -> 11
        801 -> 2
        802 -> 3
        803, 804 -> 4
        else -> 1
    }
}
