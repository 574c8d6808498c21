/*
 * Shows the watch face settings as a scrolling list and acts on each tapped row. A change either
 * toggles a preference here or comes back OK from a child activity. It then goes the same way each
 * time: updateConfigDataItem packs the request code into a DataMap for DataSender, and
 * setConfigOptions rebuilds the whole list from PreferenceHelper so the subtitles show the stored
 * values. BillingManager reports purchases to onPurchasesUpdated, which can save the premium flag
 * and rebuild the list without the buy and promotion rows. A url extra in the starting intent
 * opens a store page before the list is first built.
 */
package ch.belvavio.weatherpremium.config

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.DataSender
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.enums.CONFIG_ID_BUY
import ch.belvavio.core.enums.CONFIG_ID_DATE_FORMAT
import ch.belvavio.core.enums.CONFIG_ID_MORE_DIAL
import ch.belvavio.core.enums.CONFIG_ID_NAVIGATION_ARROWS
import ch.belvavio.core.enums.CONFIG_ID_SCREEN_TIME
import ch.belvavio.core.enums.CONFIG_ID_TIME_FORMAT
import ch.belvavio.core.enums.CONFIG_ID_WEATHER
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.firebase.FirebaseEventLogger
import ch.belvavio.weatherpremium.promo.PromotionInputActivity
import ch.belvavio.weatherpremium.promo.isDateBetweenPromotion
import ch.belvavio.weatherpremium.utility.PreferenceHelper

import com.android.billingclient.api.Purchase
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics

class ConfigActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config>,
    BillingManager.BillingUpdatesListener {
    private val TAG = javaClass.simpleName

    private val configAdapter = ConfigAdapter()
    /**
     * Created in onCreate, so onBuyClick and onPurchasesUpdated may only run after that.
     */
    private lateinit var iabManager: BillingManager
    /**
     * Holds the last list built by setConfigOptions and is replaced as a whole on every rebuild;
     * its size decides where an auto-buy scroll lands.
     */
    private lateinit var settingList: ArrayList<Config>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)

        // Read before setConfigOptions runs below, so the first build of the list already sees the
        // request.
        autoBuyRequest = intent?.getBooleanExtra("auto_buy", false) ?: false

        checkForNewNotification()

        // This activity is passed as the listener, so purchase results come back to
        // onSetupFinished and onPurchasesUpdated.
        iabManager = BillingManager(applicationContext, this)
        configAdapter.itemClickListener = this

        findViewById<WearableRecyclerView>(R.id.recyclerView).run {
            layoutManager = WearableLinearLayoutManager(context)
            adapter = configAdapter
            // A quarter turn of circular scrolling moves the list by one screen height.
            setScrollDegreesPerScreen(90f)
        }

        setConfigOptions()
    }

    /**
     * Does nothing when the starting intent has no url extra. Otherwise the value is shown in a
     * toast and used as the id of a store details page.
     */
    private fun checkForNewNotification() {
        intent.getStringExtra(KEY_URL)?.also { url ->
            // Open store intent
            Toast.makeText(this, url, Toast.LENGTH_LONG).show()
            // The market scheme is tried first; only when no activity handles it is the same id
            // opened as a web page.
            try {
                // try with market://details?id={url}
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$url")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // else with https://play.google.com/store/apps/details?id={url}
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$url")
                    )
                )
            }
        }
    }

    /**
     * One-shot flag set from the auto_buy extra. setConfigOptions clears it after one scroll, so
     * later rebuilds keep the user's scroll position.
     */
    var autoBuyRequest = false

    /**
     * Header rows never reach here because the adapter only forwards item rows, and an id with no
     * branch does nothing.
     */
    override fun onItemClick(position: Int, item: Config) {
        when (item.id) {
            CONFIG_ID_SCREEN_TIME -> startConfirmDialog()
            CONFIG_ID_TIME_FORMAT -> toggleTimeFormat()
            CONFIG_ID_DATE_FORMAT -> toggleDateFormat()
            CONFIG_ID_WEATHER -> startOptionChooserIntent(REQ_WEATHER)
            CONFIG_ID_NAVIGATION_ARROWS -> toggleNavigationArrows()
            CONFIG_ID_MORE_DIAL -> openMoreDials()
            CONFIG_ID_BUY -> onBuyClick()
            // This literal must match the id given to the promotion row in setConfigOptions, or
            // tapping that row does nothing.
            3000 -> takeToPromotionScreen()
        }
    }

    private fun takeToPromotionScreen() {
        // An OK result from this screen comes back to onActivityResult and is sent on as id 1500.
        startActivityForResult(Intent(this, PromotionInputActivity::class.java), PROMOTION_REQ)
    }

    private fun onBuyClick() {
        iabManager.initiatePremiumPurchase(this)
    }

    override fun onSetupFinished() {
        Log.d(TAG, "billing client: setup finished")
    }

    /**
     * The passed list is not read. Premium is decided by asking iabManager. The list is rebuilt
     * even when nothing was bought, so the rows always match the stored premium flag.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {
        if (iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePremiumStatus(this, true)
            updateConfigDataItem(REQ_BUY)
        }
        setConfigOptions()
    }

    private fun toggleTimeFormat() {
        // Any stored value other than 24 switches to 24. For example, 24 becomes 12, and 12
        // becomes 24.
        val format = if (PreferenceHelper.getTimeFormat(this) == 24) 12 else 24
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
            .logTimeFormat(format.toString())
        PreferenceHelper.saveTimeFormat(this, format)
        updateConfigDataItem(REQ_TIME_FORMAT)
        setConfigOptions()
    }

    private fun toggleDateFormat() {
        // Any stored value other than dd.MM.yy switches to dd.MM.yy. The logged value is
        // lowercased, so MM.dd.yy is logged as mm.dd.yy.
        val format =
            if (PreferenceHelper.getDateFormat(this) == "dd.MM.yy") "MM.dd.yy" else "dd.MM.yy"
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
            .logDateFormat(format.lowercase())
        PreferenceHelper.saveDateFormat(this, format)
        updateConfigDataItem(REQ_DATE_FORMAT)
        setConfigOptions()
    }

    private fun toggleNavigationArrows() {
        // Stores the opposite of the current setting, so two taps return it to where it started.
        PreferenceHelper.saveNavigationArrows(
            this,
            !PreferenceHelper.areNavigationArrowsOn(this)
        )
        updateConfigDataItem(REQ_NAVIGATION_ARROWS)
        setConfigOptions()
    }

    private fun openMoreDials() {
        // Opens the store page of this app's own package. If no activity can show it, only a toast
        // appears.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to load, Please try again later!", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Rebuilds every row from stored preferences. The list always holds a header, six item rows
     * and a trailing header. When not premium it also holds a buy row and, inside the promotion
     * period, a promotion row, so its size is 8, 9 or 10.
     */
    private fun setConfigOptions() {
        val isPremium = PreferenceHelper.getPremiumStatus(this)

        val screenTime = getString(
            R.string.formatted_second, PreferenceHelper.getScreenTime(
                applicationContext
            )
        )
        val timeFormat =
            "${PreferenceHelper.getTimeFormat(applicationContext)} ${getString(R.string.hour)}"
        // Only the stored value MM.dd.yy shows as mm.dd.yy; every other stored value shows as
        // dd.mm.yy.
        val dateFormat =
            if (PreferenceHelper.getDateFormat(applicationContext) == "MM.dd.yy") "mm.dd.yy" else "dd.mm.yy"
        val navArrow =
            if (PreferenceHelper.areNavigationArrowsOn(applicationContext)) getString(R.string.enabled) else getString(
                R.string.disabled
            )
        val config = ArrayList<Config>()

        // header row
        config.add(
            Config(
                title = getString(R.string.setting_title),
                type = TYPE_HEADER,
            )
        )
        config.add(
            Config(
                title = getString(R.string.setting_screen_time),
                subtitle = screenTime,
                imageId = R.drawable.ic_brightness,
                id = CONFIG_ID_SCREEN_TIME,
            )
        )
        config.add(
            Config(
                title = getString(R.string.setting_time_format),
                subtitle = timeFormat,
                imageId = R.drawable.ic_access_time,
                id = CONFIG_ID_TIME_FORMAT,
            )
        )
        config.add(
            Config(
                title = getString(R.string.setting_date_format),
                subtitle = dateFormat,
                imageId = R.drawable.ic_access_time,
                id = CONFIG_ID_DATE_FORMAT,
            )
        )
        config.add(
            Config(
                title = getString(R.string.setting_weather),
                imageId = R.drawable.ic_weather,
                id = CONFIG_ID_WEATHER,
            )
        )
        config.add(
            Config(
                title = getString(R.string.setting_navigator),
                subtitle = navArrow,
                imageId = R.drawable.icon_arrow,
                id = CONFIG_ID_NAVIGATION_ARROWS,
            )
        )
        config.add(
            Config(
                title = getString(R.string.setting_more),
                imageId = R.drawable.ic_more,
                id = CONFIG_ID_MORE_DIAL,
            )
        )
        // Once premium is saved, the next rebuild drops both this row and the promotion row.
        if (!isPremium) {
            config.add(
                Config(
                    title = getString(R.string.setting_buy_premium),
                    imageId = R.drawable.ic_buy,
                    id = CONFIG_ID_BUY,
                )
            )
        }
        if (isDateBetweenPromotion() && !isPremium) {
            config.add(
                Config(
                    title = getString(R.string.setting_promotion),
                    imageId = R.drawable.gift_icon,
                    id = 3000,
                )
            )
        }
        // empty trailing header row
        config.add(
            Config(
                title = "",
                type = TYPE_HEADER,
            )
        )

        settingList = config
        configAdapter.setConfigOptions(settingList)
        // The scroll goes to the last index, the empty trailing header, which brings the buy row
        // near the bottom of the screen. For example, a list of 9 rows scrolls to position 8.
        if (autoBuyRequest) {
            findViewById<WearableRecyclerView>(R.id.recyclerView)
                .scrollToPosition(settingList.size - 1)
            autoBuyRequest = false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results change nothing and send nothing.
        if (resultCode == Activity.RESULT_OK) {
            // confirmed screen time dialog opens the option chooser
            if (requestCode == REQ_CONFIRM) {
                // A confirmed screen time dialog opens the option chooser with REQ_SCREEN_TIME. Its
                // own result comes back here and is sent as REQ_SCREEN_TIME.
                startOptionChooserIntent(REQ_SCREEN_TIME)
            }
            // Every OK result is sent with its own request code, and that includes REQ_CONFIRM and
            // PROMOTION_REQ. The list is then rebuilt so any value chosen in a child activity
            // shows up.
            updateConfigDataItem(requestCode)
            setConfigOptions()
        }
    }

    private fun startConfirmDialog() {
        Intent(this, ConfirmDialog::class.java).also {
            it.putExtra(ConfirmDialog.EXTRA_TITLE, getString(R.string.confirm_title))
            it.putExtra(ConfirmDialog.EXTRA_MESSAGE, getString(R.string.confirm_message))
            startActivityForResult(it, REQ_CONFIRM)
        }
    }

    /**
     * The same code is both the extra that tells the chooser which setting to offer and the
     * request code its result returns with.
     */
    private fun startOptionChooserIntent(reqCode: Int) {
        Intent(this, ConfigOptionChooserActivity::class.java).also {
            it.putExtra(ConfigOptionChooserActivity.EXTRA_REQ, reqCode)
            startActivityForResult(it, reqCode)
        }
    }

    /**
     * The receiver gets only the request code of the changed setting plus the stored EnsureFlag,
     * not the new value itself.
     */
    private fun updateConfigDataItem(requestCode: Int) {
        val dataMap = DataMap()
        dataMap.putInt("id", requestCode)
        dataMap.putString(
            "EnsureFlag",
            PreferenceHelper.getEnsureFlag(this)
        )
        DataSender("/info_config", dataMap, applicationContext).start()
    }

    companion object {
        const val KEY_URL = "url"
        /**
         * Must differ from the other request codes, since onActivityResult tells results apart
         * only by this number.
         */
        private const val PROMOTION_REQ = 1500
    }
}
