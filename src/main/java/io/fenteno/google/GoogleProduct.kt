/*
 * Turns a Play Billing ProductDetails into a parcelable snapshot and answers the StoreProduct
 * price questions from it. fromProductDetails copies the fields, keeps only the subscription
 * offers of the requested base plan, and stores the source object in original. Each price query
 * first uses the one-time offer if one exists. Otherwise phases picks one subscription offer, and
 * a helper reads one of its pricing phases: the last phase for the regular price, the first free
 * phase for the trial, and the first paid phase as the intro price.
 */
package io.fenteno.google

import android.os.Parcelable
import com.android.billingclient.api.ProductDetails
import io.fenteno.common.ExcludeGenerated
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@ExcludeGenerated
@Parcelize
data class GoogleProduct(

    val description: String? = null,
    val sku: String,
    val title: String,
    val productType: String,
    val name: String,
    val oneTimePurchaseOffer: OneTimePurchaseOffer? = null,
    val subscriptionOffers: List<SubscriptionOffer>,

) : StoreProduct, Parcelable {

    @ExcludeGenerated
    @Parcelize
    data class OneTimePurchaseOffer(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
    ) : Parcelable

    @ExcludeGenerated
    @Parcelize
    data class SubscriptionOffer(
        val basePlanId: String,
        val offerId: String? = null,
        val offerToken: String,
        val pricingPhases: List<PricingPhase>,
        val offerTags: List<String>
    ) : Parcelable {

        @ExcludeGenerated
        @Parcelize
        data class PricingPhase(
            val formattedPrice: String,
            val priceAmountMicros: Long,
            val priceCurrencyCode: String,
            val billingPeriod: String,
            val billingCycleCount: Int,
            val recurrenceMode: Int,
        ) : Parcelable {

            /**
             * Puts a line break and tabs before billingPeriod, so a logged phase spans two lines.
             */
            override fun toString(): String {
                return "PricingPhase(formattedPrice=$formattedPrice, priceAmountMicros=$priceAmountMicros, priceCurrencyCode=$priceCurrencyCode,\n\t\t\t\tbillingPeriod=$billingPeriod, billingCycleCount=$billingCycleCount, recurrenceMode=$recurrenceMode)"
            }
        }
    }

    /**
     * Not written to the parcel, so it is null again after unparcelling; only fromProductDetails
     * sets it.
     */
    @IgnoredOnParcel
    override var original: Any? = null

    /**
     * Takes no offerId, so for subscriptions it reads the offer chosen for a null offerId.
     */
    override fun priceCurrencyCode(): String? {
        oneTimePurchaseOffer?.let { return it.priceCurrencyCode }
        return this.defaultPhase(null)?.priceCurrencyCode
    }

    /**
     * A one-time offer wins, and offerId is then ignored.
     */
    override fun priceAmountMicros(offerId: String?): Long? {
        oneTimePurchaseOffer?.let { return it.priceAmountMicros }
        return this.defaultPhase(offerId)?.priceAmountMicros
    }

    override fun introductoryPricePeriod(offerId: String?): String? {
        return introPhase(offerId)?.billingPeriod
    }

    override fun introductoryPriceAmountMicros(offerId: String?): Long? {
        return introPhase(offerId)?.priceAmountMicros
    }

    override fun introductoryPrice(offerId: String?): String? {
        return introPhase(offerId)?.formattedPrice
    }

    override fun freeTrialPeriod(offerId: String?): String? {
        return freePhase(offerId)?.billingPeriod
    }

    /**
     * Returns 0 rather than null when there is no intro phase, including when no offer matches.
     */
    override fun introductoryPriceCycles(offerId: String?): Int {
        return introPhase(offerId)?.billingCycleCount ?: 0
    }

    override fun subscriptionPeriod(offerId: String?): String? {
        return defaultPhase(offerId)?.billingPeriod
    }

    override fun price(): String? {
        oneTimePurchaseOffer?.let { return it.formattedPrice }
        return defaultPhase(null)?.formattedPrice
    }

    /**
     * The regular price is taken as the last phase, e.g. phases [trial 0, intro 990000, full
     * 4990000] give the 4990000 phase.
     */
    private fun defaultPhase(offerId: String?): SubscriptionOffer.PricingPhase? {
        return phases(offerId)?.lastOrNull()
    }

    /**
     * A paid phase counts as intro only when at least two paid phases exist: [0, 990000, 4990000]
     * gives the 990000 phase, but [0, 4990000] or [4990000] give null.
     */
    private fun introPhase(offerId: String?): SubscriptionOffer.PricingPhase? {
        val phases = phases(offerId) ?: return null
        val introPhase = phases.firstOrNull { it.priceAmountMicros > 0 }
        return introPhase.takeIf { phases.filter { it.priceAmountMicros > 0 }.size > 1 }
    }

    /**
     * The first zero-priced phase is the trial; an offer with no such phase gives null.
     */
    private fun freePhase(offerId: String?): SubscriptionOffer.PricingPhase? {
        return phases(offerId)?.firstOrNull { it.priceAmountMicros == 0L }
    }

    /**
     * For a null offerId this picks the first offer not tagged "ignore-offer", and otherwise the
     * first offer whose offerId is equal. No match gives null. Offers whose offerId is null can
     * only be reached through the null branch.
     */
    private fun phases(offerId: String?): List<SubscriptionOffer.PricingPhase>? {
        return when (offerId) {
            null -> subscriptionOffers.firstOrNull { !it.offerTags.contains("ignore-offer") }?.pricingPhases
            else -> subscriptionOffers.firstOrNull { it.offerId == offerId }?.pricingPhases
        }
    }

    override fun productId(): String = sku

    /**
     * Reads the first offer whatever its tags, so it can differ from the offer that phases(null)
     * picks; it is null when there are no offers.
     */
    override fun basePlanId(): String? {
        return subscriptionOffers.firstOrNull()?.basePlanId
    }

    override fun type(): StoreType = StoreType.GOOGLE_PLAY_STORE

    companion object {
        /**
         * A null basePlanId keeps every subscription offer. Products without subscription details
         * get an empty offer list, and their prices then come from the one-time offer.
         */
        fun fromProductDetails(product: ProductDetails, basePlanId: String?): GoogleProduct {
            val subscriptionOfferDetails = product.subscriptionOfferDetails ?: emptyList()

            return GoogleProduct(
                description = product.description,
                sku = product.productId,
                title = product.title,
                productType = product.productType,
                name = product.name,
                oneTimePurchaseOffer = product.oneTimePurchaseOfferDetails?.let {
                    OneTimePurchaseOffer(
                        formattedPrice = it.formattedPrice,
                        priceAmountMicros = it.priceAmountMicros,
                        priceCurrencyCode = it.priceCurrencyCode
                    )
                },
                subscriptionOffers = subscriptionOfferDetails.filter { basePlanId == null || it.basePlanId == basePlanId }.map { subscriptionOfferDetail ->
                    SubscriptionOffer(
                        basePlanId = subscriptionOfferDetail.basePlanId,
                        offerId = subscriptionOfferDetail.offerId,
                        offerToken = subscriptionOfferDetail.offerToken,
                        pricingPhases = subscriptionOfferDetail.pricingPhases.pricingPhaseList.map {
                            SubscriptionOffer.PricingPhase(
                                formattedPrice = it.formattedPrice,
                                priceAmountMicros = it.priceAmountMicros,
                                priceCurrencyCode = it.priceCurrencyCode,
                                billingPeriod = it.billingPeriod,
                                billingCycleCount = it.billingCycleCount,
                                recurrenceMode = it.recurrenceMode,
                            )
                        },
                        offerTags = subscriptionOfferDetail.offerTags.filterNotNull(), // offer tags may contain null entries
                    )
                }
            ).apply {
                // Set after construction because original is not a constructor parameter.
                original = product
            }
        }
    }
}
