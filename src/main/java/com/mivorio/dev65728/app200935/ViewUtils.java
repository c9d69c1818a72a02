/*
 * Appends an inflated layout as the last child of a view group, and skips a zero resource id.
 */
package com.mivorio.dev65728.app200935;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Inflates layoutResId and adds it as the last child of parent. Returns the new view, or null
     * when layoutResId is 0 (a network without a layout).
     */
    static View inflateLayout(View parent, int layoutResId) {
        if (layoutResId == 0) {
            return null;
        }
        ViewGroup group = (ViewGroup) parent;
        // Passing group with attachToRoot false gives the view the group's layout params, and
        // addView then attaches it. parent must be a ViewGroup, or the cast above throws.
        View view = LayoutInflater.from(group.getContext()).inflate(layoutResId, group, false);
        group.addView(view);
        return view;
    }
}
