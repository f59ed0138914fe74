/*
 * Binds a dialog layout, rooted in a RelativeLayout, to its two buttons, a content panel and two
 * text views. bind looks up the five children in a fixed order and nests the checks, so the first
 * null result stops the chain. Only when all five exist does it cast the root and build the
 * instance through the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

public final class DialogActionsBinding {
    private final RelativeLayout rootView;
    public final Button cancelButton;
    public final Button confirmButton;
    public final RelativeLayout contentPanel;
    public final TextView messageText;
    public final TextView titleText;

    private DialogActionsBinding(RelativeLayout rootView, Button cancelButton, Button confirmButton, RelativeLayout contentPanel, TextView messageText, TextView titleText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.contentPanel = contentPanel;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    /**
     * id is set before each of the five lookups, so at the throw it names the view that failed. If
     * contentPanel is missing, the message reports ViewIds.contentPanel, and messageText and
     * titleText are never searched.
     */
    public static DialogActionsBinding bind(View view) {
        int id = ViewIds.cancelButton;
        Button cancelButton = ViewFinder.findChildViewById(view, id);
        if (cancelButton != null) {
            id = ViewIds.confirmButton;
            Button confirmButton = ViewFinder.findChildViewById(view, id);
            if (confirmButton != null) {
                id = ViewIds.contentPanel;
                RelativeLayout contentPanel = ViewFinder.findChildViewById(view, id);
                if (contentPanel != null) {
                    id = ViewIds.messageText;
                    TextView messageText = ViewFinder.findChildViewById(view, id);
                    if (messageText != null) {
                        id = ViewIds.titleText;
                        TextView titleText = ViewFinder.findChildViewById(view, id);
                        if (titleText != null) {
                            // The RelativeLayout cast comes last, so a root of another type is
                            // only detected once all five children have been found.
                            return new DialogActionsBinding((RelativeLayout) view, cancelButton, confirmButton, contentPanel, messageText, titleText);
                        }
                    }
                }
            }
        }
        // The message carries the resource name resolved from id rather than the bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
