/*
 * Binds a LinearLayout-rooted tree to a Spinner and a TextView. bind looks up the spinner first
 * and the text second, so when both are absent only the spinner's id is reported in the
 * NullPointerException. When both exist, it casts the root and returns the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class SpinnerTextBinding {
  /**
   * Root typed as LinearLayout; the cast happens in the return, after both lookups, so a wrong
   * root type surfaces as ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView text;

  private SpinnerTextBinding(@NonNull LinearLayout rootView, @NonNull Spinner spinner,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.spinner = spinner;
    this.text = text;
  }

  @NonNull
  public static SpinnerTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.spinnerTextSpinner;
      Spinner spinner = ViewFinder.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = ViewIds.spinnerTextText;
      TextView text = ViewFinder.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new SpinnerTextBinding((LinearLayout) rootView, spinner, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
