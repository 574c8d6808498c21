// Stand-in for Google Fit's client (play-services-fitness), which no registry serves in a form the
// project can use: the data types the project asks to read, each with its read scope.
package com.google.android.gms.fitness.data

class DataType private constructor(val name: String, val readScope: String) {
    companion object {
        private const val ACTIVITY = "https://www.googleapis.com/auth/fitness.activity.read"
        private const val LOCATION = "https://www.googleapis.com/auth/fitness.location.read"

        val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", ACTIVITY)
        val AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA
        val TYPE_CALORIES_EXPENDED = DataType("com.google.calories.expended", ACTIVITY)
        val AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED
        val TYPE_DISTANCE_DELTA = DataType("com.google.distance.delta", LOCATION)
        val AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA
    }
}
