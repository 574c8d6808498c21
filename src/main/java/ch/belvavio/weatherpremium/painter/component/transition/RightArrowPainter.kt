/*
 * Paints the arrow loaded with getScaledBitmapFromResSymmetry to the right of the center in every
 * screen mode, fading through ArrowPainter.
 */
package ch.belvavio.weatherpremium.painter.component.transition

import android.content.Context
import android.graphics.Canvas

import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Scale

class RightArrowPainter(context: Context) : ArrowPainter(context) {

    private val bitmapResizer = BitmapResizer(context.resources, iconScale)
    private val arrow = bitmapResizer.getScaledBitmapFromResSymmetry(R.drawable.arrow)

    override fun drawNormal(canvas: Canvas) {
        // The left edge lands distanceFromCenter to the right of centerX, unlike LeftArrowPainter,
        // which also subtracts the width.
        super.onDraw(
            canvas,
            arrow,
            Scale.centerX + distanceFromCenter,
            Scale.centerY - (arrow.height / 2)
        )
    }

    override fun drawAmbient(canvas: Canvas) {}
}
