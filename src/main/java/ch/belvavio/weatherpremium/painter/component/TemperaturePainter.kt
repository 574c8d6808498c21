/*
 * Draws a temperature string such as "21°" right-aligned at a per-screen-mode position, filled
 * normally and as a 1-pixel outline in ambient mode. updateTemperature stores the text,
 * setScreenMode sets the text size and anchor, and both draw methods render the same string. The
 * text is empty until updateTemperature runs, and the anchor stays at (0, 0) until setScreenMode
 * picks a non-radial mode.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface

import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.Scale

class TemperaturePainter(context: Context) : IPainter(context) {

    private val circular = Typeface.createFromAsset(context.assets, "circular-medium.otf")
    private val suisse = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Medium.ttf")
    /**
     * With right alignment, x marks where the text ends, not where it starts.
     */
    private var textPos = PointF(0.0f, 0.0f)
    private var temperature = ""
    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        typeface = suisse
        textAlign = Paint.Align.RIGHT
    }
    private val testPaint = Paint().apply {
        isAntiAlias = true
        color = Color.RED
        style = Paint.Style.STROKE
        textAlign = Paint.Align.CENTER
        typeface = suisse
    }

    /**
     * Only style and stroke change here; colour and size stay the same across ambient switches.
     */
    override fun onAmbientChanged(isAmbient: Boolean) {
        super.onAmbientChanged(isAmbient)
        if (isAmbient) {
            paint.apply {
                style = Paint.Style.STROKE
                strokeWidth = 1f
            }
        } else {
            paint.style = Paint.Style.FILL
        }
    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawText(temperature, textPos.x, textPos.y, paint)

    }

    override fun drawAmbient(canvas: Canvas) {
        canvas.drawText(temperature, textPos.x, textPos.y, paint)
    }

    fun updateTemperature(newTemp: Int) {
        // The degree sign is appended to the raw integer, so 21 gives "21°" and -3 gives "-3°".
        temperature = "$newTemp°"
    }

    override fun setScreenMode(screenMode: Int) {
        super.setScreenMode(screenMode)
        // Radial mode is the only one that hides the temperature.
        onVisibilityChanged(screenMode != SCREEN_RADIAL)

        when (screenMode) {
            SCREEN_RADIAL -> {
                // The radial screen leaves the text size and position from the previous mode
                // unchanged.
                return
            }
            SCREEN_MAIN -> {
                // Size and anchor scale together: at scaleFactor 1.5 this gives 165 px text ending
                // at (322.5, 522).
                paint.textSize = Scale.scaleFactor * 110f
                testPaint.textSize = Scale.scaleFactor * 110f
                textPos = PointF(215 * Scale.scaleFactor, 348 * Scale.scaleFactor)
            }
            else -> {
                // Every mode other than main and radial shares this smaller layout.
                paint.textSize = Scale.scaleFactor * 68f
                testPaint.textSize = Scale.scaleFactor * 68f
                textPos = PointF(365 * Scale.scaleFactor, 120 * Scale.scaleFactor)
            }
        }
    }

}
