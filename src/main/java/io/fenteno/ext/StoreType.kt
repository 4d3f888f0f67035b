/*
 * The stores a product can come from; only Google Play exists.
 */
package io.fenteno.ext

enum class StoreType {
    GOOGLE_PLAY_STORE
}
