/*
 * Binds a RelativeLayout root to its one required button: bind looks the button up, throws a
 * NullPointerException naming its resource if absent, and otherwise casts the root and stores
 * both.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.res.ViewIds;
import util.ViewFinder;

public final class PrimaryButtonBinding {
    private final RelativeLayout rootView;
    public final Button okButton;

    private PrimaryButtonBinding(RelativeLayout rootView, Button okButton) {
        this.rootView = rootView;
        this.okButton = okButton;
    }

    public static PrimaryButtonBinding bind(View view) {
        Button okButton = ViewFinder.findChildViewById(view, ViewIds.okButton);
        if (okButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ViewIds.okButton)));
        }
        // The cast runs after the lookup, so a wrong root type is only reported once the button
        // has been found.
        return new PrimaryButtonBinding((RelativeLayout) view, okButton);
    }
}
