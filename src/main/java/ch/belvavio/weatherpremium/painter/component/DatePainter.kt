/*
 * Draws the current date as three parts with dot separators at a fixed spot, on the main screen
 * only, in both normal and ambient mode. Each time tick formats the calendar time with the
 * preferred date format, splits it on dots and recomputes the x positions from measured text
 * widths. drawDate then draws each part and dot with its own alignment on one shared paint.
 * Ambient mode raises the text to full opacity. onTimeTick or updateDateFormat must run before the
 * first draw, since dateElements is lateinit.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatePainter(context: Context) : IPainter(context) {
    private val suisseFont: Typeface = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Thin.ttf")
    private val textSize = 33f * Scale.scaleFactor

    private var dateInString = ""
    private var dateFormat: String = PreferenceHelper.getDateFormat(context)

    /**
     * Left edge of the first date part; the first part ends at datePosX plus its measured width.
     */
    private var datePosX = 225 * Scale.scaleFactor
    private var datePosY = 309 * Scale.scaleFactor

    /**
     * Horizontal space given to each dot separator.
     */
    private var separatorWidth = 10 * Scale.scaleFactor

    // date element position X from left border, except index 1, which is centered
    private var dateFirstElementsPosX: Float = 0f
    private var dateSecondElementsPosX: Float = 0f
    private var dateThirdElementsPosX: Float = 0f

    // separators position X from center
    private var dateFirstSepX: Float = 0f
    private var dateSecondSepX: Float = 0f

    // date string splitted in three elements - example day.month.year
    private lateinit var dateElements: List<String>

    private val dateElementBound: Rect = Rect()

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        this.textSize = this@DatePainter.textSize
        typeface = suisseFont
        alpha = 127
        textAlign = Paint.Align.LEFT
    }

    override fun drawNormal(canvas: Canvas) {
        if (mCurrentScreenMode == SCREEN_MAIN) {
            drawDate(canvas)
        }
    }

    override fun drawAmbient(canvas: Canvas) {
        if (mCurrentScreenMode == SCREEN_MAIN) {
            drawDate(canvas)
        }
    }

    /**
     * paint.apply changes the one shared paint, so each call sets its own alignment right before
     * drawing. Expects dateElements to hold at least three parts.
     */
    private fun drawDate(canvas: Canvas) {

        // Right-aligned at datePosX plus its width, so its left edge lands on datePosX whatever
        // its length.
        canvas.drawText(
            dateElements[0],
            dateFirstElementsPosX,
            datePosY ,
            paint.apply{
                textAlign = Paint.Align.RIGHT
            }
        )
        canvas.drawText(
            ".",
            dateFirstSepX,
            datePosY,
            paint.apply{
                textAlign = Paint.Align.CENTER
            }
        )

        canvas.drawText(
            dateElements[1],
            dateSecondElementsPosX,
            datePosY,
            paint.apply{
                textAlign = Paint.Align.CENTER
            }
        )

        canvas.drawText(
            ".",
            dateSecondSepX,
            datePosY,
            paint.apply{
                textAlign = Paint.Align.CENTER
            }
        )

        canvas.drawText(
            dateElements[2],
            dateThirdElementsPosX,
            datePosY,
            paint.apply{
                textAlign = Paint.Align.LEFT
            }
        )
    }

    private fun getDateInString(): String {
        val date = Date(mCalendar.timeInMillis)
        val strDate = SimpleDateFormat(dateFormat, Locale.ENGLISH).format(date)

        // Splitting on "." means the parts line up only with formats that use dots; the drawn dots
        // are literal and not taken from the formatted string.
        dateElements = strDate.split(".")
        calculateDateElementPositions(strDate)

        return strDate
    }

    private fun calculateDateElementPositions(strDate: String) {

        // Shadows the property with the same name; only the text widths from this local split are
        // used.
        val dateElements = strDate.split(".")

        dateElements.forEachIndexed { index, item ->
            paint.getTextBounds(item, 0, item.length, dateElementBound)
            when (index) {
                0 -> {
                    // With scale 1, datePosX 225 and separator 10, a first part 30 px wide ends at
                    // 255 and its dot is centered at 260.
                    dateFirstElementsPosX = datePosX + dateElementBound.width()
                    dateFirstSepX = dateFirstElementsPosX + separatorWidth/2
                }
                1 -> {
                    // Continuing the example, a second part 30 px wide is centered at 255 + 10 +
                    // 15 = 280, and the next dot at 280 + 5 + 15 = 300.
                    dateSecondElementsPosX = dateFirstElementsPosX + separatorWidth + dateElementBound.width()/2
                    dateSecondSepX = dateSecondElementsPosX + separatorWidth/2 + dateElementBound.width()/2
                }
                2 -> {
                    // The third part is left-aligned just past the second dot, at 305 in the
                    // example.
                    dateThirdElementsPosX = dateSecondSepX + separatorWidth/2
                }
            }
        }
    }

    override fun onAmbientChanged(isAmbient: Boolean) {
        super.onAmbientChanged(isAmbient)
        // Full opacity in ambient mode and 127 of 255 otherwise, matching the initial paint.
        paint.alpha = if (isAmbient) 255 else 127
    }

    override fun onTimeTick() {
        // The returned string is stored, but drawing uses dateElements and the positions that
        // getDateInString sets on the way.
        dateInString = getDateInString()
    }

    fun updateDateFormat() {
        dateFormat = PreferenceHelper.getDateFormat(context)
        // Re-lays out the date at once with the new format instead of waiting for the next tick.
        onTimeTick()
    }

    override fun setScreenMode(screenMode: Int) {
        super.setScreenMode(screenMode)
        // Visible only on the main screen; drawNormal and drawAmbient check the same mode.
        onVisibilityChanged(screenMode == SCREEN_MAIN)
    }
}
