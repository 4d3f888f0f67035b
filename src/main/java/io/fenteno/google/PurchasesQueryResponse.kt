/*
 * Keeps a purchases query's BillingResult alongside the list of purchases it returned.
 */
package io.fenteno.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

internal data class PurchasesQueryResponse(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)
