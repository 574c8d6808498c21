/*
 * Paints the unrotated arrow to the left of the center in every screen mode, fading through
 * ArrowPainter.
 */
package ch.belvavio.weatherpremium.painter.component.transition

import android.content.Context
import android.graphics.Canvas

import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Scale

class LeftArrowPainter(context: Context) : ArrowPainter(context) {
    private val bitmapResizer = BitmapResizer(context.resources, iconScale)

    private val arrow = bitmapResizer.getScaledBitmapFromRes(R.drawable.arrow)

    override fun drawNormal(canvas: Canvas) {
        // The right edge lands distanceFromCenter to the left of centerX, and the vertical offset
        // is the integer half height.
        super.onDraw(
            canvas,
            arrow,
            Scale.centerX - distanceFromCenter - arrow.width,
            Scale.centerY - (arrow.height / 2)
        )
    }
}
