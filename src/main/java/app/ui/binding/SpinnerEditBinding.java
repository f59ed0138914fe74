/*
 * Binds a RelativeLayout-rooted form to two Buttons, a nested RelativeLayout, an EditText, a
 * Spinner and two TextViews. bind runs seven lookups in order, five of them with edit ids that
 * EditTextBinding also uses. It throws a NullPointerException with the first missing id's resource
 * name; otherwise it builds the binding with the cast root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class SpinnerEditBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final EditText editText;

  @NonNull
  public final Spinner spinner;

  /**
   * Looked up with editSecondText, which EditTextBinding maps to its own secondText, so this
   * binding's firstText uses that same id.
   */
  @NonNull
  public final TextView firstText;

  /**
   * Looked up with spinnerEditThirdText, not with an edit id.
   */
  @NonNull
  public final TextView secondText;

  private SpinnerEditBinding(@NonNull RelativeLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull RelativeLayout relativeLayout, @NonNull EditText editText,
      @NonNull Spinner spinner, @NonNull TextView firstText, @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.relativeLayout = relativeLayout;
    this.editText = editText;
    this.spinner = spinner;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @NonNull
  public static SpinnerEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      // editFirstText, which EditTextBinding requires, is not looked up here, so a tree lacking it
      // can still bind.
      id = ViewIds.editFirstButton;
      Button firstButton = ViewFinder.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.editSecondButton;
      Button secondButton = ViewFinder.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ViewIds.editRelativeLayout;
      RelativeLayout relativeLayout = ViewFinder.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = ViewIds.editInput;
      EditText editText = ViewFinder.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = ViewIds.spinnerEditSpinner;
      Spinner spinner = ViewFinder.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = ViewIds.editSecondText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.spinnerEditThirdText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      return new SpinnerEditBinding((RelativeLayout) rootView, firstButton, secondButton, relativeLayout, editText, spinner, firstText, secondText);
    }
    // For example, with spinnerEditSpinner absent, the four edit lookups succeed, id stays at the
    // spinner's id, and the two text lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
