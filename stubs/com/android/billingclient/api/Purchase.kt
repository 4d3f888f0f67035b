// Stand-in for Google Play Billing: a purchase exists only where a caller builds one.
package com.android.billingclient.api

class Purchase(val purchaseState: Int) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
