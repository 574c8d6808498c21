/*
 * Fetches all weather for a coordinate with one DarkSkyHelper call and passes the result to the
 * registered listener. setUnits sets the unit on the helper and also in currentUnit, which the
 * response conversion reads, so it should run before updateWeather. On success, the sunrise and
 * sunset times of each daily entry are loaded into the shared DayPartManager. Each hourly entry is
 * then tagged with its part of day.
 */
package ch.belvavio.weatherpremium.weather.providers

import android.util.Log

import ch.belvavio.core.enums.IMPERIAL
import ch.belvavio.core.enums.METRIC
import ch.soon.weather.darksky.DarkSkyHelper
import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback
import ch.soon.weather.darksky.constant.DsUnits
import ch.soon.weather.darksky.models.WeatherForecast
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.removePastDailyForecasts
import ch.belvavio.weatherpremium.weather.model.toAllWeather

import java.util.ArrayList

class DarkSkyApiProvider : IWeatherProvider {
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null
    private val TAG = this::class.java.simpleName

    val DARK_SKY_API_KEY = "YOUR_DARK_SKY_API_KEY"

    private val darkSkyApiHelper: DarkSkyHelper

    /**
     * Starts at METRIC. The helper's own units are not set until setUnits runs.
     */
    var currentUnit = METRIC

    init {
        darkSkyApiHelper = DarkSkyHelper(DARK_SKY_API_KEY)
    }

    override fun setLang(lang: String) {
        //Nothing to do
    }

    override fun setUnits(units: Int) {
        currentUnit = units
        //IMPERIAL selects imperial units, anything else metric
        if (units != IMPERIAL) {
            darkSkyApiHelper.setUnits(DsUnits.METRIC)
        } else {
            darkSkyApiHelper.setUnits(DsUnits.IMPERIAL)
        }
    }

    override fun updateWeather(lat: Double, lon: Double) {
        darkSkyApiHelper.getAllWeather(lat, lon, object : DSAllWeatherCallback{
            override fun onSuccess(forecast: WeatherForecast) {
                Log.i(TAG, "Getting new data")
                // The conversion reads currentUnit when the response arrives, so a setUnits call
                // made after the request started still applies to this response.
                val weather = forecast.toAllWeather(currentUnit)

                //Update day part manager
                setSunriseSunset(weather.daily)

                //Set day part to hourly weather
                weather.hourly.forEach { x -> x.partOfDay = DayPartManager.getPartOfDay(x.date) }

                //Remove past daily forecasts
                weather.daily = removePastDailyForecasts(weather.daily)

                // Past days are dropped only after their sunrise and sunset were given to
                // DayPartManager, so the day-part data still covers them. Listeners get current,
                // hourly, then daily.
                weatherUpdateListener?.onCurrentWeatherUpdated(weather.current)
                weatherUpdateListener?.onHourlyWeatherUpdated(weather.hourly)
                weatherUpdateListener?.onDailyWeatherUpdated(weather.daily)
            }

            // On failure the listener receives no call.
            override fun onFailure(throwable: Throwable) {
                throwable.printStackTrace()
            }
        })
    }

    /**
     * Resets first so that DayPartManager holds only this response's days, not days left over from
     * an earlier update.
     */
    private fun setSunriseSunset(dailyWeatherList: ArrayList<DailyWeather>) {
        DayPartManager.reset()
        for (weather in dailyWeatherList) {
            DayPartManager.addDayNightData(weather.sunrise, weather.sunset)
        }
    }

    override fun doOnDestroy() {
        //Nothing to do
    }


}
