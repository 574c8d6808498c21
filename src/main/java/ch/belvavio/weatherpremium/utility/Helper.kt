/*
 * Stateless helpers for picking a random float in a range, scaling short timestamps to
 * milliseconds, rounding to the hour or day with Calendar, thinning lists, and centring bitmaps
 * and rectangles on a point. Each function works only on its arguments and the current clock, and
 * none shares state with another.
 */
package ch.belvavio.weatherpremium.utility

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log

import ch.belvavio.core.utils.DateUtils

import java.util.Calendar
import java.util.Date

import kotlin.random.Random

object Helper {

    fun getRandomFloatInRange(min: Float, max: Float): Float {
        // The bounds are swapped if they are given in reverse, so getRandomFloatInRange(5f, 2f)
        // still picks from 2 up to 5; nextFloat is below 1, so the result starts at the lower
        // bound.
        val start = if (min < max) min else max
        val endInclusive = if (min < max) max else min
        return start + Random.nextFloat() * (endInclusive - start)
    }

    fun longToDate(time: Long): Date {
        var longTime = time
        // Positive values shorter than 13 digits are multiplied by 10 until they reach 13 digits,
        // so 1234567890 becomes 1234567890000. Zero and negative values pass through unchanged.
        if (longTime > 0) {
            //Make sure the timestamp is in milliseconds
            while (longTime.toString().length < 13) {
                longTime *= 10
            }
        }

        return Date(longTime)
    }

    fun getRoundHour(interval: Int = 0): Date {
        val currentDate = Date(System.currentTimeMillis())
        val calendar = Calendar.getInstance()
        calendar.time = currentDate
        // The hour offset is applied before truncation, so interval = -1 gives the start of the
        // previous hour.
        calendar.add(Calendar.HOUR, interval)
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    fun getNextDay(interval: Int = 1): Date {
        val calendar = Calendar.getInstance()
        // The day offset is applied to the current moment first; the time fields are then cleared
        // and the date is passed through DateUtils.clearTime.
        calendar.add(Calendar.DATE, interval)
        calendar[Calendar.HOUR] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return DateUtils.clearTime(calendar.time)
    }

    fun <T> removeEveryOtherItem(originalList: ArrayList<T>, removeOdd: Boolean = false): ArrayList<T> {
        val filteredList = ArrayList(originalList)
        // Works on a copy, so the input is untouched. Each removal shifts later items left. By
        // default, step it removes index it+1, so [a,b,c,d,e] becomes [a,c,e]. With removeOdd,
        // step it removes index it, so [a,b,c,d,e] becomes [b,d,e].
        repeat(originalList.size / 2) {
            filteredList.removeAt(if (removeOdd) it else it + 1)
        }
        return filteredList
    }

    fun drawBitmapAtCenter(canvas: Canvas, bitmap: Bitmap, centerPoint: PointF, paint: Paint) {
        // The width and height are halved with integer division before conversion, so a bitmap 5
        // pixels wide is shifted by 2, not 2.5.
        val topLeftPoint = PointF(
            centerPoint.x - (bitmap.width / 2),
            centerPoint.y - (bitmap.height / 2)
        )
        canvas.drawBitmap(bitmap, topLeftPoint.x, topLeftPoint.y, paint)
    }

    fun assert(assertion: Boolean, tag: String, message: String) {
        // Logs at error level only when the check fails; it never throws and never stops
        // execution.
        if (!assertion) {
            Log.e(tag, message)
        }
    }

    fun moveRectToNewCenter(newCenter: PointF, rect: RectF): RectF {
        // Builds a new RectF of the same width and height centred on newCenter; the rect passed in
        // is not modified.
        val newRect = RectF()
        newRect.top = newCenter.y - rect.height() / 2
        newRect.bottom = newCenter.y + rect.height() / 2
        newRect.left = newCenter.x - rect.width() / 2
        newRect.right = newCenter.x + rect.width() / 2
        return newRect
    }

}
