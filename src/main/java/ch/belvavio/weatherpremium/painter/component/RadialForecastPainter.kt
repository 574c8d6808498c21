/*
 * Draws the radial forecast screen: a background turned to the current hour, the hour labels from
 * RadialIndexesPainter, and up to twelve temperature and icon pairs on two rings of twelve dial
 * slots. updateData stores the full hourly list, and buildListsToDisplay reduces it by the stored
 * duration into two parallel display lists. drawNormal lays those lists out clockwise from the
 * slot of the current hour. onTimeTick rotates the background, refreshes the labels and rebuilds
 * the lists. A tap in the centre square switches the duration, saves it and rebuilds both
 * painters.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log

import ch.belvavio.core.enums.HOURLY_FORECAST_12
import ch.belvavio.core.enums.HOURLY_FORECAST_24
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.core.utils.TextUtils
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Helper
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.WeatherIconProvider
import ch.belvavio.weatherpremium.weather.model.HourlyWeather

import java.util.Calendar
import java.util.Date
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws up to twelve hourly forecasts around a dial, each with a temperature and an icon, one slot
 * every 30°. RadialIndexesPainter draws the hour labels inside. HOURLY_FORECAST_12 shows
 * consecutive hours; HOURLY_FORECAST_24 shows every second hour.
 */
class RadialForecastPainter(context: Context) : IPainter(context) {

    private val TAG = javaClass.simpleName

    private var mScreenMode: Int

    private var background: Bitmap
    private val bitmapResizer: BitmapResizer

    private val backgroundRes: Int = R.drawable.full_day_bg

    private val suisse: Typeface
    private val text_size: Float

    private val listSize = 12
    /**
     * The reference passed to updateData is kept without copying, and every tick and duration
     * change rebuilds the display lists from it.
     */
    private var mCompleteForecastList = ArrayList<HourlyWeather>()
    private var mTemperaturesList = ArrayList<String>()
    private var mIconsList = ArrayList<Bitmap>()

    /**
     * Indexed by dial slot: slot 0 is at twelve o'clock and the slots run clockwise in 30° steps.
     * iconsAnchorPoints uses the same numbering.
     */
    private val tempRectList: ArrayList<RectF>

    private val indexPainter: RadialIndexesPainter

    private val iconsAnchorPoints: ArrayList<PointF>

    /**
     * Selects both the list reduction in getReducedWeatherList and the slot of the current hour in
     * getCurrentIndex.
     */
    private var mCurrentDuration: Int

    override fun drawNormal(canvas: Canvas) {


        canvas.drawBitmap(background, 0.0f, 0.0f, paint)

        indexPainter.onDraw(canvas)

        // This is zero until a full set of twelve has been built, so until then only the
        // background and the labels show.
        val amountOfData = getAmountOfData()

        if (amountOfData < 1) return

        for (i in 0 until amountOfData) {

            // The first forecast goes to the slot of the current hour. For example, at 15:00 in
            // 12H mode the index is 3, so forecast 0 lands on slot 3 and forecast 10 on slot 13 −
            // 12 = 1.
            var currentElement = getCurrentIndex() + i

            // In 24H mode getCurrentIndex reaches 12 at 23:00, and the largest sum is 12 + 11 =
            // 23, so one subtraction keeps every slot in 0..11.
            if (currentElement > 11)
                currentElement -= 12

            TextUtils.drawTextInRectBottomCenter(
                canvas,
                mTemperaturesList[i],
                tempRectList[currentElement],
                paint
            )

            Helper.drawBitmapAtCenter(
                canvas,
                mIconsList[i],
                PointF(iconsAnchorPoints[currentElement].x, iconsAnchorPoints[currentElement].y),
                paint
            )
        }
    }

    /**
     * Uses the shorter of the two display lists, capped at twelve, so drawNormal never indexes
     * past either list or past the slots.
     */
    private fun getAmountOfData(): Int {
        var amountOfData = mTemperaturesList.size

        if (mIconsList.size < amountOfData) {
            amountOfData = mIconsList.size
        }

        if (amountOfData > 12) {
            amountOfData = 12
        }
        return amountOfData
    }


    fun updateData(hourlyWeatherList: ArrayList<HourlyWeather>) {
        Log.i(TAG, "Updating data")
        mCompleteForecastList = hourlyWeatherList
        buildListsToDisplay()
    }

