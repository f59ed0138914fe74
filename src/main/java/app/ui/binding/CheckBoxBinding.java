/*
 * Binds a LinearLayout-rooted row to a CheckBox and two TextViews, and also exposes the root
 * itself as rootLayout. bind looks up the three children by id and throws a NullPointerException
 * naming the first missing resource. When all three are found, it casts the root for both rootView
 * and rootLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import util.ViewFinder;

public final class CheckBoxBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  /**
   * Refers to the same LinearLayout as rootView; bind produces it by a cast, so it can never
   * trigger the missing-view error.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  private CheckBoxBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.firstText = firstText;
    this.secondText = secondText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static CheckBoxBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is not found.
    int id;
    missingId: {
      id = ViewIds.checkBoxCheck;
      CheckBox checkBox = ViewFinder.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.checkBoxFirstText;
      TextView firstText = ViewFinder.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.checkBoxSecondText;
      TextView secondText = ViewFinder.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // Cast after all lookups; a root of another type throws ClassCastException here, not the
      // missing-view exception.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new CheckBoxBinding((LinearLayout) rootView, checkBox, firstText, secondText, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
