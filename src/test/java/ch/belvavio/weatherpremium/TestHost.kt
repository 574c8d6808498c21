package ch.belvavio.weatherpremium

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.SingletonHolder
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.weatherpremium.config.ConfigActivity
import ch.belvavio.weatherpremium.config.ConfigAdapter
import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.permission.PermissionManager
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.WakeLockManager
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.WeatherController

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable

import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import weatherserver.WeatherServer

import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Locale

/**
 * What the host does for the tests and the launcher: fresh process-wide state, a device location,
 * a watch face engine drawing into a bitmap, the settings lists, and waiting for other threads.
 */
object TestHost {

    private val faces = ArrayList<Face>()

    /**
     * Robolectric keeps static state between tests; a new process starts without it.
     */
    fun newProcess() {
        faces.forEach { Wearable.getDataClient(RuntimeEnvironment.getApplication()).removeListener(it.engine) }
        faces.clear()
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        listOf(WeatherController, DataUpdateManager, LocationController).forEach { instance.set(it, null) }
        WakeLockManager::class.java.getDeclaredField("wakeLockManager").apply { isAccessible = true }.set(null, null)
        PermissionManager.locationPermissionLiveData = MutableLiveData(false)
        DayPartManager.reset()
        BillingClient.ownedPurchases.clear()
    }

    /**
     * Each test in a new process, with the weather server stand-in running.
     */
    class WithWeatherServer : ExternalResource() {
        private lateinit var server: WeatherServer

        override fun before() {
            newProcess()
            server = WeatherServer.start()
        }

        override fun after() = server.close()
    }

    /**
     * Grants the location permission and has the device report this place, named by the geocoder.
     */
    fun setDeviceLocation(lat: Double, lon: Double, name: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        shadowOf(LocationController.getInstance(app).geocoder).setFromLocation(listOf(address(name, lat, lon)))
    }

    fun address(name: String, lat: Double, lon: Double) = Address(Locale.ENGLISH).apply {
        locality = name
        latitude = lat
        longitude = lon
    }

    /**
     * A purchase in the billing stand-in, which the settings screen finds and saves.
     */
    fun buyPremium() {
        BillingClient.ownedPurchases.add(Purchase(BillingManager.premiumSku, Purchase.PurchaseState.PURCHASED))
        Robolectric.buildActivity(ConfigActivity::class.java).setup()
        idle()
    }

    /**
     * The config ids sent on the Data Layer from now on.
     */
    fun sentConfigIds(): List<Int> {
        val ids = ArrayList<Int>()
        Wearable.getDataClient(RuntimeEnvironment.getApplication()).addListener { events ->
            events.forEach { ids.add(DataMapItem.fromDataItem(it.dataItem).dataMap.getInt("id")) }
        }
        return ids
    }

    class Face(val engine: WeatherWatchFaceService.WatchFaceEngine, val bitmap: Bitmap) {
        fun tap(x: Int, y: Int) {
            engine.onCommand(android.app.WallpaperManager.COMMAND_TAP, x, y, 0, null, false)
            idle()
        }

        fun pixel(x: Int, y: Int) = bitmap.getPixel(x, y)
    }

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
        idle()
        return Face(engine, bitmap).also { faces.add(it) }
    }

    data class Row(val title: String, val subtitle: String?, val enabled: Boolean)

    /**
     * The rows of a settings list, as its adapter binds them.
     */
    fun rows(list: RecyclerView): List<Row> {
        val adapter = list.adapter as ConfigAdapter
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            val title = holder.itemView.findViewById<TextView>(R.id.titleView)
            val subtitle = holder.itemView.findViewById<TextView?>(R.id.subtitleView)?.takeIf { it.visibility == View.VISIBLE }
            Row(title.text.toString(), subtitle?.text?.toString(), title.currentTextColor != Color.GRAY)
        }
    }

    fun clickRow(list: RecyclerView, title: String) {
        val position = rows(list).indexOfFirst { it.title == title }
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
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
        idle()
    }
}
