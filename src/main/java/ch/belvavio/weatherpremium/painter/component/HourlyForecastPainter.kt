/*
 * Turns a list of hourly forecasts into five slots, each with an hour label, a whole-degree
 * temperature and an icon, and hands them to the ForecastPainter base. updateData drops entries
 * dated before Helper.getRoundHour(1), passes the rest through Helper.removeEveryOtherItem and
 * keeps the first five. setScreenMode sets visibility for SCREEN_HOURLY and replays the last
 * accepted list.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Bitmap

import ch.belvavio.core.enums.SCREEN_HOURLY
import ch.belvavio.weatherpremium.utility.Helper
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.model.HourlyWeather

import java.text.SimpleDateFormat
import java.util.Locale

class HourlyForecastPainter(context: Context) : ForecastPainter(context) {
    private val TAG = javaClass.simpleName
    private var currentMode = PreferenceHelper.getCurrentScreenMode(context)
    /**
     * Keeps the full list rather than the reduced one, so a replay trims it again against the
     * current hour.
     */
    private var mHourlyWeather = PreferenceHelper.getHourlyWeather(context)
    private val listSize = 5

    fun updateData(hourlyWeatherList: ArrayList<HourlyWeather>) {
        if (hourlyWeatherList.size == 0) return

        val reducedWeatherList = getReducedWeatherList(hourlyWeatherList)

        // If fewer than five entries remain, nothing is stored or redrawn.
        if (reducedWeatherList.size < listSize) return

        mHourlyWeather = hourlyWeatherList

        val timeList = ArrayList<String>()
        val tempList = ArrayList<String>()
        val bitmapList = ArrayList<Bitmap>()

        for (i in 0 until listSize) {
            val forecast = reducedWeatherList[i]

            val timeFormat = if (PreferenceHelper.getTimeFormat(context) == 12) {
                "hh"
            } else {
                "HH"
            }

            // With the 12-hour setting, 14:00 gives "02h"; otherwise it gives "14h".
            timeList.add(SimpleDateFormat(timeFormat, Locale.getDefault()).format(forecast.date) + "h")
            // toInt truncates toward zero, so 21.7 shows as "21°" and -0.6 as "0°".
            tempList.add(forecast.temperature.toInt().toString() + "°")
            bitmapList.add(getIconFromState(forecast.weatherState, forecast.partOfDay))
        }

        super.updateData(timeList, tempList, bitmapList)
    }

    private fun getReducedWeatherList(hourlyWeatherList: ArrayList<HourlyWeather>): ArrayList<HourlyWeather> {
        val roundHour = Helper.getRoundHour(1)

        val workList = ArrayList(hourlyWeatherList)

        while (workList.isNotEmpty() && workList[0].date.before(roundHour)) {
            workList.removeAt(0)
        }

        val clonedList = Helper.removeEveryOtherItem(workList, true)

        return ArrayList(clonedList.take(listSize))
    }

    override fun setScreenMode(screenMode: Int) {
        currentMode = screenMode
        onVisibilityChanged(screenMode == SCREEN_HOURLY)
        updateData(mHourlyWeather)
    }
}
