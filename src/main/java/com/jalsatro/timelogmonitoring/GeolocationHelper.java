/*
 * Passes a WebView geolocation decision back through the platform-supplied callback.
 */
package com.jalsatro.timelogmonitoring;

import android.webkit.GeolocationPermissions;

/** Answers WebView geolocation prompts; the decision is not retained, so each prompt is decided anew. */
public final class GeolocationHelper {
    private GeolocationHelper() {}

    /**
     * The callback must be non-null; allow grants or denies location access to origin.
     */
    public static void respond(GeolocationPermissions.Callback callback, String origin, boolean allow) {
        callback.invoke(origin, allow, false);
    }
}
