/*
 * Mutable holder for one place suggestion, with its id, address text and optional coordinates, all
 * defaulting to empty or null.
 */
package ch.belvavio.weatherpremium.location

data class PlacePrediction(
        var placeId: String = "",
        var address: String? = null,
        var primaryAddress: String = "",
        var secondaryAddress: String = "",
        var lat: Double? = null,
        var lon: Double? = null
)
