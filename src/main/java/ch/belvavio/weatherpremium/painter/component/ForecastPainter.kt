/*
 * Base painter for a five-slot forecast on the lower half of the face; each slot has a
 * temperature-row text box, a time-row text box and an icon box. The boxes are computed once in
 * init from fixed anchor points around Scale's center, mirrored left and right. Subclasses turn
 * their data into strings and bitmaps and pass them to updateData, and drawNormal draws slot i
 * from index i of every list. Nothing is drawn in ambient mode, or while any list holds fewer than
 * five entries.
 */
package ch.belvavio.weatherpremium.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.utils.TextUtils
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.utility.BitmapResizer
import ch.belvavio.weatherpremium.utility.Helper
import ch.belvavio.weatherpremium.utility.Scale
import ch.belvavio.weatherpremium.weather.WeatherIconProvider

abstract class ForecastPainter(context: Context) : IPainter(context) {

    /**
     * Scales the icons that getIconFromState loads from resources.
     */
    private val mBitmapResizer = BitmapResizer(context.resources, mScale)

    private var mTimesList: ArrayList<String> = ArrayList()
    private var mTemperaturesList: ArrayList<String> = ArrayList()
    private var mIconsList: ArrayList<Bitmap> = ArrayList()

    private val suisse = Typeface.createFromAsset(context.assets, "Suisse_BP_Intl_Medium.ttf")
    private val text_size = 25 * Scale.scaleFactor

    /**
     * Filled once in init and never changed, so the layout is fixed for the painter's life.
     */
    private val tempRectList: ArrayList<RectF>
    private val timeRectList: ArrayList<RectF>
    private val iconsRectList: ArrayList<RectF>

