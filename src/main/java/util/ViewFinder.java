package util;

import android.view.View;
import android.view.ViewGroup;

/** Finds the views a binding needs below the root of an inflated layout. */
public final class ViewFinder {

  private ViewFinder() {
  }

  /**
   * Searches the children of rootView (and their subtrees) for id; the root's own id never
   * matches. Returns null when rootView is no ViewGroup or no child has the id.
   */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    final ViewGroup rootViewGroup = (ViewGroup) rootView;
    final int childCount = rootViewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final T view = rootViewGroup.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
