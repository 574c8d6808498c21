/*
 * Callback through which Navigator asks its host to show another screen mode.
 */
package ch.belvavio.weatherpremium.navigation

interface ScreenSwitchListener {
    fun switchScreen(screenMode: Int)
}
