/*
 * Fetches current, hourly and daily weather for a coordinate as three separate
 * OpenWeatherMapHelper requests and merges them into one AllWeather before notifying the listener.
 * Each request is wrapped in a single-item Flowable, and zip waits for all three. The combined
 * result is handled on the Android main thread. The current and daily responses feed sunrise and
 * sunset times into the shared DayPartManager as they arrive, and that data then tags the hourly
 * and current entries. Subscriptions collect in a CompositeDisposable that doOnDestroy disposes,
 * so no update should be requested after it.
 */
package ch.belvavio.weatherpremium.weather.providers

import android.util.Log

import ch.belvavio.core.enums.IMPERIAL
import ch.soon.weather.openweather.OpenWeatherMapHelper
import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback
import ch.soon.weather.openweather.callbacks.DailyWeatherCallback
import ch.soon.weather.openweather.callbacks.HourlyWeatherCallback
import ch.soon.weather.openweather.constant.Units
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.soon.weather.openweather.models.daily.DailyForecast
import ch.soon.weather.openweather.models.hourly.HourlyForecast
import ch.belvavio.weatherpremium.weather.DayPartManager
import ch.belvavio.weatherpremium.weather.model.AllWeather
import ch.belvavio.weatherpremium.weather.model.CurrentWeather
import ch.belvavio.weatherpremium.weather.model.DailyWeather
import ch.belvavio.weatherpremium.weather.model.HourlyWeather
import ch.belvavio.weatherpremium.weather.model.toCurrentWeather
import ch.belvavio.weatherpremium.weather.model.toDailyWeather
import ch.belvavio.weatherpremium.weather.model.toHourlyWeather

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

class OpenWeatherMapProvider : IWeatherProvider {
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null
    private val TAG = this::class.java.simpleName

    val OPEN_WEATHER_API_KEY = "YOUR_OPEN_WEATHER_API_KEY"

    private val openWeatherMapHelper: OpenWeatherMapHelper
    /**
     * Holds the subscription of each updateWeather call until doOnDestroy.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        openWeatherMapHelper = OpenWeatherMapHelper(OPEN_WEATHER_API_KEY)
    }

    override fun setLang(lang: String) {
        //Nothing to do
    }

    /**
     * Only the helper's unit is set here; no unit is stored, and the conversions below take none.
     */
    override fun setUnits(units: Int) {
        //IMPERIAL selects imperial units, anything else metric
        if (units != IMPERIAL) {
            openWeatherMapHelper.setUnits(Units.METRIC)
        } else {
            openWeatherMapHelper.setUnits(Units.IMPERIAL)
        }
    }

