/*
 * Callback contract for billing setup completing, billing being unavailable with an optional
 * error, and disconnection.
 */
package io.fenteno.google

import io.fenteno.models.PLYError

interface BillingListener {
    fun onSetup()
    fun onBillingNotAvailable(error: PLYError?)
    fun onDisconnected()
}
