package ch.belvavio.weatherpremium

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.location.LocationManager

import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.utility.PreferenceHelper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import weatherserver.WeatherServer

import java.io.File
import java.util.Locale

/**
 * Starts the watch face under Robolectric, its host here, and does the host's part: the location
 * permission, a device location and the geocoder's answer, the weather server stand-in, then the
 * system's calls to the engine. Each frame goes to a PNG file under target/watchface.
 * Run: mvn -B test -Dtest=WatchFaceLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceLauncher {

    private val out = File("target/watchface").apply { mkdirs() }

    @Test
    fun start() = WeatherServer.start().use {
        TestHost.newProcess()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.37
            longitude = 8.54
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        shadowOf(LocationController.getInstance(app).geocoder).setFromLocation(
            listOf(Address(Locale.ENGLISH).apply { locality = "Zurich"; latitude = here.latitude; longitude = here.longitude })
        )

        val face = TestHost.startFace()
        println("Watch face started; waiting for the location and the weather")
        TestHost.waitUntil { PreferenceHelper.getHourlyWeather(app).isNotEmpty() }
        println("Location: ${PreferenceHelper.getLocationName(app)}, current weather: ${PreferenceHelper.getCurrentWeather(app)?.temperature}°")
        save(face, "1-main")

        for ((name, x, y) in listOf(Triple("2-hourly", 440, 227), Triple("3-radial", 227, 440), Triple("4-radial-toggled", 227, 227), Triple("5-daily", 440, 227), Triple("6-main", 440, 227))) {
            face.engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false)
            println("Tap at ($x, $y)")
            shadowOf(app).nextStartedActivity?.let { println("Started ${it.component?.className} with ${it.extras}") }
            save(face, name)
        }
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        TestHost.idle()
        println("Time tick")
        save(face, "7-tick")
        face.engine.onAmbientModeChanged(true, 0)
        println("Ambient on")
        save(face, "8-ambient")
        face.engine.onAmbientModeChanged(false, 0)
        println("Ambient off")
        save(face, "9-interactive")
        face.engine.onDestroy()
    }

    private fun save(face: TestHost.Face, name: String) {
        TestHost.idle()
        val file = File(out, "$name.png")
        // The face clears to transparent; a watch shows that as black.
        val frame = Bitmap.createBitmap(face.bitmap.width, face.bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(frame).apply { drawColor(Color.BLACK) }.drawBitmap(face.bitmap, 0f, 0f, null)
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Frame written to $file")
    }
}
