/*
 * Stores app settings and cached weather data in the default SharedPreferences, with one save and
 * get pair per key. Numbers, flags and strings are written directly. Place and weather objects are
 * turned into JSON with Gson and parsed back on read. Every write goes through apply. Getters
 * return fixed defaults when a key is absent. The weather getters return null or an empty list
 * when nothing has been cached. getEnsureFlag is the one getter that also writes.
 */
package ch.belvavio.weatherpremium.utility

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import ch.belvavio.core.enums.HOURLY_FORECAST_24
import ch.belvavio.core.enums.METRIC
import ch.belvavio.core.enums.SCREEN_MAIN
import ch.belvavio.weatherpremium.location.PlacePrediction
import ch.belvavio.weatherpremium.weather.model.AllWeather
import ch.belvavio.weatherpremium.weather.model.CurrentWeather
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

object PreferenceHelper {

    /**
     * These strings are the stored identifiers, so renaming one leaves values already saved under
     * the old name unreachable.
     */
    private const val KEY_WEATHER_UNIT = "weather_unit"
    private const val KEY_LAT = "latitude"
    private const val KEY_LON = "longitude"
    private const val KEY_ENSURE_FLAG = "ensure_flag"
    private const val KEY_SCREEN_TIME = "screen_time"
    private const val KEY_DATE_FORMAT = "date_format"
    private const val KEY_TIME_FORMAT = "time_format"
    private const val KEY_IS_PREMIUM = "is_premium"
    private const val KEY_SCREEN_MODE = "screen_mode"
    private const val KEY_WEATHER_API = "weather_api"
    private const val KEY_CUSTOM_PLACE = "custom_place"
    private const val KEY_CUSTOM_PLACE_STATUS = "custom_place_status"

    /**
     * The hourly, current, daily and all-weather keys hold Gson JSON strings rather than
     * primitives.
     */
    private const val KEY_HOURLY_WEATHER_DATA = "hourly_weather_data"
    private const val KEY_CURRENT_WEATHER_DATA = "current_weather_data"
    private const val KEY_DAILY_WEATHER_DATA = "daily_weather_data"
    private const val KEY_ALL_WEATHER_DATA = "all_weather_data"
    private const val KEY_WEATHER_DATA = "weather_data"

    private const val KEY_LOCATION_NAME = "key_location_name"
    private const val KEY_NAVIGATION_ARROWS = "key_navigation_arrows"
    private const val KEY_HOURLY_FORECAST_DURATION = "key_hourly_forecast_duration"

    /**
     * Holds a Long written by saveLastHourlyUpdatedTime.
     */
    private const val KEY_HOURLY_WEATHER_UPDATED = "hourly_weather_update"

    /**
     * Every accessor looks up the context's default preferences file again instead of keeping a
     * reference.
     */
    private fun getPreference(appContext: Context): SharedPreferences
        = PreferenceManager.getDefaultSharedPreferences(appContext)

    fun saveTimeFormat(appContext: Context, timeFormat: Int){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putInt(KEY_TIME_FORMAT, timeFormat)
        editor.apply()
    }

    fun getTimeFormat(appContext: Context): Int {
        val sharedPref = getPreference(appContext)
        // Returns 24 when no time format has been saved.
        return sharedPref.getInt(KEY_TIME_FORMAT, 24)
    }

    fun saveDateFormat(appContext: Context, dateFormat: String){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putString(KEY_DATE_FORMAT, dateFormat)
        editor.apply()
    }

