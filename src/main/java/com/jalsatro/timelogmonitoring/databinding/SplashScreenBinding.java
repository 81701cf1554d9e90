/*
 * Wraps the inflated splash-screen layout in a view-binding object; both inflate overloads end in
 * bind, which checks for null and casts the root.
 */
package com.jalsatro.timelogmonitoring.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.jalsatro.timelogmonitoring.R;

public final class SplashScreenBinding implements ViewBinding {
    private final LinearLayout rootView;

    private SplashScreenBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the caller must attach the root itself.
     */
    public static SplashScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SplashScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes false so that attaching happens only once, below.
        View root = inflater.inflate(R.layout.splash_screen, parent, false);
        // True here requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SplashScreenBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a LinearLayout throws ClassCastException.
        return new SplashScreenBinding((LinearLayout) rootView);
    }
}
