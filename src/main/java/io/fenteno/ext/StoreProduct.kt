package io.fenteno.ext

/**
 * A store's product as the SDK reads it; offerId picks a subscription offer, null the default one.
 */
interface StoreProduct {
    var original: Any?
    fun priceCurrencyCode(): String?
    fun priceAmountMicros(offerId: String?): Long?
    fun introductoryPricePeriod(offerId: String?): String?
    fun introductoryPriceAmountMicros(offerId: String?): Long?
    fun introductoryPrice(offerId: String?): String?
    fun freeTrialPeriod(offerId: String?): String?
    fun introductoryPriceCycles(offerId: String?): Int
    fun subscriptionPeriod(offerId: String?): String?
    fun price(): String?
    fun productId(): String
    fun basePlanId(): String?
    fun type(): StoreType
}
