/*
 * Reports a WebView SSL error in a long toast showing its primary error code, then refuses the
 * connection.
 */
package com.jalsatro.timelogmonitoring

import android.app.Activity
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.widget.Toast

class SslErrorToastHandler(private val activity: Activity) {
    fun handle(handler: SslErrorHandler, error: SslError) {
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                "SSL error (${error.primaryError}). Page blocked.",
                Toast.LENGTH_LONG,
            ).show()
        }
        // cancel runs on the caller's thread, outside the block posted to the UI thread, so the
        // page is refused whether or not the toast has shown yet.
        handler.cancel()
    }
}
