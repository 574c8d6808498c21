/*
 * Holds mutable shared scale and centre values, starting unscaled at zero.
 */
package ch.belvavio.weatherpremium.utility

object Scale {

    var scaleFactor = 1.0F
    var scx = 1.0F
    var scy = 1.0F
    var centerX = 0.0F
    var centerY = 0.0F

}
