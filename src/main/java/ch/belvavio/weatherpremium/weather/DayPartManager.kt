/*
 * Classifies a moment as morning, day, evening or night from sunrise and sunset times.
 * addDayNightData turns each pair into four dated boundaries, held in one shared list sorted by
 * time; getPartOfDay scans that list and reset empties it. Pairs from repeated calls pile up until
 * reset.
 */
package ch.belvavio.weatherpremium.weather

import android.util.Log
import ch.belvavio.core.enums.DAY_PART_DAY
import ch.belvavio.core.enums.DAY_PART_EVENING
import ch.belvavio.core.enums.DAY_PART_MORNING
import ch.belvavio.core.enums.DAY_PART_NIGHT
import java.util.Date

object DayPartManager {
    private val TAG: String = this::class.java.simpleName

    private val mDayPartList = ArrayList<Pair<Date, Int>>()

    fun addDayNightData(sunrise: Date, sunset: Date) {
        Log.i(TAG, "New pair: $sunrise - $sunset")
        val oneHour: Long = 3600000
        // Each part starts an hour off its event: sunrise 06:00 and sunset 20:00 give morning
        // 05:00, day 07:00, evening 19:00, night 21:00.
        val morning = Pair<Date, Int>(Date(sunrise.time - oneHour), DAY_PART_MORNING)
        val day = Pair<Date, Int>(Date(sunrise.time + oneHour), DAY_PART_DAY)
        val evening = Pair<Date, Int>(Date(sunset.time - oneHour), DAY_PART_EVENING)
        val night = Pair<Date, Int>(Date(sunset.time + oneHour), DAY_PART_NIGHT)

        mDayPartList.add(morning)
        mDayPartList.add(day)
        mDayPartList.add(evening)
        mDayPartList.add(night)

        if (mDayPartList.size > 1) {
            mDayPartList.sortBy { it.first }
        }
    }

    fun getPartOfDay(checkedDate: Date = Date(System.currentTimeMillis())): Int {
        if (mDayPartList.isEmpty()) {
            return DAY_PART_DAY
        }
        // Before the first known boundary it is still night
        var partOfDay: Int = DAY_PART_NIGHT
        // The last boundary strictly before checkedDate wins, so 06:30 gives morning, and a time
        // exactly on a boundary keeps the earlier part.
        mDayPartList.forEach {
            if (checkedDate.after(it.first)) {
                partOfDay = it.second
            }
        }
        return partOfDay
    }

    fun getTableOfData(): String {
        var table = "Table of parts:\n"
        mDayPartList.forEach {
            val part = when (it.second) {
                DAY_PART_MORNING -> "morning"
                DAY_PART_EVENING -> "evening"
                DAY_PART_NIGHT -> "night"
                else -> "day"
            }
            table += "${it.first} - $part\n"
        }
        return table
    }

    fun reset() {
        mDayPartList.clear()
    }

}
