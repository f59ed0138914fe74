/*
 * Wraps a root view that must itself be a Toolbar. bind rejects null with a NullPointerException,
 * casts the view and keeps it for getToolbar, with no child lookups.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarBinding {

    private final Toolbar toolbar;

    private ToolbarBinding(Toolbar toolbar1) {
        this.toolbar = toolbar1;
    }

    public static ToolbarBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a Toolbar throws ClassCastException here.
        return new ToolbarBinding((Toolbar) rootView);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

}
