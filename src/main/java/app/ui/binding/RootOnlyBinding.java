/*
 * Binds a RelativeLayout root with no child lookups: bind checks for null, casts the root and
 * stores it as both rootView and the public layout field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public final class RootOnlyBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layout;

  private RootOnlyBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout layout) {
    this.rootView = rootView;
    this.layout = layout;
  }

  @NonNull
  public static RootOnlyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here.
    RelativeLayout layout = (RelativeLayout) rootView;

    return new RootOnlyBinding((RelativeLayout) rootView, layout);
  }
}
