package io.fenteno.ext

/**
 * Outcome of a store operation; an error carries the store's response code.
 */
sealed class State {
    data class Error(val errorCode: Int) : State()
}
