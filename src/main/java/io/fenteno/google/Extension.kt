/*
 * Translates between Google Play Billing types and the library's own models. Enums and response
 * codes are mapped one way, and a plan is matched against queried product details. Every function
 * is stateless; only the unknown-error branch reads the shared PLYManager context, for a localized
 * fallback message.
 */
package io.fenteno.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import io.fenteno.R
import io.fenteno.common.plyString
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYPurchaseState
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import java.util.Locale

/**
 * Consumable and non-consumable products are one-time purchases, so they are queried as INAPP.
 */
internal fun DistributionType.productType(): String {
    return when (this) {
        DistributionType.CONSUMABLE,
        DistributionType.NON_CONSUMABLE
        -> BillingClient.ProductType.INAPP
        // UNKNOWN is grouped with the subscriptions, so any unclassified distribution type is
        // queried as SUBS.
        DistributionType.RENEWING_SUBSCRIPTION,
        DistributionType.NON_RENEWING_SUBSCRIPTION,
        DistributionType.UNKNOWN
        -> BillingClient.ProductType.SUBS
    }
}

internal fun Purchase.toPLYPurchaseState(): PLYPurchaseState {
    // Any other purchase state, such as the billing library's unspecified state, maps to UNKNOWN.
    return when (this.purchaseState) {
        Purchase.PurchaseState.PURCHASED -> PLYPurchaseState.PURCHASED
        Purchase.PurchaseState.PENDING -> PLYPurchaseState.PENDING
        else -> PLYPurchaseState.UNKNOWN
    }
}

// Prefers a product offering the plan's base plan, then falls back to any product with the plan's store id
internal fun List<ProductDetails>.findProductForPlan(plan: PLYPlan): ProductDetails? {
    // The first pass needs both a matching product id and an offer with the plan's base plan id. A
    // one-time product has null subscription offers, so the elvis yields false and only the second
    // pass can match it. The result is null when no product id matches.
    return this.firstOrNull { productDetails ->
        productDetails.subscriptionOfferDetails?.any { offerDetails ->
            offerDetails.basePlanId == plan.basePlanId && productDetails.productId == plan.store_product_id
        } ?: false
    } ?: this.firstOrNull { productDetails ->
        productDetails.productId == plan.store_product_id
    }
}

internal fun State.Error.toPLYError(): PLYError {
    // Any code not listed below becomes Unknown, with the raw code appended to its message.
    return when (errorCode) {
        BillingClient.BillingResponseCode.USER_CANCELED -> PLYError.PaymentCancelled
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> PLYError.BillingUnavailable
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> PLYError.StoreProductNotAvailable
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> PLYError.GoogleDeveloperError
        BillingClient.BillingResponseCode.ERROR -> PLYError.GoogleError
        // Three connection-related codes collapse into one network error.
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> PLYError.CloudServiceNetworkConnectionFailed
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> PLYError.CloudServiceNetworkConnectionFailed
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> PLYError.CloudServiceNetworkConnectionFailed
        else -> {
            PLYError.Unknown().apply {
                // Keeps an existing non-empty message, else uses the localized fallback, so code 7
                // gives "<text>\nError Code: 7". Locale.US keeps the digits ASCII. If both the
                // message and safeContext are missing, %s prints "null".
                this.message = String.format(
                    Locale.US,
                    "%s\nError Code: %d",
                    this.message.takeIf { !it.isNullOrEmpty() } ?: PLYManager.safeContext?.plyString(R.string.ply_in_app_unknown_error),
                    this@toPLYError.errorCode
                )
            }
        }
    }
}
