/*
 * Binds a RelativeLayout-rooted form to two TextViews, two Buttons, a nested RelativeLayout and an
 * EditText. bind checks six ids in a fixed order through ViewFinder. On the first null result it
 * breaks out of the labelled block, so the shared tail can name that id in a NullPointerException.
 * On success the private constructor receives the cast root first, then the children in lookup
 * order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class EditTextBinding {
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
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  private EditTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView firstText,
      @NonNull Button firstButton, @NonNull Button secondButton, @NonNull RelativeLayout relativeLayout,
      @NonNull EditText editText, @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.relativeLayout = relativeLayout;
    this.editText = editText;
    this.secondText = secondText;
  }

  @NonNull
  public static EditTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.editFirstText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      // editFirstButton, editSecondButton, editRelativeLayout, editInput and editSecondText are
      // also looked up by SpinnerEditBinding, so renaming or removing one of these ids affects
      // both bindings.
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

      id = ViewIds.editSecondText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      return new EditTextBinding((RelativeLayout) rootView, firstText, firstButton, secondButton, relativeLayout, editText, secondText);
    }
    // Example: if editInput is absent, the four earlier lookups succeed, id stays at editInput,
    // and the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
