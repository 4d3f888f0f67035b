/*
 * Exception type that keeps an integer response code as a readable property, passing the nullable
 * message to the base Exception.
 */
package io.fenteno.google

class BillingConnectionException(val responseCode: Int, message: String?) : Exception(message)
