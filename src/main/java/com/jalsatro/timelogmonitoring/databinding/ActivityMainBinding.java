/*
 * Wraps the inflated main layout in a view-binding object; both inflate overloads end in bind,
 * which checks for null and looks up the WebView.
 */
package com.jalsatro.timelogmonitoring.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.jalsatro.timelogmonitoring.R;

/**
 * Holds the root FrameLayout and the WebView found inside it. The constructor is private, so
 * instances come only from bind.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final WebView webView;

    private ActivityMainBinding(FrameLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; the root is added by hand afterwards, so bind always gets
        // the layout root. If attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        WebView webView = rootView.findViewById(R.id.webView);
        if (webView == null) {
            throw new NullPointerException("Missing required view with ID: webView");
        }
        // The cast requires the layout's root to be a FrameLayout; any other root throws
        // ClassCastException.
        return new ActivityMainBinding((FrameLayout) rootView, webView);
    }
}
