/*
 * Coordinates the watch-face painters. It holds one instance of each component painter plus a
 * Navigator, and keeps them in an ordered list that sets the draw order. Weather LiveData from
 * WeatherController is observed for the manager's lifetime: each emission is cached and pushed to
 * the matching painters, and a change of day part pushes the current weather again so the
 * background and icon are refreshed. Screen switches reported through the ScreenSwitchListener
 * callback are forwarded to every listed painter, and onDraw and detectTap choose which painters
 * act from the premium status and the screen mode.
 */
package ch.belvavio.weatherpremium.painter

import android.app.Application
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import androidx.lifecycle.Observer

import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.weatherpremium.navigation.Navigator
import ch.belvavio.weatherpremium.navigation.ScreenSwitchListener
import ch.belvavio.weatherpremium.painter.component.BackgroundPainter
import ch.belvavio.weatherpremium.painter.component.DailyForecastPainter
import ch.belvavio.weatherpremium.painter.component.DatePainter
import ch.belvavio.weatherpremium.painter.component.HourlyForecastPainter
import ch.belvavio.weatherpremium.painter.component.IconPainter
import ch.belvavio.weatherpremium.painter.component.LocationPainter
import ch.belvavio.weatherpremium.painter.component.RadialForecastPainter
import ch.belvavio.weatherpremium.painter.component.TemperaturePainter
import ch.belvavio.weatherpremium.painter.component.TimePainter
import ch.belvavio.weatherpremium.painter.component.UnlockPremiumPainter
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.WeatherController
import ch.belvavio.weatherpremium.weather.model.CurrentWeather
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather

/**
 * <p>This class manages the painters for the screen.
 * It controls which Painters are allowed to draw, based on premium status and screen mode.
 * </p>
 */
class PainterManager(private val context:Application) : ScreenSwitchListener {

    /**
     * Read once here. initPainters and detectTap read it again from preferences, while onDraw
     * reads the preference directly on each frame.
     */
    private var isPremium = PreferenceHelper.getPremiumStatus(context)
    /**
     * Each assignment through the setter pushes the current weather to the painters again. The
     * initializer here does not run the setter.
     */
    private var mCurrentPartOfDay = DayPartManager.getPartOfDay()
    set(value) {
        field = value
        updateCurrentWeather()
    }
    private var mCurrentScreenMode = SCREEN_MAIN
    private val weatherController = WeatherController.getInstance(context)
    /**
     * The latest current weather is cached so it can be sent again when the day part changes.
     * Hourly and daily data are cached only for their null checks.
     */
    private var mCurrentWeather: CurrentWeather? = null
    private var mHourlyWeather:ArrayList<HourlyWeather>? = null
    private var mDailyWeather:ArrayList<DailyWeather>? = null

    //Painters
    private var timePainter = TimePainter(context)
    private var iconPainter = IconPainter(context)
    private var backgroundPainter = BackgroundPainter(context)
    private var locationPainter = LocationPainter(context)
    private var temperaturePainter = TemperaturePainter(context)
    private val dailyForecastPainter = DailyForecastPainter(context)
    private val hourlyForecastPainter = HourlyForecastPainter(context)
    private val radialForecastPainter = RadialForecastPainter(context)
    private val datePainter = DatePainter(context)
    private val unlockPremiumPainter = UnlockPremiumPainter(context)
    private val navigator = Navigator(context, this)
    private val paint = Paint().apply {
        color = Color.WHITE
        textSize = 30f
    }
    /**
     * List order is draw order: the background is drawn first so later painters draw over it, and
     * the unlock painter is drawn last when present.
     */
    private var paintersList = ArrayList<IPainter>()

    private val TAG = this.javaClass.simpleName

    /**
     * The list must be filled before updateScreenMode walks it. observeForever delivers a
     * LiveData's value at once if one is already set.
     */
    init {
        initPainters()
        subscribeToWeatherChanges()
        updateScreenMode()
    }

    private fun initPainters() {
        isPremium = PreferenceHelper.getPremiumStatus(context)
        // Clearing first keeps repeated calls from onPurchase from adding the same painters twice.
        paintersList.clear()
        paintersList.add(backgroundPainter)
        paintersList.add(timePainter)
        paintersList.add(iconPainter)
        paintersList.add(locationPainter)
        paintersList.add(temperaturePainter)
        paintersList.add(hourlyForecastPainter)
        paintersList.add(dailyForecastPainter)
        paintersList.add(radialForecastPainter)
        paintersList.add(navigator)
        paintersList.add(datePainter)
        if (!isPremium) {
            paintersList.add(unlockPremiumPainter)
        }
    }

    /**
     * Entrypoint for drawing on canvas
     */
    fun onDraw(canvas: Canvas) {

        // Saving and restoring keeps matrix or clip changes made by a painter from carrying over
        // to the next frame.
        canvas.save()
        // CLEAR mode wipes every pixel to transparent, whatever the colour.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR)
        // Premium status is read on every frame, so a change takes effect on the next draw. In
        // mode 20 the full list is drawn even without premium.
        if(!PreferenceHelper.getPremiumStatus(context) && mCurrentScreenMode != 20) {
            backgroundPainter.onDraw(canvas)
            unlockPremiumPainter.onDraw(canvas)
            navigator.onDraw(canvas)
        } else {
            for (painter in paintersList) {
                painter.onDraw(canvas)
            }
        }
        canvas.restore()
    }

