// Stand-in for Google Play Billing: the library only holds this result, so it has no members.
package com.android.billingclient.api

class QueryProductDetailsResult
