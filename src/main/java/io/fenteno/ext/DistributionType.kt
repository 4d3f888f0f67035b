/*
 * Sale kinds; productType gives both consumable kinds in-app, the rest subscriptions.
 */
package io.fenteno.ext

enum class DistributionType {
    CONSUMABLE,
    NON_CONSUMABLE,
    RENEWING_SUBSCRIPTION,
    NON_RENEWING_SUBSCRIPTION,
    UNKNOWN
}
