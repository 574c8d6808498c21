/*
 * Keeps process-wide permission state for location, vibration and Google Fit access, each held in
 * a LiveData that starts false. The is...Granted methods query the system or the sign-in account
 * each time. The on...Updated methods re-check and post true only when access is granted, never
 * false, so a revoked permission leaves the LiveData unchanged. Fit access also needs a network
 * connection, location permission and the read scopes in fitnessOptions.
 */
package ch.belvavio.weatherpremium.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.lifecycle.MutableLiveData

import ch.belvavio.core.utils.NetworkUtil
import ch.belvavio.weatherpremium.permission.activities.LocationPermissionActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

object PermissionManager {
    var locationPermissionLiveData = MutableLiveData(false)
    val vibrationPermissionLiveData = MutableLiveData(false)
    val fitPermissionLiveData = MutableLiveData(false)
    private var googleSignInAccount: GoogleSignInAccount? = null
    /**
     * Read access to both the per-interval and the aggregate forms of step count, calories and
     * distance. isFitPermissionGranted checks the last signed-in account against all of them.
     */
    private val fitnessOptions = FitnessOptions.builder()
        .addDataType(
            DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ
        )
        .addDataType(
            DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ
        )
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .build()

    /**
     * updateTestValue posts and then increments, so the first post repeats the initial 0 and the
     * next one posts 1.
     */
    val testListener = MutableLiveData(0)
    var testValue = 0

    fun isLocationPermissionGranted(ctx: Context): Boolean {
        val permissionState =
            ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    fun onLocationPermissionUpdated(ctx: Context) {

        if (isLocationPermissionGranted(ctx)) {
            locationPermissionLiveData.postValue(isLocationPermissionGranted(ctx))
        }
    }

    fun askLocationPermission(ctx: Context) {
        // NEW_TASK lets a non-activity context start the activity, and with CLEAR_TASK any
        // existing task for it is cleared first.
        ctx.startActivity(
            Intent(
                ctx,
                LocationPermissionActivity::class.java
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
    }

    fun isVibrationPermissionGranted(ctx: Context): Boolean {
        val permissionState =
            ctx.checkSelfPermission(Manifest.permission.VIBRATE)
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    fun onVibrationPermissionUpdated(ctx: Context) {
        if (isVibrationPermissionGranted(ctx)) {
            vibrationPermissionLiveData.postValue(true)
        }
    }

    fun isFitPermissionGranted(ctx: Context): Boolean {
        var permissionStatus = false

        // Without a network this returns false even when the account already holds the scopes, and
        // the cached account is not refreshed.
        if (NetworkUtil.isNetworkAvailable(ctx)) {
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(ctx)

            if (isLocationPermissionGranted(ctx) && GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) {
                permissionStatus = true
            }
        }

        return permissionStatus
    }

    fun onFitPermissionUpdated(ctx: Context) {
        if (isFitPermissionGranted(ctx)) {
            fitPermissionLiveData.postValue(isFitPermissionGranted(ctx))
        }
    }

    fun updateTestValue() {
        testListener.postValue(testValue++)
    }
}
