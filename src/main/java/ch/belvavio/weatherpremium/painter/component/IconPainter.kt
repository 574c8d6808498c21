/*
 * Draws the current weather icon as a bitmap centred on a point that depends on screen mode,
 * weather state and ambient mode, and draws nothing on the radial screen. updateWeatherData
 * records the state and part of day, then recomputes position and scale through
 * setIconDrawableData. It then loads scaled normal and ambient bitmaps from WeatherIconProvider.
 * setScreenMode and onAmbientChanged feed into the same layout rules. Both bitmaps start as the
 * wi_clear_2 drawable until the first update.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF

import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Helper
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale
import ch.belvavio.weatherpremium.weather.WeatherIconProvider

class IconPainter(context: Context) : IPainter(context) {
    private val TAG = this.javaClass.simpleName
    private var mWeatherIcon: Bitmap
    private var mWeatherIconAmbient: Bitmap
    /**
     * Holds the mode last passed to setScreenMode; drawing and layout read this value.
     */
    private var mScreenMode: Int = PreferenceHelper.getCurrentScreenMode(context)

    private var iconScale: Float
    private var x_pos: Float
    private var y_pos: Float
    /**
     * Last state and part of day, which setScreenMode replays to rebuild the icon for a new mode.
     */
    private var mCurrentState = 0
    private var mPartOfDay = 0

    private val paint = Paint().apply {
        isFilterBitmap = true
        color = Color.BLACK
    }
    private val testPaint = Paint().apply {
        isAntiAlias = true
        color = Color.RED
        style = Paint.Style.STROKE
    }
    private val bitmapResizer = BitmapResizer(context.resources, Scale.scaleFactor)

    init {
        mWeatherIcon = bitmapResizer.getScaledBitmapFromRes(R.drawable.wi_clear_2, Scale.scaleFactor)
        mWeatherIconAmbient = bitmapResizer.getScaledBitmapFromRes(R.drawable.wi_clear_2, Scale.scaleFactor)
        iconScale = 1f
        x_pos = 70 * Scale.scaleFactor
        y_pos = 5 * Scale.scaleFactor
    }

    override fun drawAmbient(canvas: Canvas) {
        // The radial screen draws no icon in either ambient or normal mode.
        if (mScreenMode == SCREEN_RADIAL) return

        Helper.drawBitmapAtCenter(canvas, mWeatherIconAmbient, PointF(x_pos, y_pos), paint)
    }

    override fun drawNormal(canvas: Canvas) {
        if (mScreenMode == SCREEN_RADIAL) return

        Helper.drawBitmapAtCenter(canvas, mWeatherIcon, PointF(x_pos, y_pos), paint)
    }

    fun updateWeatherData(weatherState: Int, partOfDay: Int) {
        // mCurrentState must be set before setIconDrawableData runs, because its main-screen
        // branch reads this field rather than its parameter.
        this.mCurrentState = weatherState
        this.mPartOfDay = partOfDay
        setIconDrawableData(weatherState, mScreenMode)

        val resource = WeatherIconProvider.getIcon(weatherState, mPartOfDay, false)
        val ambientResource = WeatherIconProvider.getIcon(weatherState, mPartOfDay, true)
        // Both bitmaps are decoded at the iconScale just chosen, so the layout step also fixes the
        // icon size.
        mWeatherIcon = bitmapResizer.getScaledBitmapFromRes(resource, iconScale)
        mWeatherIconAmbient = bitmapResizer.getScaledBitmapFromRes(ambientResource, iconScale)
    }

    override fun setScreenMode(screenMode: Int) {
        super.setScreenMode(screenMode)
        mScreenMode = screenMode
        // Re-running the update recomputes the layout and reloads the bitmaps for the new mode.
        updateWeatherData(mCurrentState, mPartOfDay)
    }

    override fun onAmbientChanged(isAmbient: Boolean) {
        super.onAmbientChanged(isAmbient)
        // Only the main screen reacts here: the position is reset and, outside ambient, states 2
        // and 6 rise 30 scaled units. The bitmaps are not reloaded, so the new iconScale applies
        // from the next updateWeatherData.
        if (mScreenMode == SCREEN_MAIN) {
            iconScale = 0.9f * Scale.scaleFactor
            x_pos = Scale.centerX
            y_pos = Scale.centerY / 2

            if (!mAmbient) {
                if (mCurrentState == 2 || mCurrentState == 6) y_pos -= 30 * Scale.scaleFactor
            }
        }
    }

    private fun setIconDrawableData(weatherState: Int, screenMode: Int) {
        if (screenMode == SCREEN_MAIN) {
            iconScale = 0.9f * Scale.scaleFactor
            x_pos = Scale.centerX
            // For example, with centerY 200 and scaleFactor 1, a non-ambient state 2 is centred at
            // y 70.
            y_pos = Scale.centerY / 2

            if (!mAmbient) {
                if (mCurrentState == 2 || mCurrentState == 6) y_pos -= 30 * Scale.scaleFactor
            }
        } else {
            iconScale = 0.5f * Scale.scaleFactor
            x_pos = 150 * Scale.scaleFactor
            y_pos = 120 * Scale.scaleFactor

            // With scaleFactor 1: state 1 gets scale 0.6 at (150, 105), state 2 sits at (150,
            // 100), state 6 at (160, 110), and any other state gets scale 0.5 at (150, 120).
            when (weatherState) {
                1 -> {
                    iconScale = 0.6f * Scale.scaleFactor
                    y_pos -= 15 * Scale.scaleFactor
                }
                2 -> y_pos -= 20 * Scale.scaleFactor
                6 -> {
                    y_pos -= 10 * Scale.scaleFactor
                    x_pos += 10 * Scale.scaleFactor
                }
            }
        }
    }
}
