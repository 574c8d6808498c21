/*
 * Covers the screen with an unlock bitmap in normal mode while the premium-status preference is
 * false and the screen mode is not 20; ambient mode draws nothing. setScreenMode updates the show
 * flag and reloads the bitmap chosen for the mode by initBitmap. detectTap launches ConfigActivity
 * with an "auto_buy" extra when a tap falls inside a fixed box around the screen centre.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.config.ConfigActivity
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale

class UnlockPremiumPainter(context: Context) : IPainter(context) {

    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
    }

    private var shouldDrawLayer = false

    /**
     * The box is 300 × scaleFactor wide and 140 × scaleFactor tall, centred on the screen centre.
     */
    private val touchRect = RectF().apply {
        val hRange = Scale.scaleFactor * 150f
        val vRange = Scale.scaleFactor * 70f

        this.left = Scale.centerX - hRange
        this.right = Scale.centerX + hRange
        this.top = Scale.centerY - vRange
        this.bottom = Scale.centerY + vRange
    }

    /**
     * Built from the mode known at construction and replaced on each setScreenMode.
     */
    private var bitmap = initBitmap(mCurrentScreenMode)


    override fun drawNormal(canvas: Canvas) {
        // Premium status is read from preferences on every normal frame, so a purchase hides the
        // overlay without a mode change.
        if (shouldDrawLayer && !PreferenceHelper.getPremiumStatus(context)) {
            // The bitmap is drawn at the top-left origin, with its size coming from
            // BitmapResizer's scaling.
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }
    }

    override fun drawAmbient(canvas: Canvas) { }

    override fun setScreenMode(screenMode: Int) {
        super.setScreenMode(screenMode)
        shouldDrawLayer = when (screenMode) {
            20 -> false
            else -> true
        }
        bitmap = initBitmap(mCurrentScreenMode)
    }

    /**
     * Mode 22 loads week_unlock, 23 loads unlock_24 and any other mode loads unlock_daily, each
     * through a new BitmapResizer.
     */
    private fun initBitmap(mCurrentScreenMode: Int): Bitmap {
        val bitmap = when(mCurrentScreenMode) {
            22 -> {
                BitmapResizer(context.resources, Scale.scaleFactor).getScaledBitmapFromRes(R.drawable.week_unlock)
            }
            23 -> {
                BitmapResizer(context.resources, Scale.scaleFactor).getScaledBitmapFromRes(R.drawable.unlock_24)
            }
            else -> {
                BitmapResizer(context.resources, Scale.scaleFactor).getScaledBitmapFromRes(R.drawable.unlock_daily)
            }
        }
        return bitmap
    }

    fun detectTap(x: Int, y: Int) {
        // RectF.contains includes the left and top edges but excludes the right and bottom edges.
        if (touchRect.contains(x.toFloat(), y.toFloat()) ) {
            val intent = Intent(context, ConfigActivity::class.java)
            intent.putExtra("auto_buy", true)
            // Starting from a non-activity context needs NEW_TASK; CLEAR_TASK also clears any
            // existing task of that activity first.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

}
