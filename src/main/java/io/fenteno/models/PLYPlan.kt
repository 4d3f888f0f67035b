package io.fenteno.models

/**
 * A plan of the SDK, sold in the store under store_product_id and, for subscriptions, basePlanId.
 */
data class PLYPlan(
    val store_product_id: String?,
    val basePlanId: String? = null
)
