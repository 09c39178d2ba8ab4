/*
 * Stand-in for the Google Play billing library, which no registry here serves: a plain in-process
 * store with only the members this app calls. It connects, holds the offers (sku to price) that its
 * caller puts in `offers`, and holds no purchase unless a test calls recordPurchase. It answers
 * unpaid: launching a billing flow records the sku and pays nothing. Its answers arrive on the main
 * thread after the call returns, as the service's do.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String)

class Purchase(val packageName: String, val purchaseToken: String, val purchaseState: Int) {
    object PurchaseState { const val PURCHASED = 1 }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?)
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

class SkuDetailsParams(val skus: List<String>) {
    class Builder {
        private var skus = listOf<String>()
        fun setType(type: String) = this
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private lateinit var skuDetails: SkuDetails
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private lateinit var purchaseToken: String
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder(context: Context) {
        private lateinit var listener: PurchasesUpdatedListener
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener).also { current = it }
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike the real client,
     * which can report a failed setup or a lost connection.
     */
    fun startConnection(listener: BillingClientStateListener) =
        post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }

    /**
     * skuType is ignored and every recorded purchase is returned, whereas the real client returns
     * only purchases of that type.
     */
    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), purchases.toMutableList())

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = params.skus.filter { it in offers }.map { SkuDetails(it, offers.getValue(it)) }
        post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found.toMutableList()) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedSkus += params.skuDetails.sku
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val owned = purchases.any { it.purchaseToken == params.purchaseToken }
        val code = if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        post { listener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    companion object {
        val offers = mutableMapOf<String, String>()
        val purchases = mutableListOf<Purchase>()
        val launchedSkus = mutableListOf<String>()
        private var current: BillingClient? = null

        fun newBuilder(context: Context) = Builder(context)

        /** Test only: empties the store and forgets the connected client. */
        fun reset() {
            offers.clear()
            purchases.clear()
            launchedSkus.clear()
            current = null
        }

        /** Test only: records a PURCHASED purchase of the package and reports it, as the store does after a paid flow. */
        fun recordPurchase(packageName: String) {
            val purchase = Purchase(packageName, "token-${purchases.size + 1}", Purchase.PurchaseState.PURCHASED)
            purchases += purchase
            current?.let { post { it.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase)) } }
        }

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }
}
