// Stand-in for Google Play Billing: what BillingClient.startConnection reports to.
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
}
