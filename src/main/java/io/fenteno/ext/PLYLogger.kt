package io.fenteno.ext

import android.util.Log

/**
 * Writes the SDK's messages to Android's log.
 */
object PLYLogger {
    private const val TAG = "PLYLogger"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
