/*
 * Builds resized, mirrored or rotated bitmaps from drawable resources. Every variant first calls
 * getScaledBitmapFromRes, which decodes the resource at its file pixel size and then multiplies
 * both sides by a factor that defaults to the constructor's scale. The mirror and rotate variants
 * then draw into a new bitmap and tag it with DENSITY_DEFAULT.
 */
package ch.belvavio.weatherpremium.utility

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.DisplayMetrics

class BitmapResizer(private val resources: Resources, private val scale: Float = 1f) {

    fun getScaledBitmapFromRes(resId: Int, scaleFactor: Float = this.scale): Bitmap {
        val op = BitmapFactory.Options()
        // Turning off density scaling keeps the decoded size equal to the file's pixels, so only
        // scaleFactor decides the final size.
        op.inScaled = false
        val src = BitmapFactory.decodeResource(resources, resId, op)
        return getScaledBitmap(src, scaleFactor)
    }

    fun getScaledBitmap(bitmap: Bitmap, scaleFactor: Float = this.scale): Bitmap {
        // The float-to-int conversion truncates: a 101 px side at 0.5 becomes 50. A factor that
        // brings a side to 0 makes createScaledBitmap throw.
        val width: Int = (bitmap.width * scaleFactor).toInt()
        val height: Int = (bitmap.height * scaleFactor).toInt()
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    fun getScaledBitmapFromResSymmetry(resId: Int, scaleFactor: Float = this.scale): Bitmap {
        val matrix = Matrix()
        // An x scale of -1 flips the image left to right; createBitmap shifts the mirrored result
        // back into bounds of the same size.
        matrix.preScale(-1.0f, 1.0f)
        val src = getScaledBitmapFromRes(resId, scaleFactor)
        val dest = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, false)
        dest.density = DisplayMetrics.DENSITY_DEFAULT
        return dest
    }

    fun getScaledBitmapFromResRotated(resId: Int, angle: Float, scaleFactor: Float = this.scale): Bitmap {
        val bitmap = getScaledBitmapFromRes(resId, scaleFactor)
        // The output keeps the source size and the rotation turns around its centre, so at angles
        // that are not multiples of 180 the corners of a non-square image fall outside and are cut
        // off.
        val bmOverlay =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmOverlay)
        canvas.save()
        canvas.rotate(angle, bmOverlay.width / 2f, bmOverlay.height / 2f)
        val paint = Paint()
        // Filtering and anti-aliasing smooth the edges that a rotation by an angle that is not a
        // right angle would otherwise leave jagged.
        paint.isFilterBitmap = true
        paint.isAntiAlias = true
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restore()
        bmOverlay.density = DisplayMetrics.DENSITY_DEFAULT
        return bmOverlay
    }

}
