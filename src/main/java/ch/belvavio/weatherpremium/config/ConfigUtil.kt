/*
 * Holds the request codes and row-type constants for the config screens, plus Context extensions
 * that build their row lists. Each list opens with a TYPE_HEADER row holding the title and closes
 * with an empty-titled TYPE_HEADER row. The rows in between carry either a value (provider number
 * or seconds) or an id, and ConfigOptionChooserActivity reads these when a row is tapped. Every
 * call builds a new list from the current preferences, so rebuilding after a save shows the new
 * unit and provider.
 */
package ch.belvavio.weatherpremium.config

import android.content.Context

import ch.belvavio.core.enums.CONFIG_ID_WEATHER_LOCATION
import ch.belvavio.core.enums.CONFIG_ID_WEATHER_PROVIDER
import ch.belvavio.core.enums.CONFIG_ID_WEATHER_UNIT
import ch.belvavio.core.enums.IMPERIAL
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.utility.PreferenceHelper

/**
 * onCreate, onItemClick and onActivityResult switch on these codes, so each must stay distinct.
 * The numbers do not follow declaration order.
 */
const val REQ_CONFIRM = 800
const val REQ_SCREEN_TIME = 801
const val REQ_DATE_FORMAT = 804
const val REQ_TIME_FORMAT = 802
const val REQ_NAVIGATION_ARROWS = 806
const val REQ_WEATHER = 811
const val REQ_WEATHER_UNIT = 803
const val REQ_WEATHER_PROVIDER = 805
const val REQ_LOCATION = 900
const val REQ_BUY = 888

/**
 * Header rows pass these explicitly; the option rows built here give no type argument.
 */
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23
const val NO_ID = 0

/**
 * The value on each row is the provider number that onItemClick passes to the controller and
 * saves.
 */
fun Context.getWeatherProviders(): ArrayList<Config> {
    val list = ArrayList<Config>()
    // Read once per build, so the list must be rebuilt to reflect a change in premium status.
    val isPremiumUser = PreferenceHelper.getPremiumStatus(this)
    list.add(
            Config(
                    0,
                    0,
                    0,
                    getString(R.string.weather_providers),
                    type = TYPE_HEADER
            )
    )

    list.add(
            Config(
                    0,
                    R.drawable.ic_gps,
                    0,
                    getString(R.string.weather_provider_open),
                    value = 1
            )
    )

    // This row is disabled for non-premium users. Its value 2 maps back to the same label in
    // getWeatherSettings.
    list.add(
        Config(
            0,
            R.drawable.ic_gps,
            0,
            getString(R.string.weather_provider_dark),
            enabled = isPremiumUser,
            value = 2
        )
    )


    // The trailing empty header closes every list built in this file.
    list.add(Config(0, 0, 0, "", type = TYPE_HEADER))
    return list
}

/**
 * Each option row's value is a duration in seconds, saved as is by onItemClick.
 */
fun Context.getScreenTimes(): ArrayList<Config> {
    val list = ArrayList<Config>()
    list.add(Config(0, 0, 0, getString(R.string.screen_time_title), type = TYPE_HEADER))

    list.add(
            Config(
                    0,
                    R.drawable.ic_access_time,
                    0,
                    getString(R.string.screen_time_5_sec),
                    value = 5
            )
    )
    list.add(
            Config(
                    0,
                    R.drawable.ic_access_time,
                    0,
                    getString(R.string.screen_time_10_sec),
                    value = 10
            )
    )
    list.add(
            Config(
                    0,
                    R.drawable.ic_access_time,
                    0,
                    getString(R.string.screen_time_15_sec),
                    value = 15
            )
    )
    list.add(
            Config(
                    0,
                    R.drawable.ic_access_time,
                    0,
                    getString(R.string.screen_time_20_sec),
                    value = 20
            )
    )
    list.add(
            Config(
                    0,
                    R.drawable.ic_access_time,
                    0,
                    getString(R.string.screen_time_30_sec),
                    value = 30
            )
    )
    list.add(
            Config(
                    0,
                    R.drawable.ic_access_time,
                    0,
                    getString(R.string.screen_time_60_sec),
                    value = 60
            )
    )

    list.add(Config(0, 0, 0, "", type = TYPE_HEADER))
    return list
}

/**
 * onItemClick matches these row ids, so any change to an id here must be made there too.
 */
fun Context.getWeatherSettings(): ArrayList<Config> {
    val list = ArrayList<Config>()

    // Any stored unit other than IMPERIAL, including an unset one, is shown as Celsius. The icon
    // test below uses == IMPERIAL, so label and icon agree.
    val unit =
            if (PreferenceHelper.getWeatherUnit(this) != IMPERIAL) getString(R.string.weather_unit_celsius) else getString(
                    R.string.weather_unit_fahrenheit
            )

    // Maps the saved provider number to a label: 2 gives the dark provider, 3 the test provider,
    // and 1 or any other number the open provider.
    val weatherProvider: String = when (PreferenceHelper.getWeatherProviderApi(this)) {
        2 -> getString(R.string.weather_provider_dark)
        3 -> getString(R.string.weather_provider_test)
        else -> getString(R.string.weather_provider_open)
    }


    list.add(Config(0, 0, 0, getString(R.string.weather_title), type = TYPE_HEADER))

    // The unit row passes the unit label as a fifth argument, so the current setting is shown next
    // to its title.
    list.add(
            Config(
                    0,
                    if (PreferenceHelper.getWeatherUnit(this) == IMPERIAL) R.drawable.ic_farenheit else R.drawable.ic_celcius,
                    0,
                    getString(R.string.weather_unit),
                    unit,
                    id = CONFIG_ID_WEATHER_UNIT
            )
    )
    // The location row carries no current-value text, only an id that opens WeatherConfigActivity.
    list.add(
            Config(
                    0,
                    R.drawable.ic_gps,
                    0,
                    getString(R.string.weather_location),
                    id = CONFIG_ID_WEATHER_LOCATION
            )
    )
    // The provider row shows the label chosen above, which is how a rebuild after a provider pick
    // shows the new choice.
    list.add(
            Config(
                    0,
                    R.drawable.ic_provider,
                    0,
                    getString(R.string.weather_providers),
                    weatherProvider,
                    id = CONFIG_ID_WEATHER_PROVIDER
            )
    )
    list.add(Config(0, 0, 0, "", type = TYPE_HEADER))

    return list
}
