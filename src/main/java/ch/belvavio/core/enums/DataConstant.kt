package ch.belvavio.core.enums

/*config_id*/
//configId for screenTime
const val CONFIG_ID_SCREEN_TIME = 951

//config id for the date format
const val CONFIG_ID_DATE_FORMAT = 953

//config id for the time format
const val CONFIG_ID_TIME_FORMAT = 952

//config id for navigation arrows
const val CONFIG_ID_NAVIGATION_ARROWS = 965

//config id for enabling more dial
const val CONFIG_ID_MORE_DIAL = 957

/*screen setup*/
const val SCREEN_MAIN = 20
const val SCREEN_HOURLY = 21
const val SCREEN_DAILY = 22
const val SCREEN_RADIAL = 23
/*ambient mode configuration*/
const val AMBIENT_FULL = 11

const val AMBIENT_MINIMAL = 10

/*temperature measuring unit*/
const val METRIC = 71
const val IMPERIAL = 70

const val CONFIG_ID_WEATHER_UNIT = 961
const val CONFIG_ID_WEATHER_LOCATION = 963

const val CONFIG_ID_WEATHER_PROVIDER = 964

const val HOURLY_FORECAST_12 = 30
const val HOURLY_FORECAST_24 = 31

/*weather and temperature*/

const val CONFIG_ID_WEATHER = 960

//configId app update
const val CONFIG_ID_BUY = 958



const val DAY_PART_MORNING = 40

const val DAY_PART_DAY = 41

const val DAY_PART_EVENING = 42

const val DAY_PART_NIGHT = 43
