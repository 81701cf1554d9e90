/*
 * Robolectric tests drive MainActivity through its lifecycle and check the WebView setup, the
 * location permission and settings flow, link routing, SSL refusal, geolocation and alert
 * handling, back navigation and the splash binding. Each test that needs the activity starts it
 * through launch, which first sets the shadow location switch and the permission state, because
 * the activity reads both while it is being set up. Assertions then read what Robolectric shadows
 * recorded, such as the last loaded URL, started intents, the latest toast and invocation
 * counters. Some tests also call the clients that the activity installed on the WebView directly.
 */
package com.jalsatro.timelogmonitoring

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.jalsatro.timelogmonitoring.databinding.SplashScreenBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The page the activity is expected to load; assertions compare lastLoadedUrl to it exactly,
     * trailing slash included.
     */
    private val url = "https://time.timelog.example/"
    /**
     * The permission test compares the requested permissions to this array as an ordered list, so
     * the order matters.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Shadow state is set before setup, which runs create, start and resume. The defaults, granted
     * and switched on, give the plain launch path.
     */
    private fun launch(granted: Boolean = true, locationOn: Boolean = true): ActivityController<MainActivity> {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(locationOn)
        if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * The !! makes a test fail at once if the inflated layout has no view with the webView id.
     */
    private fun webViewOf(activity: MainActivity) = activity.findViewById<WebView>(R.id.webView)!!

    /**
     * A main-frame GET request in which only the URL varies, so the link tests route on the target
     * alone.
     */
    private fun request(target: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(target)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun launchShowsConfiguredWebViewAndDestroysIt() {
        val controller = launch()
        val activity = controller.get()
        val webView = webViewOf(activity)
        assertTrue(webView.parent is FrameLayout)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        webView.settings.run {
            assertTrue(javaScriptEnabled)
            assertTrue(domStorageEnabled)
            assertEquals(90, textZoom)
            assertTrue(userAgentString.endsWith("TimeLogMonitoring/1.0"))
        }
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // The activity is torn down in lifecycle order, and the last check expects its destroy
        // step to destroy the WebView too.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun permissionRequestShowsRationaleAndLoadsOnGrantOrRefusal() {
        // Each pass launches a fresh activity that was denied at launch, then answers the request
        // with a grant or a refusal; the page must load in both branches.
        for (grant in listOf(true, false)) {
            // Forcing the rationale for the fine permission is what makes the explanation toast
            // appear before the request.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
            val activity = launch(granted = false).get()
            assertEquals("Location access is needed to record your attendance coordinates.", ShadowToast.getTextOfLatestToast())
            val webView = webViewOf(activity)
            // Nothing is loaded yet, because loading waits for the permission answer.
            assertNull(shadowOf(webView).lastLoadedUrl)
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(permissions.toList(), asked.requestedPermissions.toList())
            // The shadow grant is changed as well, so that a permission check made after the
            // result agrees with the result array passed in.
            if (grant) shadowOf(app).grantPermissions(*permissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(asked.requestCode, permissions, intArrayOf(result, result))
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
            assertEquals(grant, activity.canUseDeviceLocation())
            if (!grant) assertEquals("Location permission is required to capture attendance coordinates.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun locationSwitchOffOpensSettingsAndResumeReloadsOnce() {
        // With the switch off, launch opens location settings but still loads the page.
        val controller = launch(locationOn = false)
        val activity = controller.get()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        val webView = webViewOf(activity)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // There are two pause and resume cycles after location is turned on. A reload count of 1
        // shows that only the first resume reloads.
        controller.pause().resume()
        controller.pause().resume()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun linksOnAppHostStayAndOthersOpenOutside() {
        val activity = launch().get()
        val webView = webViewOf(activity)
        val client = shadowOf(webView).webViewClient
        // Returning false keeps a link on the app host inside the WebView; returning true means
        // the activity handled the link itself through a view intent in a new task.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://time.timelog.example/log")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/page")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://other.example/page", started.dataString)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // With activity checking on, starting an intent that nothing resolves throws. The tel:
        // link must still come back as handled, so the failure stays inside the client.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")))
    }

    @Test
    fun sslErrorShowsToastAndCancels() {
        val activity = launch().get()
        val webView = webViewOf(activity)
        var cancelled = false
        // Records whether the client cancels the error.
        val handler = object : SslErrorHandler() { override fun cancel() { cancelled = true } }
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate("to", "by", "from", "until"), url)
        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, error)
        // Only the primary error code appears in the expected toast text.
        assertEquals("SSL error (${SslError.SSL_UNTRUSTED}). Page blocked.", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled)
    }

    @Test
    fun geolocationPromptGrantedOnlyForTrustedOriginsWithUsableLocation() {
        val chrome = shadowOf(webViewOf(launch().get())).webChromeClient
        val answers = mutableMapOf<String, Boolean>()
        // Each answer must have retain false, so no grant is remembered between prompts; the map
        // keeps the latest answer for each origin.
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> assertFalse(retain); answers[origin] = allow }
        // The app host, a subdomain of it, a private-network address and localhost with a port
        // should be allowed; the unrelated host is refused.
        val origins = listOf("https://time.timelog.example", "https://www.time.timelog.example", "http://192.168.1.5", "http://localhost:8080", "https://evil.example")
        origins.forEach { chrome.onGeolocationPermissionsShowPrompt(it, callback) }
        assertEquals(listOf(true, true, true, true, false), origins.map { answers[it] })

        // A trusted origin is refused once the switch is off, and another once permission is
        // revoked, so both conditions are needed for a grant.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        chrome.onGeolocationPermissionsShowPrompt(origins[0], callback)
        assertEquals(false, answers[origins[0]])
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app).denyPermissions(*permissions)
        chrome.onGeolocationPermissionsShowPrompt(origins[1], callback)
        assertEquals(false, answers[origins[1]])
    }

    @Test
    fun alertIsConfirmedWithoutDialog() {
        val chrome = shadowOf(webViewOf(launch().get())).webChromeClient
        var confirmed: Boolean? = null
        // The receiver reads the result flag, which confirm sets to true.
        val result = JsResult { confirmed = it.result }
        // A null view is passed, so the alert handler must not depend on the WebView. Returning
        // true means the client took the alert over.
        assertTrue(chrome.onJsAlert(null, url, "hi", result))
        assertEquals(true, confirmed)
    }

    @Test
    fun backKeyWalksWebViewHistoryFirst() {
        val activity = launch().get()
        val webView = webViewOf(activity)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // When the WebView has history, back is consumed and goBack runs once. Without history the
        // count stays at 1, so the key is not used for WebView navigation.
        shadowOf(webView).setCanGoBack(true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun splashBindingInflatesLinearLayoutAndRejectsNull() {
        val inflater = android.view.LayoutInflater.from(app)
        assertTrue(SplashScreenBinding.inflate(inflater).root is LinearLayout)
        val parent = FrameLayout(app)
        // With attachToParent true, the inflated root must end up as a child of the given parent.
        val binding = SplashScreenBinding.inflate(inflater, parent, true)
        assertSame(parent, binding.root.parent)
        try {
            SplashScreenBinding.bind(null)
            // This line is reached only if bind returned normally, which fails the test.
            throw AssertionError("bind(null) must throw")
        } catch (_: NullPointerException) {
        }
    }
}
