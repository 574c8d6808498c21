/*
 * Maps a numeric weather state and a day part to drawable resources for the weather icon and the
 * background. getIcon uses the ambient set when asked, or else a day-part helper; those helpers
 * handle only a few states and pass the rest to getDayIcon. getBackground sorts states into clear,
 * cloudy, stormy and rainy backgrounds and gives the chosen resource to a BitmapResizer.
 */
package ch.belvavio.weatherpremium.weather

import android.graphics.Bitmap
import ch.belvavio.core.enums.DAY_PART_EVENING
import ch.belvavio.core.enums.DAY_PART_MORNING
import ch.belvavio.core.enums.DAY_PART_NIGHT
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.utility.BitmapResizer

object WeatherIconProvider {

    /**
     * Returns a drawable resource id, and isAmbient overrides the day-part choice. For example,
     * state 6 in the evening gives wi_rain_light_sun_3, while state 7 at night falls through
     * getNightIcon to the day icon wi_shower_rain_medium.
     */
    fun getIcon(weatherState: Int, partOfDay: Int, isAmbient: Boolean = false): Int {
        if (isAmbient) {
            return getAmbientIcon(weatherState, partOfDay)
        }

        return when(partOfDay) {
            DAY_PART_MORNING -> getMorningIcons(weatherState)
            DAY_PART_EVENING -> getEveningIcon(weatherState)
            DAY_PART_NIGHT -> getNightIcon(weatherState)
            else -> getDayIcon(weatherState)
        }
    }

    /**
     * Only states 1, 2 and 6 have time-of-day variants, with suffixes _1 to _4 following the
     * four day parts. Every other state falls back to the day icon.
     */
    private fun getMorningIcons(weatherState: Int): Int {
        return when (weatherState) {
            1 -> R.drawable.wi_clear_1
            2 -> R.drawable.wi_cloud_sun_1
            6 -> R.drawable.wi_rain_light_sun_1
            else -> getDayIcon(weatherState)
        }
    }

    private fun getEveningIcon(weatherState: Int): Int {
        return when (weatherState) {
            1 -> R.drawable.wi_clear_3
            2 -> R.drawable.wi_cloud_sun_3
            6 -> R.drawable.wi_rain_light_sun_3
            else -> getDayIcon(weatherState)
        }
    }

    private fun getNightIcon(weatherState: Int): Int {
        return when (weatherState) {
            1 -> R.drawable.wi_clear_4
            2 -> R.drawable.wi_cloud_sun_4
            6 -> R.drawable.wi_rain_light_sun_4
            else -> getDayIcon(weatherState)
        }
    }

    /**
     * Unlike getIcon, this returns a bitmap rather than a resource id, and it has no ambient
     * variant.
     */
    fun getBackground(weatherState: Int, bitmapResizer: BitmapResizer, partOfDay: Int): Bitmap {
        // Fog (11) reuses the rainy backgrounds. States 1, 10 and any unlisted state get the clear
        // backgrounds. Suffixes 01 to 04 follow the four day parts, and any other part gets 02.
        val bgRes = when (weatherState) {
            11 -> when(partOfDay)  // Fog
            {
                DAY_PART_MORNING -> R.drawable.bc_rainy_01
                DAY_PART_EVENING -> R.drawable.bc_rainy_03
                DAY_PART_NIGHT -> R.drawable.bc_rainy_04
                else -> R.drawable.bc_rainy_02
            }
            2, 3 -> when(partOfDay)   // Few clouds, Scattered clouds
            {
                DAY_PART_MORNING -> R.drawable.bc_cloudy_01
                DAY_PART_EVENING -> R.drawable.bc_cloudy_03
                DAY_PART_NIGHT -> R.drawable.bc_cloudy_04
                else -> R.drawable.bc_cloudy_02
            }
            // States 4 and 5 share the stormy set, even though getDayIcon draws state 4 as a plain
            // cloud.
            4, 5 -> when(partOfDay)
            {
                DAY_PART_MORNING -> R.drawable.bc_stormy_01
                DAY_PART_EVENING -> R.drawable.bc_stormy_03
                DAY_PART_NIGHT -> R.drawable.bc_stormy_04
                else -> R.drawable.bc_stormy_02
            }
            // State 8, drawn as snow in the icons, also gets the rainy backgrounds.
            6, 7, 8 -> when(partOfDay)
            {
                DAY_PART_MORNING -> R.drawable.bc_rainy_01
                DAY_PART_EVENING -> R.drawable.bc_rainy_03
                DAY_PART_NIGHT -> R.drawable.bc_rainy_04
                else -> R.drawable.bc_rainy_02
            }
            else -> when(partOfDay)   // Clear sky
            {
                DAY_PART_MORNING -> R.drawable.bc_clear_01
                DAY_PART_EVENING -> R.drawable.bc_clear_03
                DAY_PART_NIGHT -> R.drawable.bc_clear_04
                else -> R.drawable.bc_clear_02
            }
        }

        // The scaling is left to the resizer; this method only picks the resource.
        return bitmapResizer.getScaledBitmapFromRes(bgRes)
    }

    /**
     * Only night is told apart; morning and evening share the day variants.
     */
    private fun getAmbientIcon(weatherState: Int, partOfDay: Int): Int {
        // Any part other than night, including an unknown part value, gets the day variant.
        return when (weatherState) {
            2 -> if (partOfDay == DAY_PART_NIGHT) R.drawable.awi_cloud_sun_4 else R.drawable.awi_cloud_sun_2
            3 -> R.drawable.awi_cloud_2
            4 -> R.drawable.awi_cloud_3
            5 -> R.drawable.awi_storm_rain_medium
            6 -> if (partOfDay == DAY_PART_NIGHT) R.drawable.awi_rain_light_moon else R.drawable.awi_rain_light_sun
            7 -> R.drawable.awi_rain_heavy
            8 -> R.drawable.awi_snow
            10 -> R.drawable.awi_windy
            11 -> R.drawable.awi_fog
            else -> if (partOfDay == DAY_PART_NIGHT) R.drawable.awi_clear_4 else R.drawable.awi_clear_1
        }
    }

    /**
     * State 1, state 9 and any unlisted value fall to wi_clear_2. State 1 reaches here only from
     * the day part, because each other part helper answers it itself.
     */
    private fun getDayIcon(weatherState: Int): Int {
        return when (weatherState) {
            2 -> R.drawable.wi_cloud_sun_2 // clouds (sun)
            3 -> R.drawable.wi_cloud_2  // clouds
            4 -> R.drawable.wi_cloud_3  // cloudy
            5 -> R.drawable.wi_storm_rain_medium  // scattered show
            6 -> R.drawable.wi_rain_light_sun_2   // sun rain
            7 -> R.drawable.wi_shower_rain_medium
            8 -> R.drawable.wi_snow // snow
            10 -> R.drawable.wi_wind
            11 -> R.drawable.wi_fog
            else -> R.drawable.wi_clear_2
        }
    }

}
