/*
 * Runs a watch face whose engine builds a PainterManager and a DataUpdateManager on the first
 * surface size. It then passes time ticks, timezone changes, taps, ambient switches and config ids
 * from the Data Layer to them, and each event is followed by draw. draw paints only while visible
 * and, outside ambient mode, re-posts itself as the next frame. The receiver and data listener
 * added in onCreate are removed in onDestroy, along with any pending frame.
 */
package ch.belvavio.weatherpremium

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import ch.belvavio.weatherpremium.config.REQ_DATE_FORMAT
import ch.belvavio.weatherpremium.config.REQ_NAVIGATION_ARROWS
import ch.belvavio.weatherpremium.config.REQ_TIME_FORMAT
import ch.belvavio.weatherpremium.config.REQ_WEATHER_UNIT
import ch.belvavio.weatherpremium.painter.PainterManager
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.utility.Scale
import ch.belvavio.weatherpremium.utility.WakeLockManager
import ch.belvavio.weatherpremium.weather.WeatherController

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable

/**
 * The watch face: its engine builds the painters for the surface, draws them, and hands time
 * ticks, taps, ambient changes and the settings' config ids on to them.
 */
class WeatherWatchFaceService : WallpaperService() {

    override fun onCreateEngine(): Engine = WatchFaceEngine()

    inner class WatchFaceEngine : Engine(), DataClient.OnDataChangedListener {

        // Null until the first onSurfaceChanged, so every use goes through a null check and events
        // before then do nothing.
        private var painterManager: PainterManager? = null
        private var dataUpdateManager: DataUpdateManager? = null
        private var surfaceHolder: SurfaceHolder? = null
        private var visible = false
        private var ambient = false

        private val handler = Handler(Looper.getMainLooper())
        // Posted and removed as one object, so removeCallbacks in draw and onDestroy cancels the
        // single pending frame.
        private val frame = Runnable { draw() }

        private val timeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_TIME_TICK -> onTimeTick()
                    Intent.ACTION_TIMEZONE_CHANGED -> painterManager?.updateTimezone()
                }
                draw()
            }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            val filter = IntentFilter(Intent.ACTION_TIME_TICK).apply { addAction(Intent.ACTION_TIMEZONE_CHANGED) }
            // From Android 13 the registration states that the receiver is not exported; earlier
            // versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(timeReceiver, filter)
            }
            Wearable.getDataClient(this@WeatherWatchFaceService).addListener(this)
        }

        override fun onDestroy() {
            // The pending frame is cancelled first so no draw runs after the engine is destroyed.
            handler.removeCallbacks(frame)
            unregisterReceiver(timeReceiver)
            Wearable.getDataClient(this@WeatherWatchFaceService).removeListener(this)
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceHolder = holder
            // Only the first size builds the painters; later surface changes keep that first
            // size's Scale values and painters and just redraw.
            if (painterManager == null) {
                // The painters read Scale when they are built.
                Scale.scaleFactor = width / 454f
                Scale.centerX = width / 2f
                Scale.centerY = height / 2f
                painterManager = PainterManager(application)
                dataUpdateManager = DataUpdateManager.getInstance(applicationContext)
                // The first tick is sent by hand so both managers get one before the first draw.
                onTimeTick()
            }
            draw()
        }

        private fun onTimeTick() {
            painterManager?.onTimeTick()
            dataUpdateManager?.onTimeTick()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // Stored before draw, which returns early while hidden and so stops the frame loop.
            this.visible = visible
            draw()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean, animationDuration: Long) {
            super.onAmbientModeChanged(inAmbientMode, animationDuration)
            // Set before draw so the frame loop stops on entering ambient and restarts on leaving
            // it.
            ambient = inAmbientMode
            painterManager?.onAmbientModeChanged(inAmbientMode)
            draw()
        }

        override fun onCommand(
            action: String?, x: Int, y: Int, z: Int, extras: Bundle?, resultRequested: Boolean
        ): Bundle? {
            // Only taps are handled here: they go to the painters, the wake lock is reset to the
            // saved screen time, and the face redraws. Every command, tap or not, still goes to
            // super.
            if (action == WallpaperManager.COMMAND_TAP) {
                painterManager?.detectTap(x, y)
                WakeLockManager.getInstance(getSystemService(PowerManager::class.java))
                    .setWatch(PreferenceHelper.getScreenTime(applicationContext))
                draw()
            }
            return super.onCommand(action, x, y, z, extras, resultRequested)
        }

        override fun onDataChanged(dataEvents: DataEventBuffer) {
            for (event in dataEvents) {
                // Only changed items on CONFIG_PATH count; deletions and other paths are ignored,
                // and matching events are handled in buffer order, with one redraw each.
                if (event.type == DataEvent.TYPE_CHANGED && event.dataItem.uri.path == CONFIG_PATH) {
                    onConfigChanged(DataMapItem.fromDataItem(event.dataItem).dataMap.getInt("id"))
                }
            }
        }

        private fun onConfigChanged(id: Int) {
            // Without painters the id is dropped, not kept for later.
            val painters = painterManager ?: return
            when (id) {
                REQ_TIME_FORMAT -> painters.updateTimeFormat()
                REQ_DATE_FORMAT -> painters.updateDateFormat()
                REQ_NAVIGATION_ARROWS -> painters.updateNavigationArrows()
                888, 1500 -> painters.onPurchase(true)
                REQ_WEATHER_UNIT -> {
                    WeatherController.getInstance(applicationContext)
                        .setUnit(PreferenceHelper.getWeatherUnit(applicationContext))
                    // The unit is set on the WeatherController before the data update with request
                    // 2 is asked for.
                    dataUpdateManager?.requestDataUpdate(2)
                }
            }
            draw()
        }

        /**
         * Interactive mode draws a frame every FRAME_MILLIS so the arrows fade; ambient mode draws
         * on each event only.
         */
        private fun draw() {
            // Cancelling first means each call leaves at most one frame queued, and any early
            // return below stops the loop.
            handler.removeCallbacks(frame)
            val holder = surfaceHolder ?: return
            val painters = painterManager ?: return
            if (!visible) return
            // A null canvas skips this frame without posting another.
            val canvas = holder.lockCanvas() ?: return
            // finally posts the canvas back even if a painter throws, so the surface is not left
            // locked.
            try {
                painters.onDraw(canvas)
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
            if (!ambient) handler.postDelayed(frame, FRAME_MILLIS)
        }
    }

    companion object {
        private const val CONFIG_PATH = "/info_config"
        /**
         * 33 ms gives about 30 frames per second.
         */
        private const val FRAME_MILLIS = 33L
    }
}
