/*
 * Shows either a two-choice location list or, when started with EXTRA_CUSTOM_LOCATION, a place
 * search whose geocoder results fill the same ConfigAdapter. Each row click is matched by its
 * Config id. The current location turns the custom place off, and the custom row opens
 * CustomLocationWarning. A search result is looked up in places by its value, saved and switched
 * on. Both choices end in usePlace, which stores the status, asks DataUpdateManager for new data
 * and closes the screen.
 */
package ch.belvavio.weatherpremium.config

import android.content.Intent
import android.location.Address
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.location.PlacePrediction
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper

import com.google.android.material.button.MaterialButton

import java.io.IOException

/**
 * Location settings. The plain screen offers the device's location or a custom place; with
 * EXTRA_CUSTOM_LOCATION it searches places by name and saves the one tapped as the custom place.
 */
class WeatherConfigActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {

    private val configAdapter = ConfigAdapter()
    /**
     * Holds the last search's results; a result row's value is its index here.
     */
    private var places = listOf<PlacePrediction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_config)

        findViewById<WearableRecyclerView>(R.id.recyclerView).apply {
            layoutManager = WearableLinearLayoutManager(this@WeatherConfigActivity)
            adapter = configAdapter
        }
        configAdapter.itemClickListener = this

        if (intent.getBooleanExtra(EXTRA_CUSTOM_LOCATION, false)) {
            findViewById<View>(R.id.searchBar).visibility = View.VISIBLE
            // In search mode the list starts empty and fills only after a search.
            findViewById<MaterialButton>(R.id.btSearch).setOnClickListener { searchPlaces() }
        } else {
            configAdapter.setConfigOptions(
                arrayListOf(
                    Config(title = getString(R.string.weather_location), type = TYPE_HEADER),
                    Config(imageId = R.drawable.ic_gps, title = getString(R.string.location_current), id = ID_CURRENT),
                    Config(
                        imageId = R.drawable.ic_gps,
                        title = getString(R.string.location_custom),
                        subtitle = PreferenceHelper.getCustomPlace(this).primaryAddress,
                        id = ID_CUSTOM
                    ),
                    Config(type = TYPE_HEADER)
                )
            )
        }
    }

    private fun searchPlaces() {
        // Surrounding spaces are trimmed; a blank name skips the geocoder and goes to showPlaces
        // with no results, which shows the not-found toast.
        val name = findViewById<EditText>(R.id.etPlace).text.toString().trim()
        val geocoder = LocationController.getInstance(applicationContext).geocoder
        when {
            name.isBlank() -> showPlaces(emptyList())
            // The blocking lookup is deprecated from Android 13 on.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                geocoder.getFromLocationName(name, MAX_PLACES) { runOnUiThread { showPlaces(it) } }
            else -> showPlaces(
                try {
                    // On older versions a null result or an IOException both become an empty list.
                    @Suppress("DEPRECATION")
                    geocoder.getFromLocationName(name, MAX_PLACES).orEmpty()
                } catch (e: IOException) {
                    emptyList()
                }
            )
        }
    }

    private fun showPlaces(addresses: List<Address>) {
        // A result with no locality falls back to its first address line, and a missing country
        // gives an empty secondary line.
        places = addresses.map {
            PlacePrediction(
                address = it.getAddressLine(0),
                primaryAddress = it.locality ?: it.getAddressLine(0).orEmpty(),
                secondaryAddress = it.countryName.orEmpty(),
                lat = it.latitude,
                lon = it.longitude
            )
        }
        // The list is replaced even when empty, clearing any earlier results.
        if (places.isEmpty()) RepeatSafeToast.show(this, getString(R.string.location_not_found))
        // For example, the second result gets value 1, so a click on it reads places[1].
        configAdapter.setConfigOptions(places.mapIndexedTo(ArrayList()) { index, place ->
            Config(
                imageId = R.drawable.ic_gps,
                title = place.primaryAddress,
                subtitle = place.secondaryAddress,
                id = ID_PLACE,
                value = index
            )
        })
    }

    override fun onItemClick(position: Int, item: Config) {
        // Rows with any other id, such as headers built with the default id, do nothing on click.
        when (item.id) {
            ID_CURRENT -> usePlace(false, 5)
            ID_CUSTOM -> startActivity(Intent(this, CustomLocationWarning::class.java))
            ID_PLACE -> {
                // The place is saved before usePlace requests the data update.
                PreferenceHelper.saveCustomPlace(this, places[item.value])
                usePlace(true, 4)
            }
        }
    }

    /**
     * The status is saved first, then the update is requested, then the screen closes.
     */
    private fun usePlace(isCustomPlace: Boolean, request: Int) {
        PreferenceHelper.saveCustomPlaceStatus(this, isCustomPlace)
        DataUpdateManager.getInstance(applicationContext).requestDataUpdate(request)
        finish()
    }

    companion object {
        const val EXTRA_CUSTOM_LOCATION = "is_requesting_custom_location"
        private const val MAX_PLACES = 5
        private const val ID_CURRENT = 1
        private const val ID_CUSTOM = 2
        private const val ID_PLACE = 3
    }
}
