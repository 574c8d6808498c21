package ch.belvavio.weatherpremium

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import ch.belvavio.weatherpremium.utility.PreferenceHelper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import weatherserver.WeatherServer

import java.io.File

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
        TestHost.setDeviceLocation(47.37, 8.54, "Zurich")

        val face = TestHost.startFace()
        println("Watch face started; waiting for the location and the weather")
        TestHost.waitUntil { PreferenceHelper.getDailyWeather(app).isNotEmpty() }
        println("Location: ${PreferenceHelper.getLocationName(app)}, temperature: ${PreferenceHelper.getCurrentWeather(app)?.temperature}")
        save(face, "1-main")

        val taps = listOf(Triple("2-hourly", 440, 227), Triple("3-radial", 227, 440), Triple("4-radial-centre", 227, 227), Triple("5-daily", 440, 227), Triple("6-main", 440, 227))
        for ((name, x, y) in taps) {
            face.tap(x, y)
            println("Tap at ($x, $y)")
            shadowOf(app).nextStartedActivity?.let { println("Started ${it.component?.className} with ${it.extras}") }
            save(face, name)
        }
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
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
        // The face clears to transparent; a watch shows that as black.
        val frame = Bitmap.createBitmap(face.bitmap.width, face.bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(frame).apply { drawColor(Color.BLACK) }.drawBitmap(face.bitmap, 0f, 0f, null)
        val file = File(out, "$name.png")
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Frame written to $file")
    }
}
