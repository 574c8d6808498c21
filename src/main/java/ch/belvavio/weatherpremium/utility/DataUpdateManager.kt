/*
 * Coordinates refreshes of location and weather data from a single shared instance. The
 * constructor wires three sources. A location listener marks the location checker as updated and
 * fetches weather for each new fix. A permission observer starts a location update whenever the
 * permission becomes granted. Weather observers mark the weather checker as updated on every
 * emission. Outside triggers arrive through requestDataUpdate and onTimeTick, and all location
 * requests pass through updateLocation, which asks for permission once before proceeding.
 */
package ch.belvavio.weatherpremium.utility

import android.content.Context
import android.util.Log
import ch.belvavio.core.SingletonHolder
import ch.belvavio.core.utils.UpdateChecker
import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.permission.PermissionManager
import ch.belvavio.weatherpremium.weather.WeatherController

class DataUpdateManager {

    private val TAG = this.javaClass.simpleName

    /**
     * The companion extends SingletonHolder with the private constructor, so instances come from
     * it with a Context instead of being built directly.
     */
    companion object : SingletonHolder<DataUpdateManager, Context>(::DataUpdateManager)

    private val context: Context
    private val locationController: LocationController
    private val weatherController: WeatherController

    /**
     * Location and weather have separate checkers, so onTimeTick acts when either one allows an
     * update.
     */
    private val locationAutomaticChecker = UpdateChecker(3_600)
    private val weatherAutomaticChecker = UpdateChecker(3_600)

    private constructor(context: Context) {
        this.context = context
        this.weatherController = WeatherController.getInstance(context)
        this.locationController = LocationController.getInstance(context)

        // Each new fix marks the location checker and then fetches weather; a failed lookup is
        // only logged and marks nothing.
        this.locationController.setLocationListener(object : LocationController.LocationListener {
            override fun onNewLocation(lat: Double, lon: Double) {
                Log.i(TAG, "New location received")
                locationAutomaticChecker.hasUpdated()
                requestWeatherUpdate()
            }

            override fun onLocationFailed() {
                Log.i(TAG, "Location not found")
            }
        })

        // Only an emitted true starts an update; false and null are ignored. The observer is never
        // removed.
        PermissionManager.locationPermissionLiveData.observeForever { isGranted ->
            if (isGranted == true) updateLocation("Request location from permission granted")
        }

        subscribeToWeatherChanges()
    }

    private var isCurrentUpdated = false
    private var isDailyUpdated = false
    private var isHourlyUpdated = false

    private fun subscribeToWeatherChanges() {
        // observeForever also delivers a value the LiveData already holds, so each feed can mark
        // the checker right after subscription.
        weatherController.currentWeatherLiveData.observeForever {
            hasUpdated("current")
            weatherAutomaticChecker.hasUpdated()
        }
        weatherController.hourlyWeatherLiveData.observeForever {
            hasUpdated("hourly")
            weatherAutomaticChecker.hasUpdated()
        }
        weatherController.dailyWeatherLiveData.observeForever {
            hasUpdated("daily")
            weatherAutomaticChecker.hasUpdated()
        }
    }

    private fun hasUpdated(data: String) {
        when (data) {
            "current" -> isCurrentUpdated = true
            "hourly" -> isHourlyUpdated = true
            "daily" -> isDailyUpdated = true
        }
        if (isCurrentUpdated && isHourlyUpdated && isDailyUpdated) weatherAutomaticChecker.hasUpdated()
    }

    /**
     * Codes 4, 5 and 6 go through the permission gate in updateLocation. Code 2 fetches weather at
     * the last known coordinates without a new fix. Any other value is ignored.
     */
    fun requestDataUpdate(request: Int) {
        when (request) {
            5 -> updateLocation("Request location update from custom place off")
            4 -> updateLocation("Request location update from custom place on")
            2 -> {
                Log.i(TAG, "Request forced weather update")
                weatherController.updateAll(locationController.latitude, locationController.longitude)
            }
            6 -> updateLocation("Request location update from weather provider change")
        }
    }

    /**
     * Once set, updateLocation no longer waits for the permission and proceeds even when it was
     * denied.
     */
    private var isPermissionAsked = false

    private fun updateLocation(message: String) {
        // The first call without permission only asks for it; any later call starts a location
        // update whatever the permission state.
        if (PermissionManager.isLocationPermissionGranted(context) || isPermissionAsked) {
            Log.i(TAG, message)
            locationController.updateLocation()
        } else {
            isPermissionAsked = true
            PermissionManager.askLocationPermission(context)
        }
    }

    /**
     * Uses the controller's stored coordinates, not the lat and lon passed to onNewLocation.
     */
    private fun requestWeatherUpdate() {
        Log.i(TAG, "Request weather update")
        weatherController.updateAll(
            locationController.latitude,
            locationController.longitude
        )
    }

    /* Called on time tick */
    fun onTimeTick() {
        /* Perform automatic updates */
        if (locationAutomaticChecker.canUpdate() || weatherAutomaticChecker.canUpdate())
            // Even when only the weather checker allows an update, a fresh location is requested,
            // and the weather fetch follows only if a new fix arrives through the listener.
            updateLocation("Request automatic location update")
    }
}
