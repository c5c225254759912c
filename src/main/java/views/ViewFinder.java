package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * The view bindings' child lookup: androidx.viewbinding's findChildViewById.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static <T extends View> T findViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