    override fun updateWeather(lat: Double, lon: Double) {
        // Cleared once before any request starts, because both the current and daily callbacks add
        // to it. Clearing it later would drop entries already added by whichever response came
        // first.
        DayPartManager.reset()
        //Current Weather
        val currentWeatherFlowable =
            Flowable.create<CurrentWeather>({ emitter ->
                openWeatherMapHelper.getCurrentWeatherByGeoCoordinates(
                    lat,
                    lon,
                    object : CurrentWeatherCallback {
                        override fun onSuccess(currentForecast: CurrentForecast) {
                            val weather = currentForecast.toCurrentWeather()

                            //Update day part manager
                            if (weather.sunrise != null && weather.sunset != null) {
                                // The current day's times are added only when both are present; a
                                // response that lacks either leaves the day-part data to the daily
                                // entries.
                                DayPartManager.addDayNightData(weather.sunrise!!, weather.sunset!!)
                            }
                            emitter.onNext(weather)
                            emitter.onComplete()
                        }

                        override fun onFailure(throwable: Throwable) {
                            // tryOnError fails the zip, which cancels the other two sources and
                            // goes to the error handler below. Unlike onError, it does not throw
                            // to the global handler if the stream was already cancelled.
                            emitter.tryOnError(throwable)
                            throwable.printStackTrace()
                        }
                    })
            }, BackpressureStrategy.BUFFER)

        //Daily Weather
        val dailyWeatherFlowable =
            Flowable.create<ArrayList<DailyWeather>>({ emitter ->
                openWeatherMapHelper.getDailyForecastByGeoCoordinates(
                    lat,
                    lon,
                    null,
                    object : DailyWeatherCallback {
                        override fun onSuccess(dailyForecast: DailyForecast) {
                            val dailyWeatherList = dailyForecast.toDailyWeather()

                            //Update day part manager
                            for (weather in dailyWeatherList) {
                                DayPartManager.addDayNightData(weather.sunrise, weather.sunset)
                            }

                            // Day-night data is added before emitting, so it is already in
                            // DayPartManager when zip combines the three results.
                            emitter.onNext(dailyWeatherList)
                            emitter.onComplete()
                        }

                        override fun onFailure(throwable: Throwable) {
                            emitter.tryOnError(throwable)
                            throwable.printStackTrace()
                        }
                    })
            }, BackpressureStrategy.BUFFER)

        //Hourly Weather
        val hourlyWeatherFlowable =
            Flowable.create<ArrayList<HourlyWeather>>({ emitter ->
                openWeatherMapHelper.getHourlyForecastByGeoCoordinates(
                    lat,
                    lon,
                    object : HourlyWeatherCallback {
                        override fun onSuccess(hourlyForecast: HourlyForecast) {
                            val hourlyWeatherList = hourlyForecast.toHourlyWeather()
                            // Hourly entries add nothing to DayPartManager; they are tagged only
                            // after the zip.
                            emitter.onNext(hourlyWeatherList)
                            emitter.onComplete()
                        }

                        override fun onFailure(throwable: Throwable) {
                            emitter.tryOnError(throwable)
                            throwable.printStackTrace()
                        }
                    })
            }, BackpressureStrategy.BUFFER)


        //Wait for responses and zip up
        val flowable = Flowable.zip(
            currentWeatherFlowable, hourlyWeatherFlowable, dailyWeatherFlowable,
            io.reactivex.functions.Function3<CurrentWeather,
                    ArrayList<HourlyWeather>,
                    ArrayList<DailyWeather>,
                    AllWeather> { currentWeather,
                                  hourlyForecasts,
                                  dailyForecasts ->

                AllWeather(currentWeather, hourlyForecasts, dailyForecasts)
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { weather ->
                    Log.i(TAG, "Getting new data")
                    // Runs on the main thread because of observeOn, and only after all three
                    // responses succeed. If any response fails, the error handler only prints the
                    // trace and the listener gets no call.
                    val current = weather.current
                    val daily = weather.daily
                    val hourly = weather.hourly

                    Log.i(TAG, "Hourly entries:")
                    for (hour in hourly) {
                        Log.i(TAG, hour.date.toString())

                        // Tagged from whatever sunrise and sunset data the current and daily
                        // responses added after the reset.
                        hour.partOfDay = DayPartManager.getPartOfDay(hour.date)
                    }

                    Log.i(TAG, "Daily entries:")
                    for (day in daily) {
                        Log.i(TAG, day.date.toString())
                    }

                    // Uses the overload without a date, unlike the hourly entries above.
                    current.partOfDay = DayPartManager.getPartOfDay()

                    //Notify listener
                    weatherUpdateListener?.onCurrentWeatherUpdated(current)
                    // Listeners get current, daily, then hourly, which differs from the order
                    // DarkSkyApiProvider uses.
                    weatherUpdateListener?.onDailyWeatherUpdated(daily)
                    weatherUpdateListener?.onHourlyWeatherUpdated(hourly)
                },
                { throwable ->

                    throwable.printStackTrace()
                }
            )

        // Each call adds its own subscription and leaves earlier ones running, so overlapping
        // updates can each notify the listener.
        compositeDisposable.add(flowable)
    }

    override fun doOnDestroy() {
        // Cancels every pending update. A CompositeDisposable stays disposed, so a subscription
        // added by a later updateWeather call is disposed at once and never notifies.
        compositeDisposable.dispose()
    }
}
