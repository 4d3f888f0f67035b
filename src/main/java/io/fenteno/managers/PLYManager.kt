package io.fenteno.managers

import android.content.Context

object PLYManager {
    // The app's Context, null until the app hands it in.
    var safeContext: Context? = null
}
