/*
 * Shows a screen that asks for fine location permission and passes the outcome to
 * PermissionManager. If the permission already exists when the screen opens, it switches to its
 * granted state; otherwise Allow starts the system request. The system's answer comes back through
 * onRequestPermissionsResult. A grant refreshes the view and notifies PermissionManager. A denial
 * notifies PermissionManager, opens CustomLocationWarning and closes this screen.
 */
package ch.belvavio.weatherpremium.permission.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.config.CustomLocationWarning
import ch.belvavio.weatherpremium.permission.PermissionManager
import com.google.android.material.button.MaterialButton

class LocationPermissionActivity : FragmentActivity() {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result carrying any other code only finishes the activity.
     */
    private val reqCodeLocation = 9887

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_permission)
        updateView()
        findViewById<MaterialButton>(R.id.btAllow).setOnClickListener { askLocationPermission() }
        findViewById<MaterialButton>(R.id.btOkay).setOnClickListener { finish() }
    }

    /**
     * Views change only when the permission is held; otherwise the inflated layout stays as it is.
     */
    private fun updateView() {
        if (PermissionManager.isLocationPermissionGranted(applicationContext)) {
            findViewById<MaterialButton>(R.id.btAllow).visibility = View.GONE
            findViewById<MaterialButton>(R.id.btOkay).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.info).text =
                getString(R.string.location_permission_granted)
        }
    }

    private fun askLocationPermission() {
        // When the permission is already held, no dialog is shown and PermissionManager is told
        // directly.
        if (!PermissionManager.isLocationPermissionGranted(applicationContext))
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                reqCodeLocation
            )
        else notifyLocationPermissionUpdate()
    }

    private fun notifyLocationPermissionUpdate() {
        PermissionManager.onLocationPermissionUpdated(applicationContext)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            reqCodeLocation -> {
                // Only the first result is checked, since a single permission was requested; an
                // empty array is handled like a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateView()
                    notifyLocationPermissionUpdate()
                } else {
                    // PermissionManager is notified on denial too, before the custom-location
                    // screen is started and this one closes.
                    notifyLocationPermissionUpdate()
                    requestCustomLocation()
                    finish()
                }
                return
            }
        }
        // Reached only for request codes other than reqCodeLocation.
        finish()
    }

    private fun requestCustomLocation() {
        startActivity(Intent(this, CustomLocationWarning::class.java))
    }

}
