/*
 * Wraps a view tree rooted in a RelativeLayout in typed references to a Button, a LinearLayout and
 * a TextView. bind looks up each child by its ViewIds constant and throws on the first one
 * missing. Otherwise it casts the root and passes all four views to the private constructor, so
 * bind is the only way to get an instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class ButtonLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView textView;

  private ButtonLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull LinearLayout layout, @NonNull TextView textView) {
    this.rootView = rootView;
    this.button = button;
    this.layout = layout;
    this.textView = textView;
  }

  @NonNull
  public static ButtonLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.buttonLayoutButton;
      Button button = ViewFinder.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.buttonLayoutContainer;
      LinearLayout layout = ViewFinder.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ViewIds.buttonLayoutText;
      TextView textView = ViewFinder.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a root that is not a
      // RelativeLayout raises ClassCastException rather than the missing-view error.
      return new ButtonLayoutBinding((RelativeLayout) rootView, button, layout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
