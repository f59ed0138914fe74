/*
 * Holds two required buttons under a LinearLayout root. bind searches for firstButton and then
 * secondButton, and throws a NullPointerException with the resource name of whichever is absent. A
 * missing first button therefore hides whether the second one exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.res.ViewIds;
import util.ViewFinder;

public final class TwoButtonBinding {
  private final LinearLayout rootView;

  public final Button firstButton;

  public final Button secondButton;

  private TwoButtonBinding(LinearLayout rootView, Button firstButton, Button secondButton) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  /**
   * Both parameters are Buttons, so the constructor call must keep first before second; a swap
   * would compile and cross the fields.
   */
  public static TwoButtonBinding bind(View rootView) {
    final Button firstButton = ViewFinder.findChildViewById(rootView, ViewIds.firstButton);
    if (firstButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.firstButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final Button secondButton = ViewFinder.findChildViewById(rootView, ViewIds.secondButton);
    if (secondButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.secondButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new TwoButtonBinding((LinearLayout) rootView, firstButton, secondButton);
  }
}
