// Stand-in for Google Play Billing's client: it bills nothing; a connection only makes it ready.
package com.android.billingclient.api

class BillingClient {
    var isReady: Boolean = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    // The values that Play Billing documents.
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
    }
}
