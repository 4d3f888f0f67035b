/*
 * Holds a product details query's BillingResult together with its QueryProductDetailsResult as one
 * value.
 */
package io.fenteno.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsResult

internal data class ProductDetailsQueryResponse(
    val billingResult: BillingResult,
    val queryResult: QueryProductDetailsResult
)
