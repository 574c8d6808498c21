/*
 * Wraps one FirebaseAnalytics instance and sends each settings value as an event named for the
 * setting, with the value under Param.VALUE.
 */
package ch.belvavio.weatherpremium.firebase

import android.os.Bundle

import ch.belvavio.core.SingletonHolder

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs each settings change as one analytics event that carries the new value.
 */
class FirebaseEventLogger private constructor(private val analytics: FirebaseAnalytics) {

    /**
     * The analytics passed to the first getInstance call is kept for the process.
     */
    companion object : SingletonHolder<FirebaseEventLogger, FirebaseAnalytics>(::FirebaseEventLogger)

    fun logTimeFormat(value: String) = log("time_format", value)

    fun logDateFormat(value: String) = log("date_format", value)

    fun logScreenTime(value: String) = log("screen_time", value)

    private fun log(event: String, value: String) {
        analytics.logEvent(event, Bundle().apply { putString(FirebaseAnalytics.Param.VALUE, value) })
    }
}
