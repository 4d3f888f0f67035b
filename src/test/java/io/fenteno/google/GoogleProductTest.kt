/*
 * Checks that fromProductDetails turns stub ProductDetails into offers, how the price getters pick
 * an offer and a phase, and that a parcel copy keeps everything but original. The fixture is a
 * subscription with three offers under two base plans, one of them tagged ignore-offer, and an
 * in-app product with only a one-time offer.
 */
package io.fenteno.google

import android.os.Parcel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleProductTest {

    /**
     * A cycles value of 0 gives recurrence mode 1, a phase without end that the getters read as
     * the regular price; any other count gives mode 2, a finite phase.
     */
    private fun phase(price: String, micros: Long, period: String, cycles: Int = 0) =
        ProductDetails.PricingPhase(price, micros, "EUR", period, cycles, if (cycles == 0) 1 else 2)

    private fun offer(basePlanId: String, offerId: String?, tags: List<String?>, vararg phases: ProductDetails.PricingPhase) =
        ProductDetails.SubscriptionOfferDetails(basePlanId, offerId, "token-$offerId", tags, ProductDetails.PricingPhases(phases.toList()))

    private val subscriptionOffers = listOf(
        offer("monthly", "hidden", listOf("ignore-offer"), phase("€1.99", 1_990_000, "P1M")),
        offer("monthly", "intro", listOf(null, "trial"), phase("Free", 0, "P1W", 1), phase("€4.99", 4_990_000, "P1M", 3), phase("€9.99", 9_990_000, "P1M")),
        offer("yearly", null, emptyList(), phase("€99.99", 99_990_000, "P1Y")),
    )
    private val subscription = ProductDetails("premium", BillingClient.ProductType.SUBS, "Premium (App)", "Premium", "All features", null, subscriptionOffers)
    private val lifetime = ProductDetails.OneTimePurchaseOfferDetails("$29.99", 29_990_000, "USD")
    private val inApp = ProductDetails("lifetime", BillingClient.ProductType.INAPP, "Lifetime (App)", "Lifetime", "Forever", lifetime)

    @Test
    fun fromProductDetailsFiltersOffersByBasePlanAndKeepsTheOriginal() {
        val all = GoogleProduct.fromProductDetails(subscription, null)
        // Offers keep the store's order, including the ignored one and the one without an offer
        // id.
        assertEquals(listOf("hidden", "intro", null), all.subscriptionOffers.map { it.offerId })
        // The null tag is dropped.
        assertEquals(listOf("trial"), all.subscriptionOffers[1].offerTags)
        assertSame(subscription, all.original)
        assertEquals(listOf("yearly"), GoogleProduct.fromProductDetails(subscription, "yearly").subscriptionOffers.map { it.basePlanId })

        val oneTime = GoogleProduct.fromProductDetails(inApp, null)
        assertEquals(GoogleProduct.OneTimePurchaseOffer("$29.99", 29_990_000, "USD"), oneTime.oneTimePurchaseOffer)
        // A product with no subscription offers gives an empty list, not null.
        assertEquals(listOf<GoogleProduct.SubscriptionOffer>(), oneTime.subscriptionOffers)
    }

    @Test
    fun pricesComeFromTheDefaultOrTheGivenOffer() {
        // Filtering to monthly leaves hidden and intro, so the default offer here is intro.
        val product = GoogleProduct.fromProductDetails(subscription, "monthly")
        // The default offer skips "hidden" and ends on its regular phase.
        assertEquals("€9.99", product.price())
        assertEquals("EUR", product.priceCurrencyCode())
        assertEquals(9_990_000L, product.priceAmountMicros(null))
        assertEquals("P1M", product.subscriptionPeriod(null))
        // The introductory fields come from the paid finite phase, 4.99 for three cycles, not from
        // the free week.
        assertEquals("€4.99", product.introductoryPrice(null))
        assertEquals("P1M", product.introductoryPricePeriod(null))
        assertEquals(4_990_000L, product.introductoryPriceAmountMicros(null))
        assertEquals(3, product.introductoryPriceCycles(null))
        // The free phase only sets the trial period.
        assertEquals("P1W", product.freeTrialPeriod(null))
        // An explicit id finds the ignored offer; its lone paid phase is no introductory price.
        assertEquals(1_990_000L, product.priceAmountMicros("hidden"))
        assertNull(product.introductoryPrice("hidden"))
        assertEquals(0, product.introductoryPriceCycles("hidden"))
        assertNull(product.freeTrialPeriod("hidden"))

        // With both kinds of offer, the one-time offer wins in each getter checked, even when an
        // offer id is given.
        val both = ProductDetails("bundle", BillingClient.ProductType.INAPP, "Bundle", "Bundle", "Both", lifetime, subscriptionOffers)
        val oneTimeFirst = GoogleProduct.fromProductDetails(both, null)
        assertEquals("$29.99", oneTimeFirst.price())
        assertEquals("USD", oneTimeFirst.priceCurrencyCode())
        assertEquals(29_990_000L, oneTimeFirst.priceAmountMicros("intro"))
    }

    @Test
    fun parcelRoundTripKeepsTheProductButNotTheOriginal() {
        val product = GoogleProduct.fromProductDetails(subscription, null)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(product, 0)
        parcel.setDataPosition(0)
        val read = parcel.readParcelable(GoogleProduct::class.java.classLoader, GoogleProduct::class.java)!!
        parcel.recycle()

        // The two are equal although product.original is the ProductDetails and read.original is
        // null, so equality leaves original out.
        assertEquals(product, read)
        assertNull(read.original)
    }
}
