/*
 * Walks through the library's calls in the order an app makes them, and prints each result rather
 * than asserting it. Step 1 sets the shared PLYManager context, which step 6 needs for the
 * unknown-error sentence. Steps 2 to 5 convert store products, read their prices, copy one through
 * a parcel and match plans to products. Step 7 drives the singleton RetryPolicy, whose connection
 * retries go on after the call returns, so the test cancels them before it ends.
 */
package io.fenteno.example

import android.os.Parcel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhases
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import io.fenteno.ext.DistributionType
import io.fenteno.ext.State
import io.fenteno.google.GoogleProduct
import io.fenteno.google.RetryPolicy
import io.fenteno.google.findProductForPlan
import io.fenteno.google.productType
import io.fenteno.google.toPLYError
import io.fenteno.google.toPLYPurchaseState
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Does an app's part under Robolectric and prints what each call of the library returns.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    /**
     * recurrenceMode uses Play Billing's codes: 1 recurs without end and is the regular price, and
     * 2 lasts billingCycleCount cycles.
     */
    private fun phase(price: String, micros: Long, period: String, cycles: Int, recurrenceMode: Int) =
        ProductDetails.PricingPhase(price, micros, "EUR", period, cycles, recurrenceMode)

    private fun prices(label: String, product: GoogleProduct, offerId: String?) = println(
        "$label: price=${product.price()} currency=${product.priceCurrencyCode()} micros=${product.priceAmountMicros(offerId)}" +
            " period=${product.subscriptionPeriod(offerId)} intro=${product.introductoryPrice(offerId)}" +
            " introPeriod=${product.introductoryPricePeriod(offerId)} introMicros=${product.introductoryPriceAmountMicros(offerId)}" +
            " introCycles=${product.introductoryPriceCycles(offerId)} freeTrial=${product.freeTrialPeriod(offerId)}"
    )

    @Test
    fun run() {
        // 1. The app hands its Context in.
        PLYManager.safeContext = RuntimeEnvironment.getApplication()

        // 2. Products as the store sends them, converted for the SDK.
        val winback = SubscriptionOfferDetails("monthly", "winback", "token-winback", listOf("ignore-offer"), PricingPhases(listOf(phase("€1.99", 1_990_000, "P1M", 1, 2))))
        // A free week, then three monthly cycles at 4.99, then 9.99 for good; the null tag is
        // dropped on conversion.
        val welcome = SubscriptionOfferDetails(
            "monthly", "welcome", "token-welcome", listOf("intro", null),
            PricingPhases(listOf(phase("Free", 0, "P1W", 1, 2), phase("€4.99", 4_990_000, "P1M", 3, 2), phase("€9.99", 9_990_000, "P1M", 0, 1)))
        )
        val yearly = SubscriptionOfferDetails("yearly", null, "token-yearly", emptyList(), PricingPhases(listOf(phase("€99.99", 99_990_000, "P1Y", 0, 1))))
        val premium = ProductDetails("premium", BillingClient.ProductType.SUBS, "Premium (Example)", "Premium", "Every feature", null, listOf(winback, welcome, yearly))
        val coins = ProductDetails(
            "coins", BillingClient.ProductType.INAPP, "Coins (Example)", "Coins", "100 coins",
            ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990_000, "USD")
        )
        // A null base plan keeps every offer; "yearly" keeps only that plan's one offer.
        val all = GoogleProduct.fromProductDetails(premium, null)
        val yearlyOnly = GoogleProduct.fromProductDetails(premium, "yearly")
        val coinsProduct = GoogleProduct.fromProductDetails(coins, null)
        println("premium offers: ${all.subscriptionOffers.map { "${it.basePlanId}/${it.offerId} ${it.offerTags}" }}, basePlanId=${all.basePlanId()}, type=${all.type()}")
        println("premium with base plan yearly: ${yearlyOnly.subscriptionOffers.map { "${it.basePlanId}/${it.offerId}" }}")
        println("coins: $coinsProduct")

        // 3. Prices, for the default offer and for an explicit one.
        prices("premium, default offer", all, null)
        // An explicit id reaches winback, which the default offer skips because of its
        // ignore-offer tag.
        prices("premium, offer winback", all, "winback")
        prices("premium, yearly", yearlyOnly, null)
        // coins has only a one-time offer, so its price and currency print $0.99 and USD.
        prices("coins", coinsProduct, null)

        // 4. A parcel round trip, as when a product is handed to another screen.
        val parcel = Parcel.obtain()
        // original, the store's ProductDetails, is not parcelled, so the copy's original is null;
        // the copy still equals all, because equality leaves original out.
        parcel.writeParcelable(all, 0)
        parcel.setDataPosition(0)
        val unparcelled = parcel.readParcelable(GoogleProduct::class.java.classLoader, GoogleProduct::class.java)
        parcel.recycle()
        println("unparcelled equals: ${unparcelled == all}, original before: ${all.original?.javaClass?.simpleName}, after: ${unparcelled?.original}")

        // 5. The store product of a plan.
        val products = listOf(coins, premium)
        // premium matches by product id and base plan; coins, though listed first, matches
        // neither.
        println("plan premium/yearly -> ${products.findProductForPlan(PLYPlan("premium", "yearly"))?.productId}")
        // The plan has no base plan and coins has no offers, so only the product id can match.
        println("plan coins -> ${products.findProductForPlan(PLYPlan("coins"))?.productId}")

        // 6. Types, states and errors.
        DistributionType.entries.forEach { println("$it -> ${it.productType()}") }
        println("pending purchase -> ${Purchase(Purchase.PurchaseState.PENDING).toPLYPurchaseState()}")
        // 7 is none of the codes ExtensionTest maps, so it gives Unknown, whose message is the
        // context's sentence, a line break and "Error Code: 7".
        listOf(BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 7).forEach { code ->
            val error = State.Error(code).toPLYError()
            println("billing code $code -> ${error::class.simpleName}" + ((error as? PLYError.Unknown)?.message?.let { ": " + it.replace("\n", " / ") } ?: ""))
        }

        // 7. A task on a client that is not ready yet, then connection retries.
        val client = BillingClient()
        val listener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) = println("connected: response code ${billingResult.responseCode}")
        }
        // runBlocking waits for any coroutine the policy starts in this scope before it returns.
        runBlocking { RetryPolicy.taskExecutionRetryPolicy(client, listener, this) { println("task ran, client ready: ${client.isReady}") } }
        val calls = AtomicInteger()
        // The block runs while this thread sleeps, so it runs on another thread and the count is
        // atomic.
        RetryPolicy.connectionRetryPolicy { println("connection retry ${calls.incrementAndGet()}") }
        Thread.sleep(2_500)
        RetryPolicy.cancelConnectionRetryPolicy()
        RetryPolicy.resetConnectionRetryPolicyCounter()
        // Gives any retry that is still due time to run, so an unchanged count shows the cancel
        // held.
        Thread.sleep(1_500)
        println("retry block ran ${calls.get()} times, then was cancelled")
    }
}
