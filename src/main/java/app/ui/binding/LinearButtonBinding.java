/*
 * Binds a LinearLayout-rooted tree to its single Button, found by ViewIds.singleButton, and throws
 * a NullPointerException naming that id when the lookup yields null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class LinearButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  private LinearButtonBinding(@NonNull LinearLayout rootView, @NonNull Button button) {
    this.rootView = rootView;
    this.button = button;
  }

  @NonNull
  public static LinearButtonBinding bind(@NonNull View rootView) {
    // With one lookup, id can only be singleButton when the labelled block is left by break, so
    // the message always names that resource.
    int id;
    missingId: {
      id = ViewIds.singleButton;
      Button button = ViewFinder.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      return new LinearButtonBinding((LinearLayout) rootView, button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
