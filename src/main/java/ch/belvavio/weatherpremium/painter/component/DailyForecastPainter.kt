/*
 * Turns stored daily weather into the five slots that ForecastPainter draws: a weekday
 * abbreviation, a whole-number temperature and a day icon for each of the first five entries. The
 * list is read from preferences at construction and replaced through updateData. setScreenMode
 * reruns the conversion with the current list.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Bitmap

import ch.belvavio.core.enums.DAY_PART_DAY
import ch.belvavio.core.enums.SCREEN_DAILY
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.model.DailyWeather

import java.text.SimpleDateFormat
import java.util.Locale

class DailyForecastPainter(context: Context) : ForecastPainter(context) {
    private val TAG: String = javaClass.simpleName

    private var mDailyWeather: ArrayList<DailyWeather>
    private var currentMode: Int = PreferenceHelper.getCurrentScreenMode(context)

    override fun setScreenMode(screenMode: Int) {
        currentMode = screenMode
        onVisibilityChanged(screenMode == SCREEN_DAILY)
        // Rebuilds the five slots from the list already held, so the parent has current strings
        // and icons when the mode changes.
        updateData(mDailyWeather)
    }

    fun updateData(dailyWeathersList: ArrayList<DailyWeather>) {
        mDailyWeather = dailyWeathersList

        // With fewer than five days the list is stored, but the parent keeps its earlier data,
        // since it draws exactly five slots.
        if (mDailyWeather.size < 5) {
            return
        }

        val weekDaysList = ArrayList<String>()
        val temperatureList = ArrayList<String>()
        val iconsList = ArrayList<Bitmap>()

        for (i in 0..4) {
            val dWeather = mDailyWeather[i]

            // For a Monday in an English locale, "EE" gives "Mon", which becomes "MON"; take(3)
            // cuts longer abbreviations from other locales to three characters.
            val day = SimpleDateFormat(
                "EE",
                Locale.getDefault()
            ).format(dWeather.date).uppercase(Locale.getDefault()).take(3)
            weekDaysList.add(day)
            // toInt drops the fraction toward zero, so 21.7 becomes "21" and -0.4 becomes "0".
            temperatureList.add("${dWeather.temperature.toInt()}")
            iconsList.add(
                getIconFromState(
                    dWeather.weatherState,
                    DAY_PART_DAY
                )
            )
        }

        // The weekdays take the parent's times argument, so they are drawn in its time rectangles.
        super.updateData(
            weekDaysList,
            temperatureList,
            iconsList
        )
    }

    init {
        // Assigned here because the property has no initializer; any setScreenMode call after
        // construction rebuilds from this list.
        mDailyWeather = PreferenceHelper.getDailyWeather(context)
    }
}
