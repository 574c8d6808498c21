/*
 * Rate-limits updates: canUpdate is true until the first hasUpdated call, and afterwards only once
 * the interval has passed since the last such call.
 */
package ch.belvavio.core.utils

class UpdateChecker(intervalInSeconds: Int) {

    private var lastUpdate = 0L
    private val intervalInMillis = intervalInSeconds * 1000

    fun canUpdate(): Boolean {
        return now() - lastUpdate > intervalInMillis
    }

    fun hasUpdated() {
        lastUpdate = now()
    }

    private fun now(): Long = System.currentTimeMillis()

}
