/*
 * Gives typed access to an editable list screen: a LinearLayout, a button, a RecyclerView and an
 * EditText, all nested under a RelativeLayout root. The static bind method performs four ID
 * lookups in declaration order. It throws on the first absent view, with that view's resource name
 * in the message. Otherwise it wraps the results in an instance whose fields never change
 * afterwards.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class EditRecyclerBinding {
  private final RelativeLayout rootView;

  public final LinearLayout editListLayout;

  public final Button editListButton;

  public final RecyclerView editListRecyclerView;

  public final EditText editListEditText;

  private EditRecyclerBinding(RelativeLayout rootView, LinearLayout editListLayout,
      Button editListButton, RecyclerView editListRecyclerView, EditText editListEditText) {
    this.rootView = rootView;
    this.editListLayout = editListLayout;
    this.editListButton = editListButton;
    this.editListRecyclerView = editListRecyclerView;
    this.editListEditText = editListEditText;
  }

  /**
   * editListLayout is a child found by ID and is not the root. The root is never looked up by ID,
   * only cast at the end. So a root that is not a RelativeLayout gets through all four searches
   * and only then fails with ClassCastException.
   */
  public static EditRecyclerBinding bind(View rootView) {
    final LinearLayout editListLayout = ViewFinder.findChildViewById(rootView, ViewIds.editListLayout);
    if (editListLayout == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.editListLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final Button editListButton = ViewFinder.findChildViewById(rootView, ViewIds.editListButton);
    if (editListButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.editListButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final RecyclerView editListRecyclerView = ViewFinder.findChildViewById(rootView, ViewIds.editListRecyclerView);
    if (editListRecyclerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.editListRecyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final EditText editListEditText = ViewFinder.findChildViewById(rootView, ViewIds.editListEditText);
    if (editListEditText == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.editListEditText);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new EditRecyclerBinding((RelativeLayout) rootView, editListLayout, editListButton,
        editListRecyclerView, editListEditText);
  }
}