    private fun buildListsToDisplay() {

        // Nothing is cleared below twelve entries, so the dial keeps its previously built values,
        // or shows none before the first full list arrives.
        if (mCompleteForecastList.size < listSize) return

        val reducedWeatherList = getReducedWeatherList(mCompleteForecastList)
        // In 24H mode half the hours are dropped. For example, 20 consecutive hourly entries give
        // 10 even hours, or 11 with the current weather added, so the old values stay.
        if (reducedWeatherList.size < listSize) return

        mTemperaturesList.clear()
        mIconsList.clear()

        for (i in 0 until listSize) {

            val forecast = reducedWeatherList[i]
            // toInt truncates toward zero, so 21.7 shows as 21° and −0.6 as 0°.
            mTemperaturesList.add("${forecast.temperature.toInt()}\u00b0")
            val iconRes = WeatherIconProvider.getIcon(forecast.weatherState, forecast.partOfDay)
            mIconsList.add(bitmapResizer.getScaledBitmapFromRes(iconRes, 0.2f * Scale.scaleFactor))
        }

    }

    private fun getReducedWeatherList(hourlyWeatherList: ArrayList<HourlyWeather>): ArrayList<HourlyWeather> {

        var originalForecastList: ArrayList<HourlyWeather> = ArrayList(hourlyWeatherList)

        // In 24H mode only every second hour is shown
        if (mCurrentDuration == HOURLY_FORECAST_24) {
            originalForecastList = removeEntriesWithOddHour(hourlyWeatherList)

            val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

            // An even current hour is itself a shown hour, so the current observation goes in
            // front of the even-hour forecasts.
            if (currentHour % 2 == 0) {
                originalForecastList = addCurrentWeather(originalForecastList)
            }
        }



        return originalForecastList.take(listSize) as ArrayList<HourlyWeather>
    }

    private fun removeEntriesWithOddHour(originalList: ArrayList<HourlyWeather>): ArrayList<HourlyWeather> {

        val filteredList = ArrayList<HourlyWeather>()

        for (forecast in originalList) {
            val calendar = Calendar.getInstance()
            calendar.time = forecast.date
            // The hour is read in the device's default time zone, so entries at 00:00 and 14:00
            // are kept and an entry at 15:00 is dropped.
            val hour = calendar.get(Calendar.HOUR_OF_DAY)

            if (hour % 2 == 0) {
                filteredList.add(forecast)
            }
        }
        return filteredList
    }

    /**
     * Returns a new list one entry longer than its input. With no stored current weather, the
     * first forecast is duplicated in front, which needs a non-empty input.
     */
    private fun addCurrentWeather(originalForecastList: ArrayList<HourlyWeather>): ArrayList<HourlyWeather> {
        val reducedList = ArrayList<HourlyWeather>()
        val currentWeather = PreferenceHelper.getCurrentWeather(context)

        if (currentWeather != null) {
            val currentHourlyWeather = HourlyWeather(currentWeather.weatherState, currentWeather.temperature, Date(System.currentTimeMillis()), DayPartManager.getPartOfDay())
            reducedList.add(currentHourlyWeather)
        } else {
            reducedList.add(originalForecastList[0])
        }

        reducedList.addAll(originalForecastList)

        return reducedList
    }

    private fun buildRectanglesList(pointsList: ArrayList<PointF>, baseRect: RectF): ArrayList<RectF> {

        val rectangleList = ArrayList<RectF>()

        for (point in pointsList) {
            rectangleList.add(Helper.moveRectToNewCenter(point, baseRect))
        }

        return rectangleList
    }

    private fun getTempRectPoints(): ArrayList<PointF> {

        val distanceFromCenter = 215 * Scale.scaleFactor
        val pointsList = ArrayList<PointF>()

        for (i in 0..11) {
            // The angle 30·i − 90° puts slot 0 straight above the centre, and because screen y
            // grows downward the slots run clockwise. For example, i = 0 gives (centerX, centerY −
            // 215·scale) and i = 3 gives (centerX + 215·scale, centerY).
            val translationX = (distanceFromCenter * (cos(Math.toRadians(30.0 * i - 90)))).toFloat()
            val translationY = (distanceFromCenter * (sin(Math.toRadians(30.0 * i - 90)))).toFloat()

            val xf = translationX + Scale.centerX
            val yf = translationY + Scale.centerY

            pointsList.add(PointF(xf, yf))
        }

        return pointsList
    }

