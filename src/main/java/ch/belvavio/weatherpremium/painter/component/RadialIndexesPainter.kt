/*
 * Draws twelve hour labels on an inner ring of the radial dial, with a half-transparent 12H or 24H
 * caption in the centre. RadialForecastPainter calls onDurationChange with its duration, and every
 * onTimeTick rebuilds the label list, so the 12H labels follow the clock. The label boxes start at
 * the four o'clock position, which is where the offset of 4 in the rotation and in the 24H formula
 * comes from.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log

import ch.belvavio.core.enums.HOURLY_FORECAST_12
import ch.belvavio.core.enums.HOURLY_FORECAST_24
import ch.belvavio.core.utils.TextUtils
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.Helper
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale

import java.util.Calendar
import java.util.Date
import kotlin.math.cos
import kotlin.math.sin

class RadialIndexesPainter(context: Context) : IPainter(context) {


    private val TAG = javaClass.simpleName

    private val font: Typeface

    /**
     * Holds "01" to "24", where entry j is the label for hour j + 1.
     */
    private val mCompleteIndexList = ArrayList<String>()
    /**
     * This stays empty until buildIndexesList runs. drawIndexes reads twelve entries, so
     * onDurationChange or onTimeTick must run before the first draw.
     */
    private var mIndexesList: ArrayList<String>

    private val mIndexRectList: ArrayList<RectF>
    private val centerRect: RectF
    private val centerPaint: Paint
    private var center_text: String

    private val text_size: Float

    private val listSize = 12

    override fun drawNormal(canvas: Canvas) {

        drawIndexes(canvas)
        TextUtils.drawTextInRectBottomCenter(canvas, center_text, centerRect, centerPaint)

    }

    /**
     * Angles of 30·i for i = 1..12 are measured from three o'clock and run clockwise on screen.
     * Box 0 therefore sits at four o'clock and box 11, at 360°, sits at three o'clock.
     */
    private fun getIndexesRectPoints(): ArrayList<PointF> {

        val distanceFromCenter = 90 * Scale.scaleFactor
        val pointsList = ArrayList<PointF>()

        for (i in 1..listSize) {
            val translationX =
                (distanceFromCenter * (cos(Math.toRadians((30 * i).toDouble())))).toFloat()
            val translationY =
                (distanceFromCenter * (sin(Math.toRadians((30 * i).toDouble())))).toFloat()

            val xf = translationX + Scale.centerX
            val yf = translationY + Scale.centerY

            pointsList.add(PointF(xf, yf))
        }

        return pointsList
    }


    private fun drawIndexes(canvas: Canvas) {

        for (i in 0..11) {
            TextUtils.drawTextInRectBottomCenter(canvas, mIndexesList[i], mIndexRectList[i], paint)
        }

    }

    private fun buildIndexesList() {
        mIndexesList.clear()
        // Any duration other than HOURLY_FORECAST_12 gets the every-second-hour labels.
        mIndexesList = if (mCurrentDuration == HOURLY_FORECAST_12) {
            get12HIndexList()
        } else {
            get24HIndexList()
        }
    }

    private fun get12HIndexList(): ArrayList<String> {

        // A format value of 24 labels 01..24 from HOUR_OF_DAY. Any other value labels 01..12 from
        // the 0..11 HOUR field.
        val timeFormat = PreferenceHelper.getTimeFormat(context)

        val indexesList = ArrayList<String>()
        val calendar = Calendar.getInstance()

        val currentHour = if (timeFormat == 24) {
            calendar.get(Calendar.HOUR_OF_DAY)
        } else {
            calendar.get(Calendar.HOUR)
        }

        for (i in 0..11) {
            // Entry i labels hour currentHour + i. The double modulo also wraps −1, so at midnight
            // the index becomes 23 ("24"), or 11 ("12") in the 12-hour format.
            val index = currentHour + i - 1

            if (timeFormat == 24) {
                val size = mCompleteIndexList.size
                indexesList.add(mCompleteIndexList[(index % size + size) % size])
            } else {
                val size = mCompleteIndexList.size / 2
                indexesList.add(mCompleteIndexList[(index % size + size) % size])
            }

        }

        // The rotation puts each hour at its own clock position. For example, at 15:00 the shift
        // is 1, so box 11 at three o'clock gets "15" and box 0 at four o'clock gets "16".
        return rotateElementsInList(indexesList, getCurrentIndex())
    }

    private fun get24HIndexList(): ArrayList<String> {

        val indexesList = ArrayList<String>()

        for (i in 0..23) {
            // The result does not depend on the time: box k gets hour 2·(k + 4). Box 0 at four
            // o'clock gets "08" and box 8 at twelve o'clock gets "24". drawIndexes reads only the
            // first twelve entries.
            indexesList.add(mCompleteIndexList[((i + 4) * 2 - 1) % mCompleteIndexList.size])
        }

        return indexesList
    }

    private fun buildRectanglesList(pointsList: ArrayList<PointF>, baseRect: RectF): ArrayList<RectF> {

        val rectangleList = ArrayList<RectF>()

        for (point in pointsList) {
            rectangleList.add(Helper.moveRectToNewCenter(point, baseRect))
        }

        return rectangleList
    }

    /**
     * RadialForecastPainter calls this at start-up and after each toggle, and the caption stays
     * empty until the first call.
     */
    fun onDurationChange(newDuration: Int) {
        mCurrentDuration = newDuration
        buildIndexesList()

        center_text = if (mCurrentDuration == HOURLY_FORECAST_24) {
            "24H"
        } else {
            "12H"
        }
    }


    private var mCurrentDuration: Int

    private fun getCurrentIndex(): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())

        val hour = calendar.get(Calendar.HOUR)

        // This shift moves list entry 0 onto the box at the current hour's position. With the
        // 0..11 HOUR field, hour 3 gives 1 and hour 4 gives 0.
        return (4 - hour + 12) % 12
    }

    private fun <T> rotateElementsInList(
        originalList: ArrayList<T>,
        numberOfShifts: Int
    ): ArrayList<T> {

        Log.i(TAG, "Original list: $originalList")
        Log.i(TAG, "Rotating index: $numberOfShifts")

        val rotatedList = ArrayList<T>()

        for (i in originalList.indices) {
            // Element k of the result is originalList[(k + numberOfShifts) mod size], so the shift
            // must not be negative.
            rotatedList.add(originalList[(i + numberOfShifts) % originalList.size])
        }

        Log.i(TAG, "Rotated list: $rotatedList")
        return rotatedList
    }

    /**
     * This block runs before paint is declared, so font and text_size are already set when paint
     * reads them.
     */
    init {
        font = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Medium.ttf")
        for (i in 1..24) {
            var value = i.toString()

            if (value.length == 1) {
                value = "0$value"
            }
            mCompleteIndexList.add(value)
        }
        mIndexesList = ArrayList()

        val indexRectWidth = 30 * Scale.scaleFactor
        val indexRectHeight = 20 * Scale.scaleFactor
        val indexesRectPoints = getIndexesRectPoints()
        val baseIndexRect = RectF(0f, 0f, indexRectWidth, indexRectHeight)
        mIndexRectList = buildRectanglesList(indexesRectPoints, baseIndexRect)

        text_size = 22 * Scale.scaleFactor
        center_text = ""

        centerRect = RectF().apply {
            left = Scale.centerX - 70 * Scale.scaleFactor / 2
            right = Scale.centerX + 70 * Scale.scaleFactor / 2
            top = Scale.centerY - 30 * Scale.scaleFactor / 2
            bottom = Scale.centerY + 30 * Scale.scaleFactor / 2


        }

        centerPaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.CENTER
            // An alpha of 127 out of 255 draws the caption at about half opacity.
            alpha = 127
            textSize = 45 * Scale.scaleFactor
            typeface = font
        }

        mCurrentDuration = PreferenceHelper.getHourlyForecastDuration(context)

    }

    private val paint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.CENTER
        textSize = text_size
        typeface = font
    }

    private val testPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.RED
    }

    override fun drawAmbient(canvas: Canvas) {
    }

    override fun onTimeTick() {
        // In 12H mode this moves the labels on with the hour, while in 24H mode it produces the
        // same labels again.
        buildIndexesList()
    }

}
