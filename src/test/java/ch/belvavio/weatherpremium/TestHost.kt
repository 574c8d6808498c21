package ch.belvavio.weatherpremium

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.os.Looper
import android.view.SurfaceHolder

import androidx.lifecycle.MutableLiveData

import ch.belvavio.core.SingletonHolder
import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.permission.PermissionManager
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.WakeLockManager
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.WeatherController

import com.android.billingclient.api.BillingClient

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.lang.reflect.Proxy
import java.time.Duration

/**
 * What the host does for the tests and the launcher: fresh process-wide state, a watch face engine
 * drawing into a bitmap, and waiting for answers from other threads.
 */
object TestHost {

    /**
     * Robolectric keeps static state between tests; a new process starts without these.
     */
    fun newProcess() {
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        listOf(WeatherController, DataUpdateManager, LocationController).forEach { instance.set(it, null) }
        WakeLockManager::class.java.getDeclaredField("wakeLockManager").apply { isAccessible = true }.set(null, null)
        PermissionManager.locationPermissionLiveData = MutableLiveData(false)
        DayPartManager.reset()
        BillingClient.ownedPurchases.clear()
    }

    class Face(val engine: WeatherWatchFaceService.WatchFaceEngine, val bitmap: Bitmap)

    /**
     * Builds the service and its engine and shows it on a 454 x 454 surface, as the system does.
     */
    fun startFace(): Face {
        val service = Robolectric.buildService(WeatherWatchFaceService::class.java).create().get()
        val engine = service.onCreateEngine() as WeatherWatchFaceService.WatchFaceEngine
        val bitmap = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888)
        val holder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, _ ->
            if (method.name == "lockCanvas") Canvas(bitmap) else null
        } as SurfaceHolder
        engine.onCreate(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 454, 454)
        engine.onVisibilityChanged(true)
        return Face(engine, bitmap)
    }

    /**
     * Runs what waits on the main thread, and one frame of the face.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }
}
