// Stand-in for Google Play's billing service, which can't be had here: the members the project
// calls. It connects at once and answers unpaid: a query finds only the purchases in
// ownedPurchases, which stays empty unless a test adds one, and a purchase flow ends without a
// purchase. Its answers come on the main thread, as the real client's do.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    var isReady = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        mainHandler.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), ArrayList(ownedPurchases))

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        mainHandler.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener)
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val SERVICE_UNAVAILABLE = -1
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
    }

    companion object {
        /**
         * The purchases that the stand-in owns: none, unless a test adds one.
         */
        val ownedPurchases = ArrayList<Purchase>()

        fun newBuilder(context: Context) = Builder(context)
    }
}

class BillingResult(val responseCode: Int)

class BillingFlowParams private constructor() {
    class Builder {
        fun build() = BillingFlowParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class Purchase(val sku: String, val purchaseState: Int) {

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult?)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?)
}
