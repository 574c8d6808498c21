/*
 * Robolectric tests that drive the location flow end to end: device fixes through the
 * LocationManager shadow, geocoder answers set on its shadow, the place search screen, the
 * permission screen and its denial path. Each test checks the saved preferences, and several wait
 * until a current weather is stored after the location is used. The host rule wraps every test.
 */
package ch.belvavio.weatherpremium

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.weatherpremium.TestHost.Row
import ch.belvavio.weatherpremium.TestHost.clickRow
import ch.belvavio.weatherpremium.TestHost.rows
import ch.belvavio.weatherpremium.config.CustomLocationWarning
import ch.belvavio.weatherpremium.config.WeatherConfigActivity
import ch.belvavio.weatherpremium.location.LocationController
import ch.belvavio.weatherpremium.location.PlacePrediction
import ch.belvavio.weatherpremium.permission.activities.LocationPermissionActivity
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocationTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = TestHost.WithWeatherServer()

    /**
     * setup takes the activity through create, start and resume, with the given intent if any.
     */
    private fun placeScreen(intent: Intent? = null) =
        Robolectric.buildActivity(WeatherConfigActivity::class.java, intent).setup().get()

    private val WeatherConfigActivity.list: RecyclerView get() = findViewById(R.id.recyclerView)

    @Test
    fun theDeviceLocationReachesTheWeatherRequest() {
        // The permission and the reverse geocoder's answer are set before any update is requested.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(LocationController.getInstance(app).geocoder).setFromLocation(listOf(TestHost.address("Bern", 46.95, 7.45)))
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))

        // Without a fix the controller asks for one update.
        DataUpdateManager.getInstance(app).requestDataUpdate(6)
        TestHost.idle()
        // Idling alone leaves the name empty because no fix has arrived yet.
        assertEquals("", PreferenceHelper.getLocationName(app))
        // This fix answers the pending single update, and onDeviceLocation names it Bern through
        // the geocoder shadow.
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.95
            longitude = 7.45
        })
        // The weather arrives later, so the test waits on it rather than idling once.
        TestHost.waitUntil { PreferenceHelper.getCurrentWeather(app) != null }

        assertEquals("Bern", PreferenceHelper.getLocationName(app))
        // Coordinates are saved as floats, so the checks compare Float values.
        assertEquals(46.95f, PreferenceHelper.getLatitude(app))
        assertEquals(7.45f, PreferenceHelper.getLongitude(app))
        // The server's condition for longitude 7 is fog.
        assertEquals(11, PreferenceHelper.getCurrentWeather(app)!!.weatherState)
    }

    @Test
    fun aCustomPlaceIsSearchedPickedAndUsed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val warning = Robolectric.buildActivity(CustomLocationWarning::class.java).setup().get()
        warning.findViewById<View>(R.id.okBtn).performClick()
        // The intent that the warning's OK button starts opens the place screen used for searching
        // below.
        val screen = placeScreen(shadowOf(warning).nextStartedActivity)

        screen.findViewById<View>(R.id.btSearch).performClick()
        // The empty search box is blank, so showPlaces gets no results and shows the toast.
        assertEquals("No place found", ShadowToast.getTextOfLatestToast())

        shadowOf(LocationController.getInstance(app).geocoder).setFromLocation(
            listOf(TestHost.address("Lisbon", 38.72, -9.14), TestHost.address("Lisbon Falls", 44.0, -70.06))
        )
        screen.findViewById<EditText>(R.id.etPlace).setText("Lisbon")
        screen.findViewById<View>(R.id.btSearch).performClick()
        // Idling lets the geocoder result reach the list, whichever lookup path the SDK takes.
        TestHost.idle()
        // Titles are the localities, in geocoder order.
        assertEquals(listOf("Lisbon", "Lisbon Falls"), rows(screen.list).map { it.title })

        // The second row holds value 1, so places[1] is saved and switched on before the screen
        // finishes.
        clickRow(screen.list, "Lisbon Falls")
        assertTrue(screen.isFinishing)
        assertTrue(PreferenceHelper.isCustomPlaceOn(app))
        assertEquals("Lisbon Falls", PreferenceHelper.getCustomPlace(app).primaryAddress)
        TestHost.waitUntil { PreferenceHelper.getCurrentWeather(app) != null }
        // A custom place's primaryAddress becomes the location name, with no reverse lookup.
        assertEquals("Lisbon Falls", PreferenceHelper.getLocationName(app))
        assertEquals(-70.06f, PreferenceHelper.getLongitude(app))
    }

    @Test
    fun theCurrentLocationReplacesTheCustomPlace() {
        PreferenceHelper.saveCustomPlace(app, PlacePrediction(primaryAddress = "Lisbon", lat = 38.72, lon = -9.14))
        PreferenceHelper.saveCustomPlaceStatus(app, true)
        TestHost.setDeviceLocation(47.37, 8.54, "Zurich")
        val screen = placeScreen()
        // The rows mirror the list built in onCreate, with the saved place as the custom row's
        // subtitle and an empty trailing header.
        assertEquals(
            listOf(Row("Location", null, true), Row("Current location", null, true), Row("Custom location", "Lisbon", true), Row("", null, true)),
            rows(screen.list)
        )

        // Choosing the current location turns the custom place off; the checks below run right
        // after the click with no wait.
        clickRow(screen.list, "Current location")
        assertTrue(screen.isFinishing)
        assertFalse(PreferenceHelper.isCustomPlaceOn(app))
        assertEquals("Zurich", PreferenceHelper.getLocationName(app))
        assertEquals(47.37f, PreferenceHelper.getLatitude(app))
    }

    /**
     * Opens the permission screen, taps allow, checks the requested permission, then answers the
     * request with result and idles.
     */
    private fun answerPermission(result: Int): LocationPermissionActivity {
        val screen = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btAllow).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])
        // Granting before the callback means any permission check made while handling the result
        // sees the grant.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        screen.onRequestPermissionsResult(
            shadowOf(screen).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(result)
        )
        TestHost.idle()
        return screen
    }

    @Test
    fun grantingThePermissionUpdatesTheLocation() {
        DataUpdateManager.getInstance(app)
        TestHost.setDeviceLocation(47.37, 8.54, "Zurich")
        // Starting denied makes the helper's grant the change under test.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = answerPermission(PackageManager.PERMISSION_GRANTED)

        assertEquals(app.getString(R.string.location_permission_granted), screen.findViewById<TextView>(R.id.info).text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btAllow).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btOkay).visibility)
        assertEquals("Zurich", PreferenceHelper.getLocationName(app))
    }

    @Test
    fun denyingThePermissionOffersACustomPlace() {
        val screen = answerPermission(PackageManager.PERMISSION_DENIED)
        // A denial sends the user to CustomLocationWarning and closes the permission screen.
        assertEquals(CustomLocationWarning::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }
}
