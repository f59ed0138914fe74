/*
 * Binds a tree rooted in an androidx PercentRelativeLayout to two RelativeLayouts, a LinearLayout,
 * an ImageButton and three TextViews, and exposes the root itself as rootLayout. bind runs seven
 * id lookups in constructor order and casts the root between the second and third. It then builds
 * the binding or throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.res.ViewIds;
import util.ViewFinder;

public final class PercentLayoutBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final RelativeLayout firstRelativeLayout;

  /**
   * Same object as rootView; it comes from a cast in bind rather than from a lookup, so it has no
   * id of its own.
   */
  @NonNull
  public final PercentRelativeLayout rootLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RelativeLayout secondRelativeLayout;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Filled from percentThirdText, so this field named textView holds the third text view.
   */
  @NonNull
  public final TextView textView;

  private PercentLayoutBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull RelativeLayout firstRelativeLayout, @NonNull ImageButton imageButton,
      @NonNull PercentRelativeLayout rootLayout, @NonNull LinearLayout linearLayout, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull RelativeLayout secondRelativeLayout, @NonNull TextView textView) {
    this.rootView = rootView;
    this.firstRelativeLayout = firstRelativeLayout;
    this.imageButton = imageButton;
    this.rootLayout = rootLayout;
    this.linearLayout = linearLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.secondRelativeLayout = secondRelativeLayout;
    this.textView = textView;
  }

  @NonNull
  public static PercentLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.percentFirstRelativeLayout;
      RelativeLayout firstRelativeLayout = ViewFinder.findChildViewById(rootView, id);
      if (firstRelativeLayout == null) {
        break missingId;
      }

      id = ViewIds.percentImageButton;
      ImageButton imageButton = ViewFinder.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      // This cast runs after only two lookups: if the root is not a PercentRelativeLayout,
      // ClassCastException is thrown here, and later ids such as percentLinearLayout are never
      // checked.
      PercentRelativeLayout rootLayout = (PercentRelativeLayout) rootView;

      id = ViewIds.percentLinearLayout;
      LinearLayout linearLayout = ViewFinder.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = ViewIds.percentFirstText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.percentSecondText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.percentSecondRelativeLayout;
      RelativeLayout secondRelativeLayout = ViewFinder.findChildViewById(rootView, id);
      if (secondRelativeLayout == null) {
        break missingId;
      }

      id = ViewIds.percentThirdText;
      TextView textView = ViewFinder.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast again for rootView; since the earlier cast succeeded, this one cannot
      // fail.
      return new PercentLayoutBinding((PercentRelativeLayout) rootView, firstRelativeLayout, imageButton, rootLayout, linearLayout, firstText, secondText, secondRelativeLayout, textView);
    }
    // Example: with percentSecondText absent, the first four lookups succeed, id stays
    // percentSecondText, and the message reports that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
