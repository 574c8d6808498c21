package ch.belvavio.weatherpremium.painter

import android.content.Context
import android.graphics.Canvas

import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale
import ch.belvavio.weatherpremium.weather.WeatherController

import java.util.Calendar
import java.util.TimeZone

/**
 * <p>This abstract class serves as base/blueprint for painters.
 * </p>
 */
abstract class IPainter(val context: Context) {
    // scale factor
    protected val mScale = Scale.scaleFactor

    // center-x - center-y
    protected val mcx = Scale.centerX
    protected val mcy = Scale.centerY

    // ambient-mode
    protected var mAmbient: Boolean = false
    // visibility
    private var mIsVisible = true
    private var mNow: Long = 0

    // for painters
    protected val mCalendar = Calendar.getInstance()
    protected var mCurrentScreenMode = PreferenceHelper.getCurrentScreenMode(context)
    protected var weatherController = WeatherController.getInstance(context)
    protected var locationController = LocationController.getInstance(context)

    open fun onAmbientChanged(isAmbient: Boolean) {
        mAmbient = isAmbient
    }

    open fun onVisibilityChanged(mVisible: Boolean) {
        this.mIsVisible = mVisible
    }

    open fun onTimeTick() {
        // default impl
    }

    /**
     * The calendar keeps the zone it had when it was created until this is called, so the
     * painters' fields would stay in the old zone after a zone change.
     */
    fun updateTimeZone() {
        mCalendar.setTimeZone(TimeZone.getDefault())
    }

    open fun onDraw(canvas: Canvas) {
        // The calendar is set before the visibility check, so subclasses always read the current
        // frame's time even after a hidden frame.
        mNow = System.currentTimeMillis()
        mCalendar.setTimeInMillis(mNow)

        // A hidden painter draws nothing at all. The ambient flag picks which of the two abstract
        // draw methods runs.
        if (mIsVisible) {
            if (mAmbient) {
                drawAmbient(canvas)
            } else {
                drawNormal(canvas)
            }
        }
    }

    open fun setScreenMode(screenMode: Int) {
        mCurrentScreenMode = screenMode
    }

    /**
     * Draws the ambient-mode
     *
     * @param canvas the [Canvas] to draw on
     */
    protected abstract fun drawAmbient(canvas: Canvas)

    /**
     * Draws the normal (interactive) mode
     *
     * @param canvas the [Canvas] to draw on
     */
    protected abstract fun drawNormal(canvas: Canvas)
}
