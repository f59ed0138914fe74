/*
 * Binds a LinearLayout root to its one required button: bind looks the button up, throws a
 * NullPointerException naming its resource if absent, and otherwise casts the root and stores
 * both.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.res.ViewIds;
import util.ViewFinder;

public final class SingleButtonBinding {
    private final LinearLayout rootView;
    public final Button actionButton;

    private SingleButtonBinding(LinearLayout rootView, Button actionButton) {
        this.rootView = rootView;
        this.actionButton = actionButton;
    }

    public static SingleButtonBinding bind(View view) {
        Button actionButton = ViewFinder.findChildViewById(view, ViewIds.actionButton);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ViewIds.actionButton)));
        }
        // The LinearLayout cast follows the lookup, so a root of another type surfaces as
        // ClassCastException only when the button exists.
        return new SingleButtonBinding((LinearLayout) view, actionButton);
    }
}
