// Stand-in for androidx.viewbinding (not served here): the lookup that generated bindings use.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    /** Finds the view with the id below rootView, or null when there is none. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Can return rootView itself; androidx searches only its children.
        return rootView instanceof ViewGroup ? rootView.findViewById(id) : null;
    }
}
