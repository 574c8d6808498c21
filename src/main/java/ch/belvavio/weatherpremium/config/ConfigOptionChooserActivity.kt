/*
 * Shows one list of settings rows, and which list depends on the request code in the launching
 * intent: weather settings, screen times or weather providers. onCreate reads that code once into
 * reqCode and fills the adapter from the matching ConfigUtil builder. onItemClick switches on the
 * same reqCode to decide what a tap does. Screen-time and provider picks save the chosen value,
 * return RESULT_OK and close the screen. Weather-settings taps keep the screen open: they toggle
 * the unit in place, open the location screen, or start a second instance of this activity as a
 * provider chooser, whose result rebuilds the list.
 */
package ch.belvavio.weatherpremium.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.DataSender
import ch.belvavio.core.enums.CONFIG_ID_WEATHER_LOCATION
import ch.belvavio.core.enums.CONFIG_ID_WEATHER_PROVIDER
import ch.belvavio.core.enums.CONFIG_ID_WEATHER_UNIT
import ch.belvavio.core.enums.IMPERIAL
import ch.belvavio.core.enums.METRIC
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.firebase.FirebaseEventLogger
import ch.belvavio.weatherpremium.utility.DataUpdateManager
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import ch.belvavio.weatherpremium.weather.WeatherController

import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics

class ConfigOptionChooserActivity : AppCompatActivity(),
    ConfigAdapter.ItemClickListener<Config> {

    private val configAdapter = ConfigAdapter()
    /**
     * Set once in onCreate from EXTRA_REQ and read again on every tap, so one instance always
     * shows and handles a single kind of list.
     */
    private var reqCode: Int = 0
    private lateinit var mDataUpdateManager: DataUpdateManager
    private var isCustomPlaceOn: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_options)

        findViewById<WearableRecyclerView>(R.id.settingView).apply {
            layoutManager = WearableLinearLayoutManager(this@ConfigOptionChooserActivity)
            adapter = configAdapter
        }

        mDataUpdateManager = DataUpdateManager.getInstance(applicationContext)
        // A missing extra gives 0, which matches no REQ_ constant, so the list stays empty.
        reqCode = intent.getIntExtra(EXTRA_REQ, 0)

        val options = when (reqCode) {
            REQ_WEATHER -> getWeatherSettings()
            REQ_SCREEN_TIME -> getScreenTimes()
            REQ_WEATHER_PROVIDER -> getWeatherProviders()
            else -> arrayListOf()
        }

        configAdapter.setConfigOptions(options)
        configAdapter.itemClickListener = this
    }

    override fun onResume() {
        super.onResume()

        isCustomPlaceOn = PreferenceHelper.isCustomPlaceOn(this)
    }



    /**
     * position is not used; the row's id or value alone decides the action.
     */
    override fun onItemClick(position: Int, item: Config) {
        val returnIntent = Intent()
        when (reqCode) {
            REQ_WEATHER -> {
                // Item ids as set in getWeatherSettings(): unit, location, provider
                when (item.id) {
                    CONFIG_ID_WEATHER_UNIT -> toggleWeatherUnit()
                    CONFIG_ID_WEATHER_LOCATION -> startActivity(Intent(this, WeatherConfigActivity::class.java))
                    CONFIG_ID_WEATHER_PROVIDER -> startOptionChooserIntent(REQ_WEATHER_PROVIDER)
                }

                // Returning early skips setResult and finish, so the weather settings screen stays
                // up after each tap.
                return
            }
            REQ_SCREEN_TIME -> {
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
                    .logScreenTime(item.value.toString())
                // item.value is the seconds number from getScreenTimes, so tapping the 10-second
                // row logs "10" and saves 10.
                PreferenceHelper.saveScreenTime(this, item.value)
            }
            REQ_WEATHER_PROVIDER -> {
                // The controller gets the new provider number before the preference is saved and
                // before a data update is requested.
                WeatherController.getInstance(applicationContext).setProvider(item.value)
                PreferenceHelper.saveWeatherProviderApi(applicationContext, item.value)
                mDataUpdateManager.requestDataUpdate(6)
            }
        }

        // When this instance was started by startOptionChooserIntent, this result reaches the
        // parent's onActivityResult under the same request code.
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Any stored unit other than METRIC becomes METRIC, so an unset or unknown value flips to
     * metric and not to imperial.
     */
    private fun toggleWeatherUnit() {
        val unit =
            if (PreferenceHelper.getWeatherUnit(this) == METRIC) IMPERIAL else METRIC
        PreferenceHelper.saveWeatherUnit(this, unit)
        // The list is rebuilt so the unit row's text and icon show the unit just saved.
        val options = applicationContext.getWeatherSettings()

        configAdapter.setConfigOptions(options)
        initWeatherSetting()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_WEATHER_UNIT -> initWeatherSetting()
                // The child chooser was started with REQ_WEATHER_PROVIDER as its request code.
                // Rebuilding here makes the provider row show the new provider.
                REQ_WEATHER_PROVIDER -> configAdapter.setConfigOptions(getWeatherSettings())
            }
        }
    }

    /**
     * The request code is used both as EXTRA_REQ, which tells the child which list to build, and
     * as the result code, which tells this activity which child answered. data defaults to -1.
     */
    private fun startOptionChooserIntent(reqCode: Int, data: Int = -1) {
        startActivityForResult(Intent(this, ConfigOptionChooserActivity::class.java).apply {
            putExtra(EXTRA_REQ, reqCode)
            putExtra(EXTRA_DATA, data)
        }, reqCode)
    }


    private fun initWeatherSetting() {
        configAdapter.setConfigOptions(getWeatherSettings())
        updateConfigDataItem(REQ_WEATHER_UNIT)
    }

    /**
     * Sends a DataMap with the request code as "id" and the saved flag on the "/info_config" path,
     * through a DataSender started here.
     */
    private fun updateConfigDataItem(reqCode: Int) {
        val map = DataMap().apply {
            putInt("id", reqCode)
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this@ConfigOptionChooserActivity))
        }
        DataSender("/info_config", map, applicationContext).start()
    }

    companion object {
        /**
         * Intent extra keys read by onCreate; EXTRA_DATA is written by startOptionChooserIntent.
         */
        const val EXTRA_DATA = "data"
        const val EXTRA_REQ = "request"
    }
}
