package ch.belvavio.core.utils

import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * Midnight at the start of the given date's day.
     */
    fun clearTime(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }
}
