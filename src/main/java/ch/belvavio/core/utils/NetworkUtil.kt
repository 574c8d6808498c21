/*
 * Asks the ConnectivityManager for the active network's capabilities and reports whether they
 * include internet; with no active network, or no capabilities for it, the answer is false.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtil {

    fun isNetworkAvailable(ctx: Context): Boolean {
        val manager = ctx.getSystemService(ConnectivityManager::class.java)
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
