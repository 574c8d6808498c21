/*
 * Draws text relative to a rectangle's bottom edge, and measures or shortens text to fit a width.
 * The drawing overloads pass the rect coordinates straight to drawText as the baseline point, and
 * the shortening loop measures through getTextWidth.
 */
package ch.belvavio.core.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

object TextUtils {

    fun drawTextInRectBottomLeft(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        canvas.drawText(text, rect.left.toFloat(), rect.bottom.toFloat(), paint)
    }

    fun drawTextInRectBottomLeft(canvas: Canvas, text: String, rect: RectF, paint: Paint) {
        canvas.drawText(text, rect.left, rect.bottom, paint)
    }

    fun drawTextInRectBottomRight(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        canvas.drawText(text, rect.right.toFloat(), rect.bottom.toFloat(), paint)
    }

    fun drawTextInRectBottomCenter(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        // The half width uses integer division, so left 10 with width 7 gives x 13.
        canvas.drawText(text, rect.left.toFloat() + rect.width() / 2, rect.bottom.toFloat(), paint)
    }

    fun drawTextInRectBottomCenter(canvas: Canvas, text: String, rect: RectF, paint: Paint) {
        canvas.drawText(text, rect.left + rect.width() / 2, rect.bottom, paint)
    }

    fun shortenTextToFitWidth(originalString: String, max_width: Float, paint: Paint): String {
        var string = originalString
        // Drop the last three characters and append ".." until the text fits
        while (getTextWidth(string, paint) > max_width) {
            // Each pass drops three characters and adds two dots, so the text shrinks by one per
            // pass: "abcdef" becomes "abc.." and then "ab..".
            string =
                string.substring(0, string.length - 3) + ".."
        }
        return string
    }

    fun getTextWidth(originalString: String, paint: Paint): Int {
        val bounds = Rect()
        paint.getTextBounds(originalString, 0, originalString.length, bounds)
        // This is the width of the tight bounds around the drawn glyphs, not the advance width.
        return bounds.width()
    }

}
