// Stand-in for the OpenWeatherMap and Dark Sky services, which can't be reached here: a small HTTP
// server on 127.0.0.1 (an ephemeral port) that answers the weather client's four requests in the
// services' JSON shapes, with values computed from the request (latitude, longitude, units) and
// the clock. The condition follows the whole degrees of longitude; an hourly or daily entry steps
// one condition further per entry.
package weatherserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

class WeatherServer private constructor(private val server: HttpServer) : AutoCloseable {

    override fun close() = server.stop(0)

    companion object {
        private val OPEN_WEATHER_IDS = intArrayOf(800, 801, 802, 804, 500, 211, 601, 741)
        private val DARK_SKY_ICONS = arrayOf("clear-day", "partly-cloudy-day", "cloudy", "cloudy", "rain", "thunderstorm", "snow", "fog")
        private val CLOUD_COVER = doubleArrayOf(0.0, 0.3, 0.6, 0.9, 0.8, 0.9, 0.9, 0.7)
        private val PRECIPITATION = doubleArrayOf(0.0, 0.0, 0.0, 0.0, 1.0, 6.0, 0.5, 0.0)

        /**
         * Starts the server and points the weather client at it through its system properties.
         */
        fun start(): WeatherServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            server.createContext("/") { exchange -> exchange.use { respond(it) } }
            server.start()
            val base = "http://127.0.0.1:${server.address.port}"
            System.setProperty("openweather.url", "$base/data/2.5")
            System.setProperty("darksky.url", "$base/forecast")
            return WeatherServer(server)
        }

        // Neither the key in a Dark Sky path nor the appid of an OpenWeatherMap query is checked,
        // while the real services refuse a missing or wrong key (OpenWeatherMap with 401).
        private fun respond(exchange: HttpExchange) {
            val path = exchange.requestURI.path
            val query = exchange.requestURI.query.orEmpty().split("&")
                .map { it.split("=", limit = 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
            val body = if (path.startsWith("/forecast/")) {
                // Dark Sky: /forecast/{key}/{latitude},{longitude}
                val coordinates = path.substringAfterLast('/').split(',')
                place(coordinates.getOrNull(0), coordinates.getOrNull(1), query["units"] == "us")?.let { darkSky(it) }
            } else {
                place(query["lat"], query["lon"], query["units"] == "imperial")?.let {
                    when {
                        path.endsWith("/weather") -> it.openWeatherCurrent()
                        // The stub always gives 48 hours from the current hour and reads no cnt,
                        // whereas OpenWeatherMap's hourly forecast gives up to 96 entries (four
                        // days) and takes cnt.
                        path.endsWith("/forecast/hourly") -> mapOf("list" to List(48) { hour -> it.openWeatherHour(hour) })
                        path.endsWith("/forecast/daily") -> mapOf("list" to List(query["cnt"]?.toIntOrNull() ?: 8) { day -> it.openWeatherDay(day) })
                        else -> null
                    }
                }
            }
            val bytes = (if (body == null) """{"cod":400,"message":"wrong request"}""" else Gson().toJson(body)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body == null) 400 else 200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }

        private fun place(lat: String?, lon: String?, fahrenheit: Boolean): Place? {
            val latitude = lat?.toDoubleOrNull() ?: return null
            val longitude = lon?.toDoubleOrNull() ?: return null
            if (abs(latitude) > 90 || abs(longitude) > 180) return null
            return Place(latitude, longitude, fahrenheit)
        }

        private fun darkSky(place: Place) = mapOf(
            "currently" to place.darkSkyEntry(nowSeconds(), 0) + ("temperature" to place.temperature(nowSeconds())),
            "hourly" to mapOf("data" to List(48) { hour ->
                val time = thisHour() + hour * 3600L
                place.darkSkyEntry(time, hour) + ("temperature" to place.temperature(time))
            }),
            "daily" to mapOf("data" to List(8) { day ->
                place.darkSkyEntry(dayStart(day), day) + mapOf(
                    "temperatureHigh" to place.temperature(dayStart(day) + 14 * 3600L),
                    "sunriseTime" to sunrise(day),
                    "sunsetTime" to sunset(day)
                )
            })
        )

        private fun nowSeconds() = System.currentTimeMillis() / 1000

        private fun thisHour() = nowSeconds() / 3600 * 3600

        private fun dayStart(day: Int) =
            LocalDate.now().plusDays(day.toLong()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

        private fun sunrise(day: Int) = dayStart(day) + 6 * 3600L

        private fun sunset(day: Int) = dayStart(day) + 18 * 3600L
    }

    private class Place(val lat: Double, val lon: Double, val fahrenheit: Boolean) {

        fun condition(step: Int) = (abs(lon).toInt() + step) % OPEN_WEATHER_IDS.size

        /**
         * Warmer towards the equator and in the afternoon of the place's solar time, with a week's
         * swing from day to day.
         */
        fun temperature(time: Long): Double {
            val solarHour = (time / 3600.0 + lon / 15) % 24
            val celsius = 25 - abs(lat) / 3 + 5 * sin(2 * PI * (solarHour - 9) / 24) + 3 * sin(2 * PI * time / (7 * 86400))
            return ((if (fahrenheit) celsius * 9 / 5 + 32 else celsius) * 10).roundToInt() / 10.0
        }

        fun openWeatherCurrent() = mapOf(
            "weather" to listOf(mapOf("id" to OPEN_WEATHER_IDS[condition(0)])),
            "main" to mapOf("temp" to temperature(nowSeconds())),
            "sys" to mapOf("sunrise" to sunrise(0), "sunset" to sunset(0)),
            "name" to "%.2f, %.2f".format(lat, lon)
        )

        fun openWeatherHour(hour: Int): Map<String, Any> {
            val time = thisHour() + hour * 3600L
            return mapOf(
                "dt" to time,
                "main" to mapOf("temp" to temperature(time)),
                "weather" to listOf(mapOf("id" to OPEN_WEATHER_IDS[condition(hour)]))
            )
        }

        fun openWeatherDay(day: Int) = mapOf(
            "dt" to dayStart(day) + 12 * 3600L,
            "temp" to mapOf("day" to temperature(dayStart(day) + 14 * 3600L)),
            "sunrise" to sunrise(day),
            "sunset" to sunset(day),
            "weather" to listOf(mapOf("id" to OPEN_WEATHER_IDS[condition(day)]))
        )

        fun darkSkyEntry(time: Long, step: Int): Map<String, Any> {
            val condition = condition(step)
            return mapOf(
                "time" to time,
                "icon" to DARK_SKY_ICONS[condition],
                "cloudCover" to CLOUD_COVER[condition],
                "precipIntensity" to if (fahrenheit) PRECIPITATION[condition] / 25.4 else PRECIPITATION[condition]
            )
        }
    }
}
