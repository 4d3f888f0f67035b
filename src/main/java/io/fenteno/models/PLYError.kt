package io.fenteno.models

/**
 * The SDK's errors; only Unknown carries a message, which its creator may fill in.
 */
sealed class PLYError {
    object PaymentCancelled : PLYError()
    object BillingUnavailable : PLYError()
    object StoreProductNotAvailable : PLYError()
    object GoogleDeveloperError : PLYError()
    object GoogleError : PLYError()
    object CloudServiceNetworkConnectionFailed : PLYError()
    class Unknown(var message: String? = null) : PLYError()
}
