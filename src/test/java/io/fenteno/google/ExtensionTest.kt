/*
 * Checks how the Google extensions map sale kinds, purchase states, plans and billing codes to SDK
 * values. The Unknown error's message depends on the shared PLYManager context, so the context is
 * cleared after every test and one test's setting cannot reach the next.
 */
package io.fenteno.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYPurchaseState
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExtensionTest {

    @After
    fun clearContext() {
        PLYManager.safeContext = null
    }

    @Test
    fun oneTimeTypesAreInAppAndTheRestSubscriptions() {
        val inApp = setOf(DistributionType.CONSUMABLE, DistributionType.NON_CONSUMABLE)
        DistributionType.entries.forEach {
            // UNKNOWN and NON_RENEWING_SUBSCRIPTION expect subs too; only the two one-time kinds
            // are in-app.
            val expected = if (it in inApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
            assertEquals(it.name, expected, it.productType())
        }
    }

    @Test
    fun purchaseStatesMapToTheSdkStates() {
        assertEquals(PLYPurchaseState.PURCHASED, Purchase(Purchase.PurchaseState.PURCHASED).toPLYPurchaseState())
        assertEquals(PLYPurchaseState.PENDING, Purchase(Purchase.PurchaseState.PENDING).toPLYPurchaseState())
        assertEquals(PLYPurchaseState.UNKNOWN, Purchase(Purchase.PurchaseState.UNSPECIFIED_STATE).toPLYPurchaseState())
    }

    /**
     * Builds a subscription whose only offer sits under basePlanId, the field that
     * findProductForPlan compares with the plan's.
     */
    private fun product(id: String, basePlanId: String) = ProductDetails(
        id, BillingClient.ProductType.SUBS, id, id, id,
        subscriptionOfferDetails = listOf(
            ProductDetails.SubscriptionOfferDetails(basePlanId, null, "token", emptyList(), ProductDetails.PricingPhases(emptyList()))
        )
    )

    @Test
    fun findProductForPlanPrefersTheBasePlanThenTheProductId() {
        val weekly = product("premium", "weekly")
        val otherMonthly = product("other", "monthly")
        val monthly = product("premium", "monthly")
        val products = listOf(weekly, otherMonthly, monthly)

        // monthly beats weekly, which comes earlier with the same id, because its base plan
        // matches; otherMonthly has the base plan but not the id.
        assertSame(monthly, products.findProductForPlan(PLYPlan("premium", "monthly")))
        // No premium product has a yearly base plan, so the first product with the id, weekly, is
        // taken.
        assertSame(weekly, products.findProductForPlan(PLYPlan("premium", "yearly")))
        // Without a product id match the result is null, whatever the base plan.
        assertNull(products.findProductForPlan(PLYPlan("missing", "monthly")))
    }

    @Test
    fun billingErrorsMapToPlyErrors() {
        // assertSame holds because each mapped error is an object; the three service codes share
        // one.
        mapOf(
            BillingResponseCode.USER_CANCELED to PLYError.PaymentCancelled,
            BillingResponseCode.BILLING_UNAVAILABLE to PLYError.BillingUnavailable,
            BillingResponseCode.ITEM_UNAVAILABLE to PLYError.StoreProductNotAvailable,
            BillingResponseCode.DEVELOPER_ERROR to PLYError.GoogleDeveloperError,
            BillingResponseCode.ERROR to PLYError.GoogleError,
            BillingResponseCode.SERVICE_UNAVAILABLE to PLYError.CloudServiceNetworkConnectionFailed,
            BillingResponseCode.SERVICE_DISCONNECTED to PLYError.CloudServiceNetworkConnectionFailed,
            BillingResponseCode.SERVICE_TIMEOUT to PLYError.CloudServiceNetworkConnectionFailed,
        ).forEach { (code, error) -> assertSame("code $code", error, State.Error(code).toPLYError()) }
    }

    @Test
    fun unmappedCodeReadsTheUnknownErrorSentenceOnceContextIsSet() {
        // Code 12 is unmapped; with no context the message holds the text null where the sentence
        // goes, then a line break and the code.
        assertEquals("null\nError Code: 12", (State.Error(12).toPLYError() as PLYError.Unknown).message)

        PLYManager.safeContext = RuntimeEnvironment.getApplication()
        assertEquals("An unknown error happened.\nError Code: 12", (State.Error(12).toPLYError() as PLYError.Unknown).message)
    }
}
