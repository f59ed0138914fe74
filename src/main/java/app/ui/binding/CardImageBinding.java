/*
 * Binds a LinearLayout-rooted tree to a CardView, an ImageView and a TextView, found by their
 * ViewIds constants. bind checks the three lookups in order. It either builds the binding through
 * the private constructor or throws a NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.res.ViewIds;
import util.ViewFinder;

public final class CardImageBinding {
  /**
   * Holds the view passed to bind, typed as LinearLayout; bind casts it only after all three
   * lookups, so a root of another type throws ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  private CardImageBinding(@NonNull LinearLayout rootView, @NonNull CardView card,
      @NonNull ImageView image, @NonNull TextView text) {
    this.rootView = rootView;
    this.card = card;
    this.image = image;
    this.text = text;
  }

  @NonNull
  public static CardImageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.cardImageCard;
      CardView card = ViewFinder.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = ViewIds.cardImageImage;
      ImageView image = ViewFinder.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds.cardImageText;
      TextView text = ViewFinder.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new CardImageBinding((LinearLayout) rootView, card, image, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
