/*
 * Holds one screen-dim wake lock inside a lazily created singleton. setWatch releases any held
 * lock and then acquires it again with a timeout.
 */
package ch.belvavio.weatherpremium.utility

import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(powerManager: PowerManager){

    private val TAG = javaClass.simpleName
    private val wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "manager: WatchFaceWakelockTag")

    fun setWatch(sec: Int) {
        releaseWakeLock()
        // A value of -1 means 10 ms; any other value counts as seconds, so 5 gives 5000 ms.
        wakeLock.acquire(if (sec == -1) 10 else (sec * 1000).toLong())
    }

    fun releaseWakeLock() {
        if (wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }

    companion object {
        private var wakeLockManager: WakeLockManager? = null

        fun getInstance(powerManager: PowerManager): WakeLockManager {
            // Later calls ignore their PowerManager argument and return the first instance.
            if (wakeLockManager == null) {
                wakeLockManager = WakeLockManager(powerManager)
            }
            return wakeLockManager!!
        }
    }

}
