/*
 * Draws a filled circle behind the image, centred in the view; its colour starts from a resource
 * and changes through setCircleColor, which redraws.
 */
package ch.belvavio.weatherpremium.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import ch.belvavio.weatherpremium.R

/**
 * An image drawn on a filled circle that fills the view.
 */
class CircledImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.config_icon_background)
    }

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) {
        imageTintList = ColorStateList.valueOf(color)
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is half the shorter side, so a 100 by 60 view gets a circle of radius 30 at
        // (50, 30); drawing it before super puts the image on top.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
