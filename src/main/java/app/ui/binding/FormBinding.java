/*
 * Wraps a form layout with ten required widgets under a RelativeLayout root: two EditTexts for
 * input, two Spinners, one Button and five TextViews. bind is the entry point. It searches for
 * each ID in the same order as the constructor parameters and throws a NullPointerException naming
 * the first ID it cannot find. Only after all ten succeed does it cast the root and build the
 * instance. Every field is public and final, so callers read widgets directly but cannot replace
 * them after binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

public final class FormBinding {
  private final RelativeLayout rootView;

  public final EditText formEditText;

  public final TextView formTextView;

  public final Spinner formSpinner;

  public final Button formButton;

  public final Spinner formSecondSpinner;

  public final TextView formSecondTextView;

  public final EditText formSecondEditText;

  public final TextView formThirdTextView;

  public final TextView formFourthTextView;

  public final TextView formFifthTextView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The argument order must match the call at the end of bind. Several parameters share a type, so
   * a swap would still compile and quietly store views in the wrong fields.
   */
  private FormBinding(RelativeLayout rootView, EditText formEditText, TextView formTextView,
      Spinner formSpinner, Button formButton, Spinner formSecondSpinner,
      TextView formSecondTextView, EditText formSecondEditText, TextView formThirdTextView,
      TextView formFourthTextView, TextView formFifthTextView) {
    this.rootView = rootView;
    this.formEditText = formEditText;
    this.formTextView = formTextView;
    this.formSpinner = formSpinner;
    this.formButton = formButton;
    this.formSecondSpinner = formSecondSpinner;
    this.formSecondTextView = formSecondTextView;
    this.formSecondEditText = formSecondEditText;
    this.formThirdTextView = formThirdTextView;
    this.formFourthTextView = formFourthTextView;
    this.formFifthTextView = formFifthTextView;
  }

  /**
   * Ten lookups run in sequence. Example: if formSecondSpinner is absent, the first four lookups
   * succeed and the fifth returns null. The method then throws with formSecondSpinner's full
   * resource name, and the remaining five views are never searched.
   */
  public static FormBinding bind(View rootView) {
    final EditText formEditText = ViewFinder.findChildViewById(rootView, ViewIds.formEditText);
    if (formEditText == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formEditText);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView formTextView = ViewFinder.findChildViewById(rootView, ViewIds.formTextView);
    if (formTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final Spinner formSpinner = ViewFinder.findChildViewById(rootView, ViewIds.formSpinner);
    if (formSpinner == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formSpinner);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final Button formButton = ViewFinder.findChildViewById(rootView, ViewIds.formButton);
    if (formButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final Spinner formSecondSpinner = ViewFinder.findChildViewById(rootView, ViewIds.formSecondSpinner);
    if (formSecondSpinner == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formSecondSpinner);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView formSecondTextView = ViewFinder.findChildViewById(rootView, ViewIds.formSecondTextView);
    if (formSecondTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formSecondTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final EditText formSecondEditText = ViewFinder.findChildViewById(rootView, ViewIds.formSecondEditText);
    if (formSecondEditText == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formSecondEditText);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView formThirdTextView = ViewFinder.findChildViewById(rootView, ViewIds.formThirdTextView);
    if (formThirdTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formThirdTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView formFourthTextView = ViewFinder.findChildViewById(rootView, ViewIds.formFourthTextView);
    if (formFourthTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formFourthTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Last of the ten checks; once it passes, every constructor argument is known to be non-null.
    final TextView formFifthTextView = ViewFinder.findChildViewById(rootView, ViewIds.formFifthTextView);
    if (formFifthTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.formFifthTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FormBinding((RelativeLayout) rootView, formEditText, formTextView, formSpinner,
        formButton, formSecondSpinner, formSecondTextView, formSecondEditText, formThirdTextView,
        formFourthTextView, formFifthTextView);
  }
}
