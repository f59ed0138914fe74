/*
 * Binds a RelativeLayout-rooted panel to a CardView, two LinearLayouts and two TextViews. bind
 * resolves the five children in constructor order: firstText, firstLayout, secondLayout,
 * secondText, card. It returns a binding only when all five are non-null; otherwise it throws a
 * NullPointerException whose message carries the resource name of the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.res.ViewIds;
import util.ViewFinder;

public final class CardPanelBinding {
  /**
   * Root as a RelativeLayout, set from the view given to bind; the cast happens in the return
   * statement, after all five lookups.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  private CardPanelBinding(@NonNull RelativeLayout rootView, @NonNull TextView firstText,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout, @NonNull TextView secondText,
      @NonNull CardView card) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.secondText = secondText;
    this.card = card;
  }

  @NonNull
  public static CardPanelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.cardPanelFirstText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.cardPanelFirstLayout;
      LinearLayout firstLayout = ViewFinder.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = ViewIds.cardPanelSecondLayout;
      LinearLayout secondLayout = ViewFinder.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = ViewIds.cardPanelSecondText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.cardPanelCard;
      CardView card = ViewFinder.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      return new CardPanelBinding((RelativeLayout) rootView, firstText, firstLayout, secondLayout, secondText, card);
    }
    // This tail is reached only through a break, because a successful run returns from inside the
    // block, so id always holds the id of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