    private val testPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.RED
    }

    private val paint: Paint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = text_size
        typeface = suisse
    }

    init {
        var anchorPoints = getTempRectPoints()
        // Only the size of this base box matters; buildRectanglesList recenters a copy on each
        // anchor point.
        var rectBase = RectF(0f,  0f, 30f * Scale.scaleFactor, 20f * Scale.scaleFactor)
        tempRectList = buildRectanglesList(anchorPoints, rectBase)

        anchorPoints = getTimeRectPoints()
        rectBase = RectF(0f,  0f, 30f * Scale.scaleFactor, 20f * Scale.scaleFactor)
        timeRectList = buildRectanglesList(anchorPoints, rectBase)

        anchorPoints = getIconsRectPoints()
        // The icon box is larger than the text boxes; drawNormal uses only its center.
        rectBase = RectF(0f, 0f, 80 * Scale.scaleFactor, 65 * Scale.scaleFactor)
        iconsRectList = buildRectanglesList(anchorPoints, rectBase)
    }

    override fun drawNormal(canvas: Canvas) {
        // All six lists must hold five entries; short data from updateData would otherwise throw
        // in the loop below.
        if (mTemperaturesList.size < 5 || tempRectList.size < 5
            || mTimesList.size < 5 || timeRectList.size < 5
            || mIconsList.size < 5 || iconsRectList.size < 5) {
            return
        }

        for(i in 0..4) {
            TextUtils.drawTextInRectBottomCenter(canvas, mTemperaturesList[i], tempRectList[i], paint)
            TextUtils.drawTextInRectBottomCenter(canvas, mTimesList[i], timeRectList[i], paint)
            // Each icon is drawn centered on its box's center point.
            Helper.drawBitmapAtCenter(canvas, mIconsList[i], PointF(iconsRectList[i].centerX(), iconsRectList[i].centerY()), paint)

        }
    }

    private fun drawRectangles(canvas: Canvas) {
        for (rect in tempRectList) {
            canvas.drawRect(rect, testPaint)
        }
        for (rect in timeRectList) {
            canvas.drawRect(rect, testPaint)
        }
        for (rect in iconsRectList) {
            canvas.drawRect(rect, testPaint)
        }
    }


    override fun drawAmbient(canvas: Canvas) {}


    fun updateData(times: ArrayList<String>, temperatures: ArrayList<String>, iconsList: ArrayList<Bitmap>) {
        // The lists are stored as passed, not copied, so later changes made by the caller show up
        // in drawing.
        mTimesList = times
        mTemperaturesList = temperatures
        mIconsList = iconsList
    }

    private fun buildRectanglesList(pointsList: ArrayList<PointF>, baseRect: RectF): ArrayList<RectF> {
        val newRectList = ArrayList<RectF>()
        for (pt in pointsList) {
            newRectList.add(moveRectToNewCenter(pt, baseRect))
        }
        return newRectList
    }

    /**
     * Only the base rectangle's width and height are used: a 30×20 box moved to center (200, 300)
     * spans 185–215 horizontally and 290–310 vertically.
     */
    private fun moveRectToNewCenter(newCenter: PointF, rect: RectF): RectF {
        val dst = RectF()
        dst.top = newCenter.y - rect.height() / 2
        dst.bottom = newCenter.y + rect.height() / 2
        dst.left = newCenter.x - rect.width() / 2
        dst.right = newCenter.x + rect.width() / 2
        return dst
    }

    /**
     * Slots run right to left: index 0 at centerX + x1, index 2 on the center line at the lowest
     * point y3, index 4 mirrored at centerX - x1, forming an arc.
     */
    private fun getTempRectPoints(): ArrayList<PointF> {
        val x1 = 170 * Scale.scaleFactor
        val x2 = 105 * Scale.scaleFactor
        val y1 = Scale.centerY + 80 * Scale.scaleFactor
        val y2 = Scale.centerY + 170 * Scale.scaleFactor
        val y3 = Scale.centerY + 210 * Scale.scaleFactor

        val arrayList = ArrayList<PointF>()
        arrayList.add(PointF(Scale.centerX + x1, y1))
        arrayList.add(PointF(Scale.centerX + x2, y2))
        arrayList.add(PointF(Scale.centerX, y3))
        arrayList.add(PointF(Scale.centerX - x2, y2))
        arrayList.add(PointF(Scale.centerX - x1, y1))
        return arrayList
    }

    /**
     * Same right-to-left arc, but closer to the center than the icons and temperatures, so from
     * the center outward the rows run time, icon, temperature.
     */
    private fun getTimeRectPoints(): ArrayList<PointF> {
        val x1 = 110 * Scale.scaleFactor
        val x2 = 70 * Scale.scaleFactor
        val y1 = Scale.centerY + 20 * Scale.scaleFactor
        val y2 = Scale.centerY + 87 * Scale.scaleFactor
        val y3 = Scale.centerY + 123 * Scale.scaleFactor

        val arrayList = ArrayList<PointF>()
        arrayList.add(PointF(Scale.centerX + x1, y1))
        arrayList.add(PointF(Scale.centerX + x2, y2))
        arrayList.add(PointF(Scale.centerX, y3))
        arrayList.add(PointF(Scale.centerX - x2, y2))
        arrayList.add(PointF(Scale.centerX - x1, y1))
        return arrayList
    }

    private fun getIconsRectPoints(): ArrayList<PointF> {
        val x1 = 175 * Scale.scaleFactor
        val x2 = 110 * Scale.scaleFactor

        val y1 = Scale.centerY + 35 * Scale.scaleFactor
        val y2 = Scale.centerY + 125 * Scale.scaleFactor
        val y3 = Scale.centerY + 165 * Scale.scaleFactor

        val arrayList = ArrayList<PointF>()
        arrayList.add(PointF(Scale.centerX + x1, y1))
        arrayList.add(PointF(Scale.centerX + x2, y2))
        arrayList.add(PointF(Scale.centerX, y3))
        arrayList.add(PointF(Scale.centerX - x2, y2))
        arrayList.add(PointF(Scale.centerX - x1, y1))
        return arrayList
    }

    protected fun getIconFromState(state: Int, partOfDay: Int): Bitmap {
        // Default icon size factor; states 6 and 11 get smaller factors.
        var scaleFactor = 0.25f
        when(state) {
            6 -> scaleFactor = 0.22f
            11 -> scaleFactor = 0.20f
        }

        val icon = WeatherIconProvider.getIcon(state, partOfDay)
        // The state factor is multiplied by the screen scale, for example 0.20 × 1.5 = 0.30 for
        // state 11 on a face with scale 1.5.
        return mBitmapResizer.getScaledBitmapFromRes(icon, scaleFactor * Scale.scaleFactor)
    }
}
