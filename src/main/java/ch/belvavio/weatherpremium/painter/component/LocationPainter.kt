/*
 * Draws the place name from preferences inside a mode-specific rectangle, or a missing-location
 * notice when no custom place is set and location permission is not granted. setScreenMode chooses
 * the font size, shrink limit and rectangle for the mode, then calls updateLocation, which shrinks
 * the font and shortens the name to fit. Selecting the radial screen only turns visibility off.
 * Ambient and normal drawing share one routine; ambient changes only the main-screen notice.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.core.utils.TextUtils
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.permission.PermissionManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale

class LocationPainter(context: Context) : IPainter(context) {
    private val suisse_thin: Typeface = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Thin.ttf")

    private val text_size = 50f
    /**
     * Base of the shrink limit: reduceTextSizeIfNeeded may go down to 10 px below this value.
     */
    private var minTextSize = 0f
    private var x_pos: Float = 0f
    private var y_pos: Float = 0f
    private var location = ""
    private var mainFace = suisse_thin
    /**
     * Last non-radial mode; choosing radial leaves this value and locationRect unchanged.
     */
    private var mScreenMode = SCREEN_MAIN
    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        color = Color.WHITE
        textSize = text_size * Scale.scaleFactor
        typeface = mainFace
    }
    private val warningPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = text_size / 2 * Scale.scaleFactor
        typeface = mainFace
    }
    private val testPaint = Paint().apply {
        isAntiAlias = true
        color = Color.RED
        style = Paint.Style.STROKE
        textSize = text_size * Scale.scaleFactor
        typeface = mainFace
    }
    private var locationRect = RectF()

    init {
        x_pos = Scale.centerX - 200 * Scale.scaleFactor
        y_pos = Scale.centerY - 28 * Scale.scaleFactor

        // Kotlin runs property initialisers and init blocks in declaration order, so the paints
        // and locationRect already exist when setScreenMode uses them.
        setScreenMode(mCurrentScreenMode)
    }

    override fun drawAmbient(canvas: Canvas) {
        drawLocation(canvas)
    }

    override fun drawNormal(canvas: Canvas) {
        drawLocation(canvas)
    }

    private fun drawLocation(canvas: Canvas) {
        if (!PreferenceHelper.isCustomPlaceOn(context) && !PermissionManager.isLocationPermissionGranted(context)) {
            drawLocationWarning(canvas)
        } else if (mScreenMode == SCREEN_RADIAL) {
            TextUtils.drawTextInRectBottomCenter(canvas, location, locationRect, paint)
        } else {
            TextUtils.drawTextInRectBottomLeft(canvas, location, locationRect, paint)
        }
    }

    private fun drawLocationWarning(canvas: Canvas) {
        if (mScreenMode == SCREEN_MAIN) {
            if (!mAmbient) {
                warningPaint.apply {
                    textSize = 35 * Scale.scaleFactor
                    textAlign = Paint.Align.CENTER
                }
                canvas.drawText("No location", Scale.centerX, Scale.centerY - 5 * Scale.scaleFactor, warningPaint)
            }
            warningPaint.apply {
                textSize = 20 * Scale.scaleFactor
                textAlign = Paint.Align.CENTER
            }

            val y = if (mAmbient) Scale.centerY - 2 * Scale.scaleFactor else Scale.centerY + 18 * Scale.scaleFactor
            canvas.drawText("Authorization missing", Scale.centerX, y, warningPaint)
        } else {
            warningPaint.apply {
                textSize = 35 * Scale.scaleFactor
                textAlign = Paint.Align.LEFT
            }
            TextUtils.drawTextInRectBottomLeft(canvas, "No location", locationRect, warningPaint)
            warningPaint.textSize = 20 * Scale.scaleFactor
            // y_pos is set only in init, so this baseline sits one scaled unit above centerY in
            // every non-main mode.
            canvas.drawText("Authorization missing", locationRect.left, y_pos + 27 * Scale.scaleFactor, warningPaint)
        }
    }

    fun updateLocation() {
        val rawLocation = PreferenceHelper.getLocationName(context)

        reduceTextSizeIfNeeded(rawLocation)

        // TextUtils.shortenTextToFitWidth receives the paint after shrinking, so it works with the
        // reduced font size.
        location = TextUtils.shortenTextToFitWidth(rawLocation, locationRect.width(), paint)
    }

    private fun reduceTextSizeIfNeeded(rawLocation: String) {
        val textBound = Rect()
        paint.getTextBounds(rawLocation, 0, rawLocation.length, textBound)

        // Shrinks the font one pixel at a time until the text fits or the size reaches minTextSize
        // - 10; on the main screen with scaleFactor 1, that is from 41 down to 25. The size is
        // never raised here, only reset by setScreenMode, and empty text skips the loop.
        while (textBound.width() > locationRect.width() && paint.textSize > minTextSize - 10) {
            paint.textSize -= 1f
            paint.getTextBounds(rawLocation, 0, rawLocation.length, textBound)
        }
    }

    override fun setScreenMode(screenMode: Int) {
        super.setScreenMode(screenMode)

        onVisibilityChanged(screenMode != SCREEN_RADIAL)

        if (screenMode == SCREEN_RADIAL) return

        mScreenMode = screenMode

        when (screenMode) {
            SCREEN_MAIN -> {
                // Main screen: with scaleFactor 1, a 41 px font in a 220 by 30 rectangle from
                // (225, 318) to (445, 348).
                paint.textSize = 41 * Scale.scaleFactor
                minTextSize = paint.textSize - 6
                paint.textAlign = Paint.Align.LEFT
                x_pos = Scale.centerX

                locationRect = RectF().apply {
                    left = 225 * Scale.scaleFactor
                    bottom = 348 * Scale.scaleFactor
                    right = left + 220 * Scale.scaleFactor
                    top = bottom - 30 * Scale.scaleFactor
                }
            }

            SCREEN_RADIAL -> {
                paint.textSize = 30 * Scale.scaleFactor
                minTextSize = paint.textSize - 10
                paint.textAlign = Paint.Align.CENTER

                locationRect = RectF().apply {
                    left = Scale.centerX - 100 * Scale.scaleFactor
                    bottom = Scale.centerY + 10 * Scale.scaleFactor
                    right = Scale.centerX + 100 * Scale.scaleFactor
                    top = Scale.centerY - 10 * Scale.scaleFactor
                }
            }

            else -> {
                // Any other mode: with scaleFactor 1, a 52 px font that can shrink to 32 px, in a
                // 260 by 60 rectangle from (40, 155) to (300, 215).
                paint.textSize = 52 * Scale.scaleFactor
                minTextSize = paint.textSize - 10
                paint.textAlign = Paint.Align.LEFT

                locationRect = RectF().apply {
                    left = 40 * Scale.scaleFactor
                    bottom = 215 * Scale.scaleFactor
                    right = left + 260 * Scale.scaleFactor
                    top = bottom - 60 * Scale.scaleFactor
                }
            }
        }
        // Refits the name, since the font size and rectangle width have just changed.
        updateLocation()
    }
}
