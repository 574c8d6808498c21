/*
 * Holds one weather provider chosen from saved preferences and relays its results to observers.
 * Construction reads the saved unit and provider id and builds the provider; setUnit saves a unit
 * and rebuilds, while setProvider swaps the provider directly. updateAll asks the provider for
 * data, and the listener callbacks store each result in preferences before posting it to the
 * matching LiveData.
 */
package ch.belvavio.weatherpremium.weather

import android.content.Context
import androidx.lifecycle.MutableLiveData
import ch.belvavio.core.SingletonHolder
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.model.AllWeather
import ch.belvavio.weatherpremium.weather.model.CurrentWeather
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather
import ch.belvavio.weatherpremium.weather.providers.DarkSkyApiProvider
import ch.belvavio.weatherpremium.weather.providers.IWeatherProvider
import ch.belvavio.weatherpremium.weather.providers.OpenWeatherMapProvider
import ch.belvavio.weatherpremium.weather.providers.TestWeatherProvider

class WeatherController private constructor(private val context: Context) : IWeatherProvider.OnWeatherUpdateListener {

    /**
     * The constructor is private, so instances come only through the companion SingletonHolder.
     */
    companion object: SingletonHolder<WeatherController, Context>(::WeatherController)

    private lateinit var weatherProvider: IWeatherProvider
    private val TAG = this::class.java.simpleName

    private var selectedProvider: Int = 0
    private var selectedUnit: Int = 0

    var currentWeatherLiveData: MutableLiveData<CurrentWeather> = MutableLiveData()
    var dailyWeatherLiveData: MutableLiveData<ArrayList<DailyWeather>> = MutableLiveData()
    var hourlyWeatherLiveData: MutableLiveData<ArrayList<HourlyWeather>> = MutableLiveData()
    var allWeatherLiveData: MutableLiveData<AllWeather> = MutableLiveData()

    init {
        initProvider()
    }

    /**
     * The unit must be read before setProvider, which applies selectedUnit to the new provider.
     */
    private fun initProvider() {
        selectedUnit = PreferenceHelper.getWeatherUnit(context)
        selectedProvider = PreferenceHelper.getWeatherProviderApi(context)
        setProvider(selectedProvider)
    }

    fun setProvider(selectedProvider: Int) {
        // 2 = Dark Sky, 3 = test provider, anything else = OpenWeatherMap
        weatherProvider = when(selectedProvider) {
            2 -> DarkSkyApiProvider()
            3 -> TestWeatherProvider()
            else -> OpenWeatherMapProvider()
        }
        // Each freshly built provider gets the current unit and this controller as its listener,
        // so its updates reach the callbacks below.
        weatherProvider.setUnits(selectedUnit)
        weatherProvider.weatherUpdateListener = this
    }

    fun setUnit(unit: Int) {
        PreferenceHelper.saveWeatherUnit(context, unit)
        // Rebuilding re-reads the provider id too, so a provider chosen through setProvider, which
        // saves nothing, is replaced by the saved one.
        initProvider()
    }

    /**
     * Returns nothing; data comes back through the on...Updated callbacks below.
     */
    fun updateAll(lat: Double, lon: Double) {
        weatherProvider.updateWeather(lat, lon)
    }

    override fun onCurrentWeatherUpdated(currentWeather: CurrentWeather) {
        PreferenceHelper.saveCurrentWeather(context, currentWeather)
        // postValue lets these callbacks run off the main thread; observers still receive the
        // value on the main thread.
        currentWeatherLiveData.postValue(currentWeather)
    }

    override fun onDailyWeatherUpdated(dailyWeathers: ArrayList<DailyWeather>) {
        PreferenceHelper.saveDailyWeather(context, dailyWeathers)
        dailyWeatherLiveData.postValue(dailyWeathers)
    }

    override fun onHourlyWeatherUpdated(hourlyWeathers: ArrayList<HourlyWeather>) {
        PreferenceHelper.saveHourlyWeather(context, hourlyWeathers)
        hourlyWeatherLiveData.postValue(hourlyWeathers)
    }

}
