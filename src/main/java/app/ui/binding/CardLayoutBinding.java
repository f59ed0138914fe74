/*
 * Binds a RelativeLayout-rooted card layout to thirteen public view references: three
 * LinearLayouts, three RelativeLayouts, six TextViews and a CardView. bind performs twelve id
 * lookups, one per child, and takes the thirteenth reference, rootLayout, from the root itself
 * rather than from a lookup. Lookups run in the constructor's parameter order, not in field order.
 * The first null result ends the labelled block and reports that id.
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

public final class CardLayoutBinding {
  /**
   * Root as a RelativeLayout; the same object is also stored in rootLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  @NonNull
  public final RelativeLayout firstRelativeLayout;

  /**
   * Same object as rootView, exposed publicly; bind fills it by casting the root, not by an id
   * lookup.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout secondRelativeLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  /**
   * Parameters arrive in bind's lookup order, with rootLayout and secondRelativeLayout last, which
   * differs from field declaration order; because arguments are matched by position, swapping two
   * of the same type still compiles.
   */
  private CardLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView titleText,
      @NonNull LinearLayout layout, @NonNull TextView textView, @NonNull LinearLayout secondLayout,
      @NonNull LinearLayout thirdLayout, @NonNull TextView thirdText, @NonNull TextView fourthText,
      @NonNull TextView fifthText, @NonNull TextView sixthText, @NonNull RelativeLayout firstRelativeLayout,
      @NonNull CardView card, @NonNull RelativeLayout rootLayout, @NonNull RelativeLayout secondRelativeLayout) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.layout = layout;
    this.textView = textView;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.firstRelativeLayout = firstRelativeLayout;
    this.card = card;
    this.rootLayout = rootLayout;
    this.secondRelativeLayout = secondRelativeLayout;
  }

  @NonNull
  public static CardLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.cardLayoutTitleText;
      TextView titleText = ViewFinder.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutFirstLayout;
      LinearLayout layout = ViewFinder.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // The variable textView is filled from cardLayoutSecondText, so the field named textView
      // maps to the second text id.
      id = ViewIds.cardLayoutSecondText;
      TextView textView = ViewFinder.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutSecondLayout;
      LinearLayout secondLayout = ViewFinder.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutThirdLayout;
      LinearLayout thirdLayout = ViewFinder.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutThirdText;
      TextView thirdText = ViewFinder.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutFourthText;
      TextView fourthText = ViewFinder.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutFifthText;
      TextView fifthText = ViewFinder.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutSixthText;
      TextView sixthText = ViewFinder.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutFirstRelativeLayout;
      RelativeLayout firstRelativeLayout = ViewFinder.findChildViewById(rootView, id);
      if (firstRelativeLayout == null) {
        break missingId;
      }

      id = ViewIds.cardLayoutCard;
      CardView card = ViewFinder.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // This cast runs before the last lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when secondRelativeLayout is also missing; once this cast
      // succeeds, the later cast in the return cannot fail.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = ViewIds.cardLayoutSecondRelativeLayout;
      RelativeLayout secondRelativeLayout = ViewFinder.findChildViewById(rootView, id);
      if (secondRelativeLayout == null) {
        break missingId;
      }

      return new CardLayoutBinding((RelativeLayout) rootView, titleText, layout, textView, secondLayout, thirdLayout, thirdText, fourthText, fifthText, sixthText, firstRelativeLayout, card, rootLayout, secondRelativeLayout);
    }
    // id still holds the value assigned just before the failing lookup; for example, if the card
    // is absent, id is cardLayoutCard and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
