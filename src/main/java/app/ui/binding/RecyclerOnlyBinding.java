/*
 * Pairs a LinearLayout root with its required RecyclerView, found under the recyclerView ID. If
 * the list is missing, bind throws with its resource name. Otherwise it casts the root and returns
 * a holder whose field never changes.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class RecyclerOnlyBinding {
  private final LinearLayout rootView;

  public final RecyclerView recyclerView;

  private RecyclerOnlyBinding(LinearLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public static RecyclerOnlyBinding bind(View rootView) {
    final RecyclerView recyclerView = ViewFinder.findChildViewById(rootView, ViewIds.recyclerView);
    if (recyclerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.recyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RecyclerOnlyBinding((LinearLayout) rootView, recyclerView);
  }
}
