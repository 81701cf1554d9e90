/*
 * Shows a full-screen WebView that loads the configured app URL and supplies device location to
 * it. onCreate sets up the WebView and then asks for fine or coarse location. Whether the user
 * grants or refuses, proceedAfterPermission loads the page and records in hasLoadedWithLocation
 * whether location was usable at that moment. onResume compares that flag with the current state
 * and reloads once location becomes usable. The chrome client calls canUseDeviceLocation at each
 * geolocation prompt, so the page gets location only while permission is held and the location
 * switch is on.
 */
package com.jalsatro.timelogmonitoring

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jalsatro.timelogmonitoring.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    // URL loaded in the WebView
    val APP_URL: String by lazy { resources.getString(R.string.app_webview_url) }

    private lateinit var binding: ActivityMainBinding
    /**
     * Assigned in onCreate before requestLocationIfNeeded, which may load a URL into it at once;
     * onResume guards with isInitialized, while onKeyDown and onDestroy use it directly.
     */
    private lateinit var webView: WebView

    // Tracks whether we loaded the page with location capable mode
    private var hasLoadedWithLocation = false

    // Loads the page whether or not location permission was granted
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (hasLocationPermission()) {
            // Permission is read again here rather than from the returned map, so a grant of
            // either fine or coarse location is enough.
            proceedAfterPermission()
        } else {
            Toast.makeText(
                this,
                "Location permission is required to capture attendance coordinates.",
                Toast.LENGTH_LONG
            ).show()
            // A refusal still loads the page, only without location; the toast just explains why
            // coordinates will be missing.
            proceedAfterPermission()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "WebViewLoadFailure")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        webView = binding.webView
        configureWebView(webView)

        // Must run after configureWebView, because a prior grant makes it call
        // proceedAfterPermission, which loads APP_URL into webView immediately.
        requestLocationIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) {
            val locationAvailable = canUseDeviceLocation()
            if (locationAvailable && !hasLoadedWithLocation) {
                webView.reload()
            }
            // Storing the current state means turning location off and on again later causes
            // another single reload.
            hasLoadedWithLocation = locationAvailable
        }
    }

    // -------------------------------------------------------------------------
    // Location permission
    // -------------------------------------------------------------------------

    private fun requestLocationIfNeeded() {
        if (hasLocationPermission()) {
            proceedAfterPermission()
        } else {
            val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            )
            // The rationale toast is shown only when the system reports an earlier refusal; the
            // request below is launched either way.
            if (shouldShow) {
                Toast.makeText(
                    this,
                    "Location access is needed to record your attendance coordinates.",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Both permissions are requested because the user may allow only approximate location,
            // which hasLocationPermission also accepts.
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
            )
        }
    }

    private fun proceedAfterPermission() {
        if (isLocationEnabled()) {
            // Even with the location switch on, the flag stays false if permission was refused, so
            // a later grant plus onResume triggers a reload.
            hasLoadedWithLocation = hasLocationPermission()
        } else {
            hasLoadedWithLocation = false
            // Opens the system location settings on top of this screen; returning to the app runs
            // onResume, which reloads if location is now on.
            promptEnableLocation()
        }
        // The page is loaded in every branch, so it never waits for location to become available.
        webView.loadUrl(APP_URL)
    }

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Not private because it is passed by reference to TimeLogWebChromeClient, which evaluates it
     * at each geolocation prompt.
     */
    fun canUseDeviceLocation(): Boolean = hasLocationPermission() && isLocationEnabled()

    private fun isLocationEnabled(): Boolean {
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        return lm.isLocationEnabled
    }

    private fun promptEnableLocation() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    // -------------------------------------------------------------------------
    // WebView configuration
    // -------------------------------------------------------------------------

    @Suppress("SetJavaScriptEnabled")
    private fun configureWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            setGeolocationEnabled(true)
            // The geolocation database path is set only when the app's external files directory is
            // available; otherwise the call returns null and the setting is skipped.
            applicationContext.getExternalFilesDir(null)?.absolutePath?.let { setGeolocationDatabasePath(it) }

            cacheMode = WebSettings.LOAD_DEFAULT
            // textZoom is a percentage, so 90 draws page text at 90% of its normal size.
            textZoom = 90  // Slightly smaller text
            javaScriptCanOpenWindowsAutomatically = false

            // WebView looks like a mobile browser
            userAgentString = "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36 TimeLogMonitoring/1.0"
        }

        // Only link handling is overridden here; everything else comes from MyWebViewClient, which
        // is given this activity.
        webView.webViewClient = object : MyWebViewClient(this) {

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                return if (isSameHost(url, APP_URL)) {
                    // Keep navigation inside the WebView
                    false
                } else {
                    // Open external links in the phone browser
                    val intent = Intent(Intent.ACTION_VIEW, request.url).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    try {
                        startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                        // No installed app handles this link; it is not opened.
                    }
                    true
                }
            }

            private fun isSameHost(url: String, baseUrl: String): Boolean {
                return try {
                    val base = Uri.parse(baseUrl).host
                    val target = Uri.parse(url).host
                    // If APP_URL has no host, this is always false, so every navigation is sent
                    // out to another app.
                    base != null && base == target
                } catch (_: Exception) {
                    false
                }
            }
        }

        webView.webChromeClient = TimeLogWebChromeClient(::canUseDeviceLocation)

        // Hide scroll bars and overscroll effect
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.overScrollMode = android.view.View.OVER_SCROLL_NEVER
    }

    // -------------------------------------------------------------------------
    // Back button
    // -------------------------------------------------------------------------

    @Suppress("Deprecation")
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView's own history first; only at its start does the key reach the
            // default handling.
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // The WebView is destroyed before the superclass tears the activity down.
        webView.destroy()
        super.onDestroy()
    }

    // -------------------------------------------------------------------------
    // Inner helpers
    // -------------------------------------------------------------------------

    class TimeLogWebChromeClient(
        private val canUseDeviceLocation: () -> Boolean,
    ) : WebChromeClient() {

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: android.webkit.JsResult?): Boolean {
            // Dismiss alerts without showing a dialog
            result?.confirm()
            // Confirming the result lets the page's alert() call return as if the user pressed OK,
            // and returning true stops the default dialog.
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: android.webkit.GeolocationPermissions.Callback
        ) {
            // Allow geolocation only for our own domain(s)
            val allowed = setOf(
                "time.timelog.example",
                "www.time.timelog.example",
            )
            val isTrusted = try {
                val host = Uri.parse(origin).host
                host != null && allowed.contains(host) ||
                        origin.startsWith("http://192.168.") ||
                        origin.startsWith("https://192.168.") ||
                        origin.startsWith("http://localhost") ||
                        origin.startsWith("https://localhost")
            } catch (_: Exception) {
                false
            }
            // Both conditions must hold: an allowed origin is still refused while permission is
            // missing or the location switch is off.
            GeolocationHelper.respond(callback, origin, isTrusted && canUseDeviceLocation())
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }
}
