/*
 * Binds a card layout to typed view references. bind looks up eight required descendants through
 * ViewFinder in a fixed order and casts the root itself to CardView. It then hands all of them to
 * the private constructor. Because bind is the only way to build an instance, every public field
 * of a returned binding holds a view that was found. The first lookup that yields null stops the
 * chain, and bind throws a NullPointerException naming that view's resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.res.ViewIds;
import util.ViewFinder;

public final class CardSummaryBinding {
    /**
     * Holds the same object as cardView, because bind passes the cast root for both parameters.
     */
    private final CardView rootView;
    public final TextView cardTitleText;
    public final TextView labelText;
    public final RelativeLayout iconContainer;
    public final ImageButton menuButton;
    public final CardView cardView;
    public final TextView dateText;
    public final TextView footerText;
    public final TextView valueText;
    public final TextView noteText;

    private CardSummaryBinding(CardView rootView, TextView cardTitleText, TextView labelText, RelativeLayout iconContainer, ImageButton menuButton, CardView cardView, TextView dateText, TextView footerText, TextView valueText, TextView noteText) {
        this.rootView = rootView;
        this.cardTitleText = cardTitleText;
        this.labelText = labelText;
        this.iconContainer = iconContainer;
        this.menuButton = menuButton;
        this.cardView = cardView;
        this.dateText = dateText;
        this.footerText = footerText;
        this.valueText = valueText;
        this.noteText = noteText;
    }

    /**
     * The local id is overwritten just before each lookup, so when a null check fails and control
     * falls out of the nested ifs, id still holds the ID that came back null. For example, if the
     * label view is absent, id equals ViewIds.labelText at the throw and the message names that
     * resource. The remaining six views are never searched.
     */
    public static CardSummaryBinding bind(View view) {
        int id = ViewIds.cardTitleText;
        // Each result's type comes from its local variable. A view found under the right ID but of
        // another class fails the assignment with ClassCastException, not the missing-view
        // exception.
        TextView cardTitleText = ViewFinder.findChildViewById(view, id);
        if (cardTitleText != null) {
            id = ViewIds.labelText;
            TextView labelText = ViewFinder.findChildViewById(view, id);
            if (labelText != null) {
                id = ViewIds.iconContainer;
                RelativeLayout iconContainer = ViewFinder.findChildViewById(view, id);
                if (iconContainer != null) {
                    id = ViewIds.menuButton;
                    ImageButton menuButton = ViewFinder.findChildViewById(view, id);
                    if (menuButton != null) {
                        // The root is cast only after the first four lookups succeed. A root that
                        // is not a CardView therefore throws ClassCastException here, and only in
                        // a layout that has those four views.
                        CardView cardView = (CardView) view;
                        id = ViewIds.dateText;
                        TextView dateText = ViewFinder.findChildViewById(view, id);
                        if (dateText != null) {
                            id = ViewIds.footerText;
                            TextView footerText = ViewFinder.findChildViewById(view, id);
                            if (footerText != null) {
                                id = ViewIds.valueText;
                                TextView valueText = ViewFinder.findChildViewById(view, id);
                                if (valueText != null) {
                                    id = ViewIds.noteText;
                                    TextView noteText = ViewFinder.findChildViewById(view, id);
                                    if (noteText != null) {
                                        // Reached only when all eight lookups returned non-null;
                                        // cardView fills both the rootView and cardView
                                        // parameters.
                                        return new CardSummaryBinding(cardView, cardTitleText, labelText, iconContainer, menuButton, cardView, dateText, footerText, valueText, noteText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only by falling out of a failed check. getResourceName turns the numeric ID into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
