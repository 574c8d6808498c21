/*
 * Splits the current time into hour, minute and second strings and lays them out on one baseline
 * around a per-mode anchor, with an am/pm label in 12-hour format. Drawing reads x positions that
 * setDistances computes from the anchor, the separator width and the measured minute width, so
 * every change to these must be followed by setDistances. Ticks, ambient switches, format changes
 * and screen mode changes all do this. In normal mode the minute is centred, with hour and seconds
 * on either side; ambient mode drops the seconds and second separator and keeps only hour:minute
 * beside the anchor.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface

import ch.belvavio.core.enums.SCREEN_DAILY
import ch.belvavio.core.enums.SCREEN_HOURLY
import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimePainter(context: Context): IPainter(context) {

    private var hourX = 0f
    private var minuteX = Scale.centerX
    private var secondX = 0f
    private var leftSepX = 0f
    private var rightSepX = 0f

    private val TAG = javaClass.simpleName

    private var hour = ""
    private var minute = ""
    private var second = ""

    private var amPm_text_size = Scale.scaleFactor * 31f
    /**
     * setScreenMode finally sets this to 30% of the hour text size, and setDistances uses it as
     * the gap between digit groups.
     */
    private var separator_width = Scale.scaleFactor * 30f

    private var timeAnchor = PointF(0f, 0f)
    private var amPmAnchor = PointF(0f, 0f)

    private val suisseFont = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Medium.ttf")
    private val commonPaint = Paint().apply {
        color = Color.WHITE
        typeface = suisseFont
        isAntiAlias = true
    }

    private val minutePaint = Paint(commonPaint)
    private val secondPaint = Paint(commonPaint).apply {textAlign = Paint.Align.LEFT}
    private val hourPaint = Paint(commonPaint).apply {textAlign = Paint.Align.RIGHT}
    private val separatorPaint = Paint(commonPaint).apply {textAlign = Paint.Align.CENTER}
    private val amPmPaint = Paint(commonPaint)
    private val testPaint = Paint().apply {
        typeface = suisseFont
        textSize = 9 * Scale.scaleFactor
        color = Color.RED
        style = Paint.Style.STROKE
        textAlign = Paint.Align.LEFT
    }

    /**
     * Ambient and normal style changes apply to these five paints only, not to commonPaint or
     * testPaint.
     */
    private val paintsList = arrayListOf(minutePaint, secondPaint, hourPaint, separatorPaint, amPmPaint)


    private val minuteRect = Rect()

    /**
     * Only 24 selects the 24-hour pattern and only 12 draws am/pm, so any other value gives
     * 12-hour digits without the label.
     */
    private var timeFormat = PreferenceHelper.getTimeFormat(context)


    init {
        // This setDistances run measures an empty minute string; the final setDistances below
        // repeats the layout once initTime has filled in the digits.
        onTimeFormatChange(timeFormat)
        initTime()
        onAmbientChanged(mAmbient)
        setDistances()
    }




    /**
     * Ambient uses full-opacity outlines with the minute left-aligned to the right of the
     * separator. Normal mode uses half-transparent fills (alpha 127) with the minute centred on
     * the anchor. Because the layout depends on mAmbient, the positions are recomputed at the end.
     */
    override fun onAmbientChanged(isAmbient: Boolean) {
        super.onAmbientChanged(isAmbient)
        if(isAmbient) {
            paintsList.forEach {
                it.apply {
                    style = Paint.Style.STROKE
                    strokeWidth = 1f
                    alpha = 255
                }
            }
            minutePaint.textAlign = Paint.Align.LEFT
            amPmPaint.apply {
                style = Paint.Style.STROKE
                // This overrides the 1f stroke just set in the loop, because amPmPaint is also in
                // paintsList.
                strokeWidth = Scale.scaleFactor * 0.8f
            }
        } else {
            paintsList.forEach {
                it.apply {
                    style = Paint.Style.FILL
                    alpha = 127
                }
            }
            minutePaint.textAlign = Paint.Align.CENTER
            amPmPaint.style = Paint.Style.FILL
        }
        setDistances()
    }


    override fun onDraw(canvas: Canvas) {
        // Refreshes the digits on every frame so seconds advance, while positions change only on a
        // tick, a screen mode change or an ambient change.
        initTime()
        super.onDraw(canvas)
    }

    override fun drawAmbient(canvas: Canvas) {
        drawTime(canvas)
    }

    override fun drawNormal(canvas: Canvas) {
        drawTime(canvas)
    }


    /**
     * All parts share the baseline timeAnchor.y; only x differs, as computed by setDistances.
     */
    private fun drawTime(canvas: Canvas) {
        canvas.drawText(hour, hourX, timeAnchor.y, hourPaint)
        canvas.drawText(":", leftSepX, timeAnchor.y, separatorPaint)
        canvas.drawText(minute, minuteX, timeAnchor.y, minutePaint)
        if (!mAmbient) {
            canvas.drawText(":", rightSepX, timeAnchor.y, separatorPaint)
            canvas.drawText(second, secondX, timeAnchor.y, secondPaint)
        }
        if (timeFormat == 12) drawAmPm(canvas)
    }

    private fun drawAmPm(canvas: Canvas) {
        var amPm = ""
        // mCalendar is set by initTime on each frame, so the label matches the digits drawn in the
        // same frame.
        when(mCalendar.get(Calendar.AM_PM)) {
            Calendar.AM -> amPm = "am"
            Calendar.PM -> amPm = "pm"
        }
        canvas.drawText(amPm, amPmAnchor.x, amPmAnchor.y, amPmPaint)
    }


    /**
     * Example in normal mode with anchor x 200, minute width 40 and separator 18: leftSepX is 200
     * - 58/2 = 171, rightSepX is 229, hourX is 200 - 38 = 162 and secondX is 238. In ambient mode
     * the same anchor gives leftSepX 200, minuteX 209 and hourX 191.
     */
    private fun setDistances() {
        // Bounds come from minutePaint's current text size, so resizePaints must run before this
        // measurement.
        minutePaint.getTextBounds(minute, 0, minute.length, minuteRect)

        val minuteWidth = minuteRect.width()

        if (mAmbient) {
            leftSepX = timeAnchor.x
            minuteX = timeAnchor.x + (separator_width / 2)
            hourX = timeAnchor.x - (separator_width / 2)

        } else {
            minuteX = timeAnchor.x
            leftSepX = timeAnchor.x - ((minuteWidth + separator_width) / 2)
            // Half of the minute width uses integer division
            secondX = timeAnchor.x + ((minuteWidth / 2) + separator_width)
            hourX = timeAnchor.x - ((minuteWidth / 2) + separator_width)
            rightSepX = timeAnchor.x + ((minuteWidth + separator_width) / 2)

            // On the hourly and daily screens, am/pm sits above the seconds column; other modes keep
            // the anchor from setScreenMode.
            if (mCurrentScreenMode == SCREEN_DAILY || mCurrentScreenMode == SCREEN_HOURLY)
                // The y value is fixed here, while x follows secondX so the label stays aligned
                // with the seconds.
                amPmAnchor = PointF(secondX, 180 * Scale.scaleFactor)
        }
    }

    /**
     * Locale.ENGLISH keeps ASCII digits and the ':' separator, so the split always yields three
     * parts; for example 14:05:09 in 12-hour format gives "02", "05" and "09".
     */
    private fun initTime() {
        mCalendar.timeInMillis = System.currentTimeMillis()
        val pattern = if (timeFormat == 24) "HH:mm:ss" else "hh:mm:ss"
        val formatter = SimpleDateFormat(pattern, Locale.ENGLISH)
        val time = formatter.format(mCalendar.time)

        time.split(":").let {
            hour = it[0]
            minute = it[1]
            second = it[2]
        }
    }

    /**
     * A new minute can change the measured minute width, so the positions are recomputed after the
     * digits.
     */
    override fun onTimeTick() {
        initTime()
        setDistances()
    }

    fun onTimeFormatChange(tf: Int) {
        timeFormat = tf
        setDistances()
    }

    /**
     * Radial mode returns before setDistances, so the previous layout stays in place.
     */
    override fun setScreenMode(screenMode: Int) {
        super.setScreenMode(screenMode)
        onVisibilityChanged(screenMode != SCREEN_RADIAL)

        when (screenMode) {
            SCREEN_RADIAL -> {
                // The radial screen keeps the sizes and anchors of the previous mode.
                return
            }
            SCREEN_MAIN -> {
                resizePaints(Scale.scaleFactor * 60f)
                // The time is centred horizontally, with the centred am/pm label 28 scaled units
                // lower.
                timeAnchor = PointF(Scale.centerX, 422 * Scale.scaleFactor)
                amPmAnchor = PointF(Scale.centerX, 450 * Scale.scaleFactor)
                amPmPaint.apply {
                    textAlign = Paint.Align.CENTER
                    textSize = Scale.scaleFactor * 31f
                }
                separator_width = Scale.scaleFactor * 20f
            }
            else -> {
                resizePaints(Scale.scaleFactor * 35f)
                // The time anchor and the default am/pm anchor share x 380; in these modes
                // setDistances may then move the am/pm x to secondX.
                timeAnchor = PointF(Scale.scaleFactor * 380, 215 * Scale.scaleFactor)
                amPmAnchor = PointF(380 * Scale.scaleFactor, 180 * Scale.scaleFactor)
                amPmPaint.apply {
                    textAlign = Paint.Align.LEFT
                    textSize = Scale.scaleFactor * 25f
                }
                separator_width = Scale.scaleFactor * 30f
            }
        }
        // Main mode gives 60 × 0.3 = 18 scaled units, other modes 35 × 0.3 = 10.5.
        separator_width = hourPaint.textSize * 0.3f
        setDistances()
    }

    /**
     * amPmPaint is left out because each screen mode sets its size separately.
     */
    private fun resizePaints(textSize: Float) {
        hourPaint.textSize = textSize
        minutePaint.textSize = textSize
        secondPaint.textSize = textSize
        separatorPaint.textSize = textSize
    }
}
