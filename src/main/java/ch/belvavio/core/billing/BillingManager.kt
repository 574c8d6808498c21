/*
 * Wraps a Play Billing client for in-app purchases. Construction connects at once, and an OK setup
 * notifies the listener, queries in-app purchases and passes them to onPurchasesUpdated, where
 * later purchase results also arrive because the manager is the client's listener. That method
 * rebuilds the purchased-SKU list that hasPremiumPurchased reads, then forwards the purchases.
 * Purchase requests go through executeRequest, which runs them now if the client is ready or
 * reconnects first.
 */
package ch.belvavio.core.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class BillingManager(
    private val appContext: Context,
    private val billingUpdatesListener: BillingUpdatesListener
) :
    PurchasesUpdatedListener {

    private val TAG = javaClass.simpleName

    /**
     * Property initializers run in declaration order before init, so the client and runnable
     * already exist when init connects.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build()

    /**
     * Holds only SKUs in PURCHASED state, rebuilt on every update, so pending purchases never
     * count.
     */
    private val purchasedList = ArrayList<String>()

    private val purchasedQueryRunnable = Runnable {
        // Called before the query, so the listener hears setup finished even if the query result
        // is not OK.
        billingUpdatesListener.onSetupFinished()
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingClient.BillingResponseCode.OK)
            onPurchasesUpdated(result.billingResult, result.purchasesList)
    }

    init {
        startServiceConnection(purchasedQueryRunnable)
    }

    /**
     * executeOnSuccess runs only on an OK code; a null result yields a null code, matches no
     * branch and runs nothing.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                val responseCode = billingResult?.responseCode
                var message = ""
                when (responseCode) {
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                        message = "FEATURE_NOT_SUPPORTED"
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                        message = "SERVICE_UNAVAILABLE"
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                        message = "BILLING_UNAVAILABLE"
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR ->
                        Log.e(TAG, "onBillingSetupFinished: DEVELOPER_ERROR")
                }

                // A toast appears only for the three codes that set a message; DEVELOPER_ERROR is
                // just logged.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
                }

                if (responseCode == BillingClient.BillingResponseCode.OK)
                    executeOnSuccess?.run()
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        // Cleared first, so a failed or null result leaves the list empty and premium reads false
        // until the next OK update.
        purchasedList.clear()
        if (billingResult != null
            && billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            // Example: one PURCHASED and one PENDING purchase leave one SKU here, while the
            // listener still receives both.
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
                    purchasedList.add(purchase.sku)
            }
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList)
        }
    }


    //  Start a purchase flow
    private fun initiatePurchaseFlow(activity: Activity, skuId: String, billingType: String) {
        // Wrapped in a Runnable so executeRequest can defer it until a connection succeeds.
        val purchaseFlowRequest = Runnable {
            val flowParams = BillingFlowParams.newBuilder()
                    .build()
            //  Launch the billing flow
            billingClient.launchBillingFlow(activity, flowParams)
        }
        executeRequest(purchaseFlowRequest)
    }

    private fun executeRequest(executor: Runnable) {
        // Run right away when connected, otherwise reconnect first and run on success.
        if (billingClient.isReady) {
            executor.run()
        } else {
            startServiceConnection(executor)
        }
    }


    fun closeConnection() {
        if (billingClient.isReady)
            billingClient.endConnection()
    }

    /**
     * In this case we are launching IN APP BILLING
     *
     */
    fun initiatePremiumPurchase(activity: Activity?) {
        // A null activity starts nothing.
        if (activity != null)
            initiatePurchaseFlow(
                activity, premiumSku,
                BillingClient.SkuType.INAPP
            )
    }


    fun hasPremiumPurchased() : Boolean {
        // Reflects only the last update, so it is false before the first OK query completes.
        return  purchasedList.contains(premiumSku)
    }

    interface BillingUpdatesListener {
        fun onSetupFinished()
        fun onPurchasesUpdated(purchases: ArrayList<Purchase>)
    }

    companion object {
        private  val testSku = "android.test.purchased"
        val premiumSku = "weather_premium_1_."

        /**
         * Recomputed on each access: 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        val trialPeriod: Long
            get() = 24L * 60 * 60 * 1000
    }
}
