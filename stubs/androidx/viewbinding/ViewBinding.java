/*
 * Stand-in for androidx.viewbinding's ViewBinding, which no served package provides: only the
 * member that the app's bindings implement.
 */
package androidx.viewbinding;

import android.view.View;

/** A binding of an inflated layout to its views. */
public interface ViewBinding {
    View getRoot();
}
