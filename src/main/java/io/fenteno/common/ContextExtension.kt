/*
 * Reads a string resource by id through the Context's getString.
 */
package io.fenteno.common

import android.content.Context

fun Context.plyString(id: Int): String = getString(id)
