/*
 * Binds a card layout with one required child, a message text view: bind looks it up, throws a
 * NullPointerException naming its resource if absent, then casts the root to CardView and stores
 * it as both rootView and cardView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.res.ViewIds;
import util.ViewFinder;

public final class CardTextBinding {
    private final CardView rootView;
    public final CardView cardView;
    public final TextView messageText;

    private CardTextBinding(CardView rootView, TextView messageText, CardView cardView) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.cardView = cardView;
    }

    public static CardTextBinding bind(View view) {
        TextView messageText = ViewFinder.findChildViewById(view, ViewIds.cardMessageText);
        if (messageText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ViewIds.cardMessageText)));
        }
        // The cast follows the lookup, so a root that has the message view but is not a CardView
        // throws ClassCastException instead.
        CardView cardView = (CardView) view;
        return new CardTextBinding(cardView, messageText, cardView);
    }
}
