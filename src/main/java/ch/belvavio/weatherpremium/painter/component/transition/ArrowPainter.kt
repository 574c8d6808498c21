/*
 * Shows an arrow bitmap at full opacity for three seconds after reset(), then lowers its alpha on
 * each draw until it is invisible. Subclasses place the bitmap in drawNormal and pass it to
 * onDraw, which advances the fade before painting; shouldBeDrawn() turns false once the fade ends.
 */
package ch.belvavio.weatherpremium.painter.component.transition

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.Scale

/**
 * Base painter for an arrow that fades out once the display duration has passed
 *
 */
abstract class ArrowPainter(context: Context) : IPainter(context) {
    /**
     * Starts at 0, so until reset() is called the hold time counts as passed and the first draw
     * already fades.
     */
    private var timeOfReset = 0L
    private val duration = 3000
    private val alphaDecrement = 4
    private var shouldDraw = true
    private val maxAlpha = 255

    protected val distanceFromCenter = 170 * Scale.scaleFactor
    protected val iconScale = Scale.scaleFactor * 1F

    private val paint = Paint().apply {
        alpha = maxAlpha
        isAntiAlias = true
        isFilterBitmap = true
    }

    fun reset() {
        paint.alpha = maxAlpha
        timeOfReset = System.currentTimeMillis()
        shouldDraw = true
    }

    private fun updateAlpha() {
        if (System.currentTimeMillis() - timeOfReset > duration) {
            if (paint.alpha <= alphaDecrement) {
                paint.alpha = 0
            } else {
                // Starting from 255, 63 draws bring alpha down to 3 and the 64th draw clamps it to
                // 0, so the fade lasts about 64 frames.
                paint.alpha -= alphaDecrement
            }
        }

        if (paint.alpha <= 0) {
            shouldDraw = false
        }
    }

    fun shouldBeDrawn(): Boolean {
        return shouldDraw
    }

    fun onDraw(canvas: Canvas, arrowBitmap: Bitmap, xPos: Float, yPos: Float) {
        updateAlpha()
        canvas.drawBitmap(arrowBitmap, xPos, yPos, paint)
    }

    override fun drawAmbient(canvas: Canvas) {}
}