    private fun getIconsAnchors(): ArrayList<PointF> {

        // The angles match getTempRectPoints on a shorter radius, so each icon sits on the same
        // spoke as its temperature, inside it.
        val distanceFromCenter = 155 * Scale.scaleFactor
        val pointsList = ArrayList<PointF>()

        for (i in 0..11) {
            val translationX = (distanceFromCenter * (cos(Math.toRadians(30.0 * i - 90)))).toFloat()
            val translationY = (distanceFromCenter * (sin(Math.toRadians(30.0 * i - 90)))).toFloat()

            val xf = translationX + Scale.centerX
            val yf = translationY + Scale.centerY

            pointsList.add(PointF(xf, yf))
        }

        return pointsList
    }

    override fun setScreenMode(screenMode: Int) {
        mScreenMode = screenMode

        onVisibilityChanged(screenMode == SCREEN_RADIAL)

    }


    /**
     * The background rotation, the labels and the forecast slots all follow getCurrentIndex, so a
     * new hour moves them together. The rebuild also redoes the 24H even-hour choice for the new
     * hour.
     */
    override fun onTimeTick() {
        rotateBackgroundBitmap()
        indexPainter.onTimeTick()
        buildListsToDisplay()
    }

    private fun rotateBackgroundBitmap() {
        // Each slot turns the background by 30°: index 3 gives 90°, and the 24H index of 12 gives
        // a full 360°. init loads the bitmap unrotated, so the first rotation arrives with the
        // first tick.
        val rotationAngle = 30f * getCurrentIndex()
        background = bitmapResizer.getScaledBitmapFromResRotated(backgroundRes, rotationAngle)
    }

    private fun getCurrentIndex(): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        var hour = calendar.get(Calendar.HOUR_OF_DAY)

        // In 12H mode the index is the hour mod 12, so 15:00 gives 3. In 24H mode odd hours round
        // up before halving, so 15:00 and 16:00 both give 8 and 23:00 gives 12.
        if (mCurrentDuration == HOURLY_FORECAST_24) {
            if (hour % 2 == 1)
                hour++

            hour /= 2
        } else {
            hour %= 12
        }

        return hour
    }

    private fun onDurationChange() {
        mCurrentDuration = PreferenceHelper.getHourlyForecastDuration(context)
        indexPainter.onDurationChange(mCurrentDuration)


        buildListsToDisplay()
    }

    fun detectTap(x: Int, y: Int) {

        if (touchRect.contains(x.toFloat(), y.toFloat())) {
            toggleDuration()
        }

    }

    private fun toggleDuration() {
        // Any other stored value falls back to HOURLY_FORECAST_12.
        val newDuration = when (mCurrentDuration) {
            HOURLY_FORECAST_12 -> HOURLY_FORECAST_24
            HOURLY_FORECAST_24 -> HOURLY_FORECAST_12
            else -> HOURLY_FORECAST_12
        }

        // This is saved before onDurationChange runs, because that method reads the duration back
        // from preferences.
        PreferenceHelper.saveHourlyForecastDuration(context, newDuration)


        onDurationChange()
    }

    /**
     * This block runs before the paint, touchRect and second init declarations below it, so
     * text_size and suisse are already set when paint reads them.
     */
    init {
        mScreenMode = PreferenceHelper.getCurrentScreenMode(context)

        bitmapResizer = BitmapResizer(context.resources, Scale.scaleFactor)
        background = bitmapResizer.getScaledBitmapFromRes(backgroundRes)

        suisse = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Medium.ttf")
        text_size = 22 * Scale.scaleFactor

        val tempRectWidth = 30 * Scale.scaleFactor
        val tempRectHeight = 20 * Scale.scaleFactor
        val tempRectPoints = getTempRectPoints()
        val baseTempRect = RectF(0f, 0f, tempRectWidth, tempRectHeight)
        tempRectList = buildRectanglesList(tempRectPoints, baseTempRect)

        indexPainter = RadialIndexesPainter(context)


        iconsAnchorPoints = getIconsAnchors()

        // onDurationChange in the second init reads this again and passes it on to indexPainter.
        mCurrentDuration = PreferenceHelper.getHourlyForecastDuration(context)
    }

    private val testPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.RED
    }

    private val paint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.CENTER
        textSize = text_size
        typeface = suisse
    }

    private val touchRect = RectF().apply {
        left = Scale.centerX - 60 * Scale.scaleFactor
        right = Scale.centerX + 60 * Scale.scaleFactor
        top = Scale.centerY - 60 * Scale.scaleFactor
        bottom = Scale.centerY + 60 * Scale.scaleFactor
    }

    /**
     * This comes last in declaration order, so indexPainter and every list are ready when the
     * first display lists are built.
     */
    init {
        onDurationChange()
    }

    override fun drawAmbient(canvas: Canvas) {

    }


}