    fun savePremiumStatus(appContext: Context, isPremium: Boolean){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_IS_PREMIUM, isPremium)
        editor.apply()
    }

    fun getPremiumStatus(appContext: Context): Boolean {
        val sharedPref = getPreference(appContext)
        return sharedPref.getBoolean(KEY_IS_PREMIUM, false)
    }

    fun getDateFormat(appContext: Context): String {
        val sharedPref = getPreference(appContext)
        // The elvis fallback covers a null from the platform-typed getString; both fallbacks use
        // the same pattern "dd.MM.yy".
        return sharedPref.getString(KEY_DATE_FORMAT, "dd.MM.yy") ?: "dd.MM.yy"
    }

    fun saveScreenTime(appContext: Context, screenTime: Int){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putInt(KEY_SCREEN_TIME, screenTime)
        editor.apply()
    }

    fun getScreenTime(appContext: Context): Int {
        val sharedPref = getPreference(appContext)
        // Returns 5 when no screen time has been saved.
        return sharedPref.getInt(KEY_SCREEN_TIME, 5)
    }

    /**
     * Toggles on every call: it returns the stored flag as "1" or "0" and writes its negation. The
     * first call on a fresh store returns "1", the next returns "0", then "1" again.
     */
    fun getEnsureFlag(appContext: Context): String {
        val sharedPref = getPreference(appContext)
        val booleanEnsureFlag = sharedPref.getBoolean(KEY_ENSURE_FLAG, true)
        // This is the same default file read above, so the negated value lands under the key just
        // read.
        val editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_ENSURE_FLAG, !booleanEnsureFlag)
        editor.apply()
        return  if (booleanEnsureFlag) "1"  else "0"
    }

    fun saveLatitude(appContext: Context, lat: Float) {
        val editor = getPreference(appContext).edit()
        editor.putFloat(KEY_LAT, lat)
        editor.apply()
    }

    fun getLatitude(appContext: Context): Float {
        val sharedPref = getPreference(appContext)
        // These default coordinates are returned until a latitude or longitude is saved. Values
        // are kept as Float, so only about seven significant digits survive.
        return sharedPref.getFloat(KEY_LAT, 38.685516f)
    }

    fun saveLongitude(appContext: Context,lon: Float) {
        val editor = getPreference(appContext).edit()
        editor.putFloat(KEY_LON, lon)
        editor.apply()
    }

    fun getLongitude(appContext: Context): Float {
        val sharedPref = getPreference(appContext)
        return sharedPref.getFloat(KEY_LON, -101.073326f)
    }

    fun saveWeatherUnit(appContext: Context, unit: Int){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putInt(KEY_WEATHER_UNIT, unit)
        editor.apply()
    }

    fun getWeatherUnit(appContext: Context): Int {
        val sharedPref = getPreference(appContext)
        // Falls back to METRIC when no unit has been chosen.
        return sharedPref.getInt(KEY_WEATHER_UNIT, METRIC)
    }

    fun saveLastHourlyUpdatedTime(appContext: Context, value: Long){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putLong(KEY_HOURLY_WEATHER_UPDATED, value)
        editor.apply()
    }

    fun getLastHourlyUpdatedTime(appContext: Context): Long {
        val sharedPref = getPreference(appContext)
        // Returns 0 until a time is saved; the unit of the value is whatever the caller stored.
        return sharedPref.getLong(KEY_HOURLY_WEATHER_UPDATED, 0)
    }

    fun saveCustomPlace(appContext: Context, placePrediction: PlacePrediction){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        // A new Gson instance is created for each call, and the whole PlacePrediction is
        // serialised by reflection. Its field names therefore become the keys in the stored JSON.
        val json = Gson().toJson(placePrediction)
        editor.putString(KEY_CUSTOM_PLACE, json)
        editor.apply()
    }

    fun getCustomPlace(appContext: Context): PlacePrediction {
        val sharedPref = getPreference(appContext)
        // When nothing is saved, a default PlacePrediction is serialised and then parsed back.
        // Callers get a default-built object instead of a missing value.
        val json = sharedPref.getString(KEY_CUSTOM_PLACE, Gson().toJson(PlacePrediction()))
        return Gson().fromJson(json, PlacePrediction::class.java)
    }

    fun saveCustomPlaceStatus(appContext: Context, status: Boolean){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_CUSTOM_PLACE_STATUS, status)
        editor.apply()
    }

    fun isCustomPlaceOn(appContext: Context): Boolean {
        val sharedPref = getPreference(appContext)
        return sharedPref.getBoolean(KEY_CUSTOM_PLACE_STATUS, false)
    }

    fun saveWeatherProviderApi(appContext: Context, api: Int){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putInt(KEY_WEATHER_API, api)
        editor.apply()
    }

    fun getWeatherProviderApi(appContext: Context): Int {
        val sharedPref = getPreference(appContext)
        // Falls back to provider 1 when none has been saved.
        return sharedPref.getInt(KEY_WEATHER_API, 1)
    }

    fun saveScreenMode(context: Context, screenMode: Int){
        val sharedPref = getPreference(context)
        val editor = sharedPref.edit()
        editor.putInt(KEY_SCREEN_MODE, screenMode)
        editor.apply()
    }

    fun getCurrentScreenMode(context: Context): Int {
        val sharedPref = getPreference(context)
        // Falls back to SCREEN_MAIN when no mode has been saved.
        return sharedPref.getInt(KEY_SCREEN_MODE, SCREEN_MAIN)
    }

    fun saveCurrentWeather(appContext: Context, currentWeather: CurrentWeather){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        val json = Gson().toJson(currentWeather)
        editor.putString(KEY_CURRENT_WEATHER_DATA, json)
        editor.apply()
    }

    fun getCurrentWeather(appContext: Context): CurrentWeather? {
        val sharedPref = getPreference(appContext)
        // The empty-string default marks an empty cache, and the null result tells callers that no
        // current weather has been stored yet.
        val json = sharedPref.getString(KEY_CURRENT_WEATHER_DATA, "")
        return if (json != ""){
            Gson().fromJson(json, CurrentWeather::class.java)
        } else {
            null
        }
    }

    fun saveDailyWeather(appContext: Context, dailyLists: ArrayList<DailyWeather>){
        // The list is stored as one JSON array; getDailyWeather reads it back with a TypeToken.
        val list: String = Gson().toJson(dailyLists)
        val editor = getPreference(appContext).edit()
        editor.putString(KEY_DAILY_WEATHER_DATA, list)
        editor.apply()
    }

    fun getDailyWeather(appContext: Context): ArrayList<DailyWeather> {
        val sharedPref = getPreference(appContext)
        val json = sharedPref.getString(KEY_DAILY_WEATHER_DATA, "")
        // The TypeToken keeps the DailyWeather element type, which erasure would otherwise lose,
        // so Gson builds DailyWeather objects and not generic maps. Gson creates an ArrayList for
        // a List type, which matches the declared return type.
        val listType: Type = object : TypeToken<List<DailyWeather>>() {}.type
        // An empty string means nothing is cached, so a new empty list is returned.
        return if (json != "") Gson().fromJson(json, listType) else ArrayList()
    }

    fun saveHourlyWeather(appContext: Context, hourlyList: ArrayList<HourlyWeather>){
        val list: String = Gson().toJson(hourlyList)
        val editor = getPreference(appContext).edit()
        editor.putString(KEY_HOURLY_WEATHER_DATA, list)
        editor.apply()
    }

    fun getHourlyWeather(appContext: Context): ArrayList<HourlyWeather> {
        val sharedPref = getPreference(appContext)
        val json = sharedPref.getString(KEY_HOURLY_WEATHER_DATA, "")
        // Works like the daily case: the TypeToken keeps HourlyWeather as the element type for
        // Gson.
        val listType: Type = object : TypeToken<List<HourlyWeather>>() {}.type
        return if (json != "") Gson().fromJson(json, listType) else ArrayList()
    }

    fun saveAllWeather(appContext: Context, allWeather: AllWeather){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        // The whole AllWeather object is stored under its own key, apart from the separate
        // current, daily and hourly entries.
        val json = Gson().toJson(allWeather)
        editor.putString(KEY_ALL_WEATHER_DATA, json)
        editor.apply()
    }

    fun getAllWeather(appContext: Context): AllWeather? {
        val sharedPref = getPreference(appContext)
        val json = sharedPref.getString(KEY_ALL_WEATHER_DATA, "")
        // As with current weather, an empty string gives null, so callers must handle a missing
        // cache.
        return if (json != ""){
            Gson().fromJson(json, AllWeather::class.java)
        } else {
            null
        }
    }

    fun saveLocationName(appContext: Context, location: String){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putString(KEY_LOCATION_NAME, location)
        editor.apply()
    }

    fun getLocationName(appContext: Context): String {
        val sharedPref = getPreference(appContext)
        // Returns an empty string when no location name has been saved, never null.
        return sharedPref.getString(KEY_LOCATION_NAME, "") ?: ""
    }

    fun saveNavigationArrows(appContext: Context, enabled: Boolean){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_NAVIGATION_ARROWS, enabled)
        editor.apply()
    }

    fun areNavigationArrowsOn(appContext: Context): Boolean {
        val sharedPref = getPreference(appContext)
        // Navigation arrows count as on until they are explicitly saved as off.
        return sharedPref.getBoolean(KEY_NAVIGATION_ARROWS, true)
    }

    fun saveHourlyForecastDuration(appContext: Context, duration: Int){
        val sharedPref = getPreference(appContext)
        val editor = sharedPref.edit()
        editor.putInt(KEY_HOURLY_FORECAST_DURATION, duration)
        editor.apply()
    }

    fun getHourlyForecastDuration(appContext: Context): Int {
        val sharedPref = getPreference(appContext)
        // Falls back to HOURLY_FORECAST_24 when no duration has been chosen.
        return sharedPref.getInt(KEY_HOURLY_FORECAST_DURATION, HOURLY_FORECAST_24)
    }

}
