/*
 * Walks a view tree recursively. For each view it clears the callback of the background and, for
 * an ImageView, of the image drawable. It empties each non-adapter group only after all its
 * children are done. It keeps no state and is used only through its static method.
 */
package com.hrm.android.market.core.utility;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Helpers for the views of the store screens (not the haptic ViewUtils of the newer screens).
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Called from onDestroyView: detaches the drawables of the view tree from their views and
     * empties every group depth first, so the dropped views no longer hold the bitmaps or the
     * activity. The fragment inflates a new tree the next time it is shown.
     */
    public static void releaseResourse(View view) {
        // A null root or child ends that branch without error.
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            // With no callback, the drawable keeps no reference back to the view it was drawn in.
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before removeAllViews below, since getChildCount drops to zero
            // once the group is emptied.
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseResourse(group.getChildAt(i));
            }
            // An AdapterView manages its own children and does not allow removing them.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
