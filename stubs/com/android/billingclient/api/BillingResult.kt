// Stand-in for Google Play Billing: the status of a billing call.
package com.android.billingclient.api

class BillingResult(val responseCode: Int)
