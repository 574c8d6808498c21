/*
 * Reports whether the current moment lies strictly between two fixed calendar days of a promotion,
 * built with the default Calendar.
 */
package ch.belvavio.weatherpremium.promo

import java.util.Calendar
import java.util.Date

fun isDateBetweenPromotion(): Boolean {
    val calendar = Calendar.getInstance()

    // Only year, month and day are set, so both bounds keep the time of day from getInstance,
    // which is the current clock time.
    calendar.set(Calendar.YEAR, 2019)
    calendar.set(Calendar.MONTH, Calendar.NOVEMBER)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    val start = calendar.time

    calendar.set(Calendar.MONTH, Calendar.FEBRUARY)
    calendar.set(Calendar.DAY_OF_MONTH, 28)
    calendar.set(Calendar.YEAR, 2020)
    val end = calendar.time
    val today = Date(System.currentTimeMillis())

    // Both bounds are exclusive, and after/before compare exact milliseconds.
    return today.after(start) && today.before(end)
}
