/*
 * SDK purchase states; toPLYPurchaseState maps the store's unspecified state to UNKNOWN.
 */
package io.fenteno.ext

enum class PLYPurchaseState {
    PURCHASED,
    PENDING,
    UNKNOWN
}
