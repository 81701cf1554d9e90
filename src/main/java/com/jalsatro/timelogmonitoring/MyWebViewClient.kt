/*
 * The app's WebView client: reports SSL errors through SslErrorToastHandler, which refuses them.
 */
package com.jalsatro.timelogmonitoring

import android.app.Activity
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

open class MyWebViewClient(private val activity: Activity) : WebViewClient() {
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
        SslErrorToastHandler(activity).handle(handler, error)
    }
}
