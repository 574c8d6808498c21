/*
 * Paints the watch-face background: a scaled weather bitmap in normal mode and one
 * half-transparent white line in ambient mode. The bitmap starts as a fixed drawable loaded in
 * init and is replaced by updateBackground from weather state and part of day. onDraw wipes the
 * canvas to transparent before handing over to IPainter.onDraw.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Scale
import ch.belvavio.weatherpremium.weather.WeatherIconProvider

class BackgroundPainter(context: Context) : IPainter(context) {

    /**
     * Built first so init and updateBackground can scale bitmaps with the screen's scale factor.
     */
    private val bitmapResizer = BitmapResizer(context.resources, Scale.scaleFactor)

    private var mCurrentMode = SCREEN_MAIN
    private var mBackgroundBitmap: Bitmap

    private val mBackgroundPaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val linePaint = Paint().apply {
        color = Color.WHITE
        alpha = 127
    }

    override fun onDraw(canvas: Canvas) {
        // CLEAR ignores the colour and sets every pixel to transparent, so nothing left on the
        // canvas shows under the new drawing.
        canvas.drawColor(Color.GRAY, PorterDuff.Mode.CLEAR)
        super.onDraw(canvas)
    }

    override fun drawAmbient(canvas: Canvas) {
        // Starts at y = centerX and ends at y = centerY, so on a face where both equal the line
        // runs level across the full width at mid-height.
        canvas.drawLine(0f, Scale.centerX, Scale.centerX * 2, Scale.centerY, linePaint)
    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawBitmap(mBackgroundBitmap, 0f, 0f, mBackgroundPaint)
    }

    fun updateBackground(weatherState: Int, partOfDay: Int) {
        // drawNormal uses the new bitmap on its next call.
        mBackgroundBitmap = WeatherIconProvider.getBackground(weatherState, bitmapResizer, partOfDay)
    }

    init {
        // Gives drawNormal a bitmap before the first updateBackground call; the property has no
        // initializer, so it must be set here.
        mBackgroundBitmap = bitmapResizer.getScaledBitmapFromRes(R.drawable.bc_clear_02)
    }

    override fun setScreenMode(screenMode: Int) {
        mCurrentMode = screenMode
        // hidden only in screen mode 23
        onVisibilityChanged(screenMode != SCREEN_RADIAL)
    }
}