    fun detectTap(x:Int, y:Int) {
        isPremium = PreferenceHelper.getPremiumStatus(context)
        // The Navigator receives every tap as floats. At most one other painter then gets it as
        // ints: premium in mode 23 goes to the radial forecast, while non-premium outside mode 20
        // goes to the unlock painter.
        navigator.detectTap(x.toFloat(), y.toFloat())
        if(isPremium && mCurrentScreenMode == 23) {
            radialForecastPainter.detectTap(x, y)
        } else if (!isPremium && mCurrentScreenMode != 20) {
            unlockPremiumPainter.detectTap(x, y)
        }
    }

    /**
     * Invoked as the listener passed to Navigator, and by onAmbientModeChanged.
     */
    override fun switchScreen(screenMode: Int) {
        mCurrentScreenMode = screenMode
        updateScreenMode()
    }

    private fun updateScreenMode() {
        for (painter in paintersList) {
            painter.setScreenMode(mCurrentScreenMode)
        }
    }

    /**
     * Only the time painter gets the new default zone here.
     */
    fun updateTimezone() {
        timePainter.updateTimeZone()
    }

    /**
     * Entrypoint for time tick updates
     */
    fun onTimeTick() {
        // The day part is checked before the painters tick, so refreshed weather data is already
        // in place when they do.
        updateDayPart()
        for (painter in paintersList) {
            painter.onTimeTick()
        }
    }

    /**
     * Called, when partOfDay changes. Updates the weather on a change, by setting the data again.
     * The weather needs to get updated, so the background/icon accurately represent darkness/lightness of the day.
     */
    private fun updateDayPart() {
        val newDayPart = DayPartManager.getPartOfDay()
        // Assigning only on a real change avoids needless pushes through the setter to four
        // painters.
        if(newDayPart != mCurrentPartOfDay) {
            mCurrentPartOfDay = newDayPart
        }
    }

    fun onAmbientModeChanged(inAmbientMode: Boolean) {
        // Entering or leaving ambient mode always returns to SCREEN_MAIN, and the painters get
        // that mode before the ambient flag.
        this.switchScreen(SCREEN_MAIN)
        for (painter in paintersList) {
            painter.onAmbientChanged(inAmbientMode)
        }
    }

    fun updateTimeFormat() {
        val timeFormat = PreferenceHelper.getTimeFormat(context)
        timePainter.onTimeFormatChange(timeFormat)
    }

    fun updateDateFormat() {
        datePainter.updateDateFormat()
    }

    private fun subscribeToWeatherChanges() {
        weatherController.currentWeatherLiveData.observeForever(object : Observer<CurrentWeather> {
            // Null values are stored but skipped by the update methods, so painters keep their
            // previous data.
            override fun onChanged(weather: CurrentWeather?) {
                mCurrentWeather = weather
                updateCurrentWeather()
            }
        })
        weatherController.dailyWeatherLiveData.observeForever(object : Observer<ArrayList<DailyWeather>> {
            override fun onChanged(list: ArrayList<DailyWeather>?) {
                mDailyWeather = list
                updateDailyWeather()
            }
        })
        weatherController.hourlyWeatherLiveData.observeForever(object : Observer<ArrayList<HourlyWeather>> {
            override fun onChanged(list: ArrayList<HourlyWeather>?) {
                mHourlyWeather = list
                updateHourlyWeather()
            }
        })
    }

    private fun updateCurrentWeather() {
        if(mCurrentWeather != null) {
            val currentWeatherState = mCurrentWeather!!.weatherState
            backgroundPainter.updateBackground(currentWeatherState, mCurrentPartOfDay)
            iconPainter.updateWeatherData(currentWeatherState, mCurrentPartOfDay)
            locationPainter.updateLocation()
            // If temperature is a floating value, toInt drops the fraction, so 21.8 becomes 21 and
            // -3.7 becomes -3.
            temperaturePainter.updateTemperature(mCurrentWeather!!.temperature.toInt())
        }
    }

    private fun updateHourlyWeather() {
        if (mHourlyWeather != null) {
            hourlyForecastPainter.updateData(mHourlyWeather!!)
            // Both painters receive the same list instance.
            radialForecastPainter.updateData(mHourlyWeather!!)
        }
    }

    private fun updateDailyWeather() {
        if (mDailyWeather != null) {
            dailyForecastPainter.updateData(mDailyWeather!!)
        }
        // Runs even when the daily list is null, so any daily emission also catches a day-part
        // change that happened between time ticks.
        updateDayPart()
    }

    fun updateNavigationArrows() {
        val shouldBeOn = PreferenceHelper.areNavigationArrowsOn(context)
        // With the IPainter default, false makes the navigator's onDraw draw nothing.
        navigator.onVisibilityChanged(shouldBeOn)
    }

    fun onPurchase(isSuccess: Boolean) {
        // A failed purchase leaves the list unchanged. A successful one rebuilds it after
        // re-reading the premium status, which drops the unlock painter.
        if (isSuccess) {
            initPainters()
        }
    }
}
