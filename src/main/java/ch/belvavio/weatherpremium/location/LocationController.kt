/*
 * Picks the coordinates for the weather and stores them. A saved custom place wins when it is on;
 * otherwise the best enabled provider's last fix, or one fresh update, is reverse geocoded for a
 * town name. Every success goes through onLocation, which updates the fields and preferences
 * before telling the single listener; each dead end calls onLocationFailed instead.
 */
package ch.belvavio.weatherpremium.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper

import ch.belvavio.core.SingletonHolder
import ch.belvavio.weatherpremium.permission.PermissionManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper

import java.io.IOException
import java.util.Locale

/**
 * Finds the place the weather is shown for: the saved custom place when it is on, else the
 * device's location, named by the geocoder.
 */
class LocationController private constructor(private val context: Context) {

    companion object : SingletonHolder<LocationController, Context>(::LocationController)

    /**
     * Starts from the saved coordinates, which are stored as floats, so 46.95 comes back as about
     * 46.9500008.
     */
    var latitude: Double = PreferenceHelper.getLatitude(context).toDouble()
    var longitude: Double = PreferenceHelper.getLongitude(context).toDouble()

    /**
     * Also searches places for the location screen.
     */
    internal val geocoder = Geocoder(context, Locale.getDefault())

    private var locationListener: LocationListener? = null

    /**
     * Replaces any earlier listener; only one is told about results.
     */
    fun setLocationListener(listener: LocationListener) {
        locationListener = listener
    }

    fun updateLocation() {
        // A custom place is used without any geocoder lookup, and its primaryAddress becomes the
        // name.
        if (PreferenceHelper.isCustomPlaceOn(context)) {
            val place = PreferenceHelper.getCustomPlace(context)
            val lat = place.lat
            val lon = place.lon
            if (lat != null && lon != null) onLocation(lat, lon, place.primaryAddress)
            else locationListener?.onLocationFailed()
        } else if (PermissionManager.isLocationPermissionGranted(context)) {
            requestDeviceLocation()
        } else {
            locationListener?.onLocationFailed()
        }
    }

    /**
     * The lint check is suppressed because updateLocation calls this only after the permission
     * check.
     */
    @SuppressLint("MissingPermission")
    private fun requestDeviceLocation() {
        val manager = context.getSystemService(LocationManager::class.java)
        val provider = manager.getBestProvider(Criteria(), true)
        // A cached fix is used at once; otherwise one update is requested and delivered on the
        // main looper.
        val lastFix = provider?.let { manager.getLastKnownLocation(it) }
        when {
            lastFix != null -> onDeviceLocation(lastFix)
            provider != null -> manager.requestSingleUpdate(provider, { onDeviceLocation(it) }, Looper.getMainLooper())
            else -> locationListener?.onLocationFailed()
        }
    }

    private fun onDeviceLocation(location: Location) {
        // An IOException or no result leaves the name empty, yet the location is still reported.
        val name = try {
            geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.locality
        } catch (e: IOException) {
            null
        }
        onLocation(location.latitude, location.longitude, name.orEmpty())
    }

    private fun onLocation(lat: Double, lon: Double, name: String) {
        latitude = lat
        longitude = lon
        PreferenceHelper.saveLatitude(context, lat.toFloat())
        PreferenceHelper.saveLongitude(context, lon.toFloat())
        PreferenceHelper.saveLocationName(context, name)
        locationListener?.onNewLocation(lat, lon)
    }

    interface LocationListener {
        fun onNewLocation(lat: Double, lon: Double)
        fun onLocationFailed()
    }
}
