/*
 * Paints the arrow, rotated by 90 degrees, above the screen center while the mode is radial, with
 * the fade handled by ArrowPainter.
 */
package ch.belvavio.weatherpremium.painter.component.transition

import android.content.Context
import android.graphics.Canvas

import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Scale

class TopArrowPainter(context: Context) : ArrowPainter(context) {

    private val bitmapResizer = BitmapResizer(context.resources, iconScale)
    /**
     * Scaled and rotated once at construction, so the width and height used for placement are
     * those of the rotated bitmap.
     */
    private val arrow = bitmapResizer.getScaledBitmapFromResRotated(R.drawable.arrow, 90F)

    override fun drawNormal(canvas: Canvas) {

        // Drawn only on the radial screen. The bottom edge sits distanceFromCenter above the
        // center, centered horizontally.
        if (mCurrentScreenMode == SCREEN_RADIAL) {
            super.onDraw(
                canvas,
                arrow,
                Scale.centerX - (arrow.width / 2),
                Scale.centerY - distanceFromCenter - arrow.height
            )
        }
    }
}
