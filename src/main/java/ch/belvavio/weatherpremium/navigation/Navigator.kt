/*
 * Turns taps near the screen edges into screen changes and draws arrow hints for them. detectTap
 * matches a tap against four edge strips, which are built once from mcx, mcy and mScale. The
 * current screen mode then picks a target mode, which is passed to the ScreenSwitchListener given
 * at construction. The four arrow painters share one list: setScreenMode updates it and drawNormal
 * walks it, so a new arrow must be added there.
 */
package ch.belvavio.weatherpremium.navigation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import ch.belvavio.core.enums.SCREEN_DAILY
import ch.belvavio.core.enums.SCREEN_HOURLY
import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.core.enums.SCREEN_RADIAL
import ch.belvavio.weatherpremium.painter.IPainter
import ch.belvavio.weatherpremium.painter.component.transition.ArrowPainter
import ch.belvavio.weatherpremium.painter.component.transition.BottomArrowPainter
import ch.belvavio.weatherpremium.painter.component.transition.LeftArrowPainter
import ch.belvavio.weatherpremium.painter.component.transition.RightArrowPainter
import ch.belvavio.weatherpremium.painter.component.transition.TopArrowPainter
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper

class Navigator(context: Context, private val screenSwitchListener: ScreenSwitchListener) : IPainter(context) {

    private val TAG = javaClass.simpleName

    private val mRightArrowPainter = RightArrowPainter(context)
    private val mLeftArrowPainter = LeftArrowPainter(context)
    private val mBottomArrowPainter = BottomArrowPainter(context)
    private val mTopArrowPainter = TopArrowPainter(context)
    private val mDataController: DataUpdateManager = DataUpdateManager.getInstance(context)

    /**
     * Depth of each edge strip; with mScale 1.5 a strip is 135 deep.
     */
    private val rectDepth = 90 * mScale

    // Touch areas along the middle half of each screen edge
    private val leftTouchRect = RectF(0f, mcy / 2f, rectDepth, mcy / 2 * 3f)
    /**
     * With mcx 200 and mScale 1 this spans x 310 to 400, at the same height as the left strip.
     */
    private val rightTouchRect = RectF(mcx * 2f - rectDepth, mcy / 2f, mcx * 2f, mcy / 2 * 3f)
    private val bottomTouchRect = RectF(mcx / 2, mcy * 2f - rectDepth, mcx / 2 * 3f, mcy * 2f)
    private val topTouchRect = RectF(mcx / 2, 0f, mcx / 2 * 3f, rectDepth)

    /**
     * This order is the draw order, so later arrows paint over earlier ones where they overlap.
     */
    private var paintersList = arrayListOf<ArrowPainter>(mRightArrowPainter, mLeftArrowPainter, mBottomArrowPainter,
            mTopArrowPainter)

    private val testPaint = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
    }

    init {
        // Applies the stored arrow preference once, when the navigator is created.
        onVisibilityChanged(PreferenceHelper.areNavigationArrowsOn(context))
    }

    override fun drawNormal(canvas: Canvas) {
        for (painter in paintersList) {
            // An arrow whose painter reports false is skipped for this frame.
            if (painter.shouldBeDrawn()) {
                painter.onDraw(canvas)
            }
        }
    }

    override fun setScreenMode(screenMode: Int) {
        // The base class handles the mode first; then each arrow gets the new mode and is reset.
        super.setScreenMode(screenMode)
        for (painter in paintersList) {
            painter.setScreenMode(screenMode)
            painter.reset()
        }
    }

    /**
     * Nothing is drawn in ambient mode, so no arrows appear there.
     */
    override fun drawAmbient(canvas: Canvas) {}

    fun detectTap(x: Float, y: Float) {
        // The first match wins, so left and right beat top and bottom if the strips overlap; a tap
        // outside every strip does nothing.
        when {
            leftTouchRect.contains(x, y) -> moveLeft()
            rightTouchRect.contains(x, y) -> moveRight()
            topTouchRect.contains(x, y) -> moveUp()
            bottomTouchRect.contains(x, y) -> moveDown()
        }
    }

    private fun moveUp() {
        // Vertical moves only link the radial and hourly screens; in any other mode they are
        // ignored.
        if (mCurrentScreenMode == SCREEN_RADIAL) {
            goToScreen(SCREEN_HOURLY)
        }
    }

    private fun moveDown() {
        if (mCurrentScreenMode == SCREEN_HOURLY) {
            goToScreen(SCREEN_RADIAL)
        }
    }

    private fun moveLeft() {
        // Left cycles MAIN to DAILY to HOURLY to MAIN, the reverse of moveRight; RADIAL leaves to
        // MAIN.
        when (mCurrentScreenMode) {
            SCREEN_MAIN -> goToScreen(SCREEN_DAILY)
            SCREEN_HOURLY -> goToScreen(SCREEN_MAIN)
            SCREEN_DAILY -> goToScreen(SCREEN_HOURLY)
            SCREEN_RADIAL -> goToScreen(SCREEN_MAIN)
        }
    }

    private fun moveRight() {
        // From RADIAL, right leads to DAILY rather than back to MAIN.
        when (mCurrentScreenMode) {
            SCREEN_MAIN -> goToScreen(SCREEN_HOURLY)
            SCREEN_HOURLY -> goToScreen(SCREEN_DAILY)
            SCREEN_DAILY -> goToScreen(SCREEN_MAIN)
            SCREEN_RADIAL -> goToScreen(SCREEN_DAILY)
        }
    }

    private fun goToScreen(mode: Int) {
        // Only the listener is told; nothing here changes mCurrentScreenMode.
        screenSwitchListener.switchScreen(mode)
    }
}
