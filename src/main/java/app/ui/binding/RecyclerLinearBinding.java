/*
 * Wraps a LinearLayout root and the one RecyclerView it must contain, found under the
 * linearRecyclerView ID. bind is the only path to an instance. It reports a missing list by its
 * resource name and casts the root only after the list has been found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class RecyclerLinearBinding {
  private final LinearLayout rootView;

  public final RecyclerView linearRecyclerView;

  private RecyclerLinearBinding(LinearLayout rootView, RecyclerView linearRecyclerView) {
    this.rootView = rootView;
    this.linearRecyclerView = linearRecyclerView;
  }

  public static RecyclerLinearBinding bind(View rootView) {
    final RecyclerView linearRecyclerView = ViewFinder.findChildViewById(rootView, ViewIds.linearRecyclerView);
    if (linearRecyclerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.linearRecyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RecyclerLinearBinding((LinearLayout) rootView, linearRecyclerView);
  }
}
