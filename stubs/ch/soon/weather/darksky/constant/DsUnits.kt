// Stand-in for the weather API client library (not served by any registry): Dark Sky's units
// parameter.
package ch.soon.weather.darksky.constant

object DsUnits {
    const val METRIC = "si"
    const val IMPERIAL = "us"
}
