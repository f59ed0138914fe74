/*
 * Looks up the eleven child views of a sign in screen and holds them in final public fields. bind
 * checks them in a fixed order and throws a NullPointerException naming the first missing id. Only
 * when all are found does it cast the root to RelativeLayout and build the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import util.ViewFinder;
import app.res.ViewIds;

/**
 * View binding for the sign in layout.
 */
public final class SignInBinding {
  /**
   * These fields are never null once bind returns, since the private constructor is reached only
   * after every lookup has passed.
   */
  public final LinearLayout formLayout;

  public final LinearLayout emailLayout;

  public final LinearLayout passwordLayout;

  public final Button submitButton;

  public final CoordinatorLayout snackbarContainer;

  public final EditText emailInput;

  public final EditText passwordInput;

  public final ProgressBar progressBar;

  public final TextView errorText;

  public final ImageView logoImage;

  public final TextView footerText;

  /** The RelativeLayout of this layout. */
  private final RelativeLayout rootLayout;

  /**
   * Argument order must match the call in bind. Several arguments share a type (three
   * LinearLayouts, two EditTexts, two TextViews), so a swap would compile and bind the wrong view.
   */
  private SignInBinding(RelativeLayout rootView, LinearLayout formLayout, LinearLayout emailLayout,
      LinearLayout passwordLayout, Button submitButton, CoordinatorLayout snackbarContainer,
      EditText emailInput, EditText passwordInput, ProgressBar progressBar, TextView errorText,
      ImageView logoImage, TextView footerText) {
    this.rootLayout = rootView;
    this.formLayout = formLayout;
    this.emailLayout = emailLayout;
    this.passwordLayout = passwordLayout;
    this.submitButton = submitButton;
    this.snackbarContainer = snackbarContainer;
    this.emailInput = emailInput;
    this.passwordInput = passwordInput;
    this.progressBar = progressBar;
    this.errorText = errorText;
    this.logoImage = logoImage;
    this.footerText = footerText;
  }

  public static SignInBinding bind(View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // A break skips the return and falls through to the error code with id still set to the failed
    // lookup.
    missingId: {
      id = ViewIds.form_layout;
      LinearLayout formLayout = ViewFinder.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = ViewIds.email_layout;
      LinearLayout emailLayout = ViewFinder.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = ViewIds.password_layout;
      LinearLayout passwordLayout = ViewFinder.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = ViewIds.submit_button;
      Button submitButton = ViewFinder.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = ViewIds.snackbar_container;
      CoordinatorLayout snackbarContainer = ViewFinder.findChildViewById(rootView, id);
      if (snackbarContainer == null) {
        break missingId;
      }

      id = ViewIds.email_input;
      EditText emailInput = ViewFinder.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = ViewIds.password_input;
      EditText passwordInput = ViewFinder.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = ViewIds.progress_bar;
      ProgressBar progressBar = ViewFinder.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.error_text;
      TextView errorText = ViewFinder.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ViewIds.logo_image;
      ImageView logoImage = ViewFinder.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.footer_text;
      TextView footerText = ViewFinder.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Casting to RelativeLayout throws ClassCastException if the root is another type, even
      // though every child was found.
      return new SignInBinding((RelativeLayout) rootView, formLayout, emailLayout, passwordLayout,
          submitButton, snackbarContainer, emailInput, passwordInput, progressBar, errorText,
          logoImage, footerText);
    }
    // getResourceName itself throws Resources.NotFoundException if id names no resource. Example:
    // with email_input missing, the five earlier views were found and the message names
    // email_input's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
