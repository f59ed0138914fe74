/*
 * Collects a text view, a RecyclerView, a button and a LinearLayout that sit under a
 * RelativeLayout root into one holder. bind searches for them in that order. The first absent one
 * ends binding with a NullPointerException whose message joins the fixed prefix to that view's
 * resource name. Once all four are found, the root is cast and passed with them to the private
 * constructor, so every instance refers to a complete set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class TextRecyclerBinding {
  private final RelativeLayout rootView;

  public final TextView textListTextView;

  public final RecyclerView textListRecyclerView;

  public final Button textListButton;

  public final LinearLayout textListLayout;

  private TextRecyclerBinding(RelativeLayout rootView, TextView textListTextView,
      RecyclerView textListRecyclerView, Button textListButton, LinearLayout textListLayout) {
    this.rootView = rootView;
    this.textListTextView = textListTextView;
    this.textListRecyclerView = textListRecyclerView;
    this.textListButton = textListButton;
    this.textListLayout = textListLayout;
  }

  /**
   * A root other than a RelativeLayout is caught only at the final cast, so the caller must pass
   * the layout's own root, not a child such as textListLayout.
   */
  public static TextRecyclerBinding bind(View rootView) {
    final TextView textListTextView = ViewFinder.findChildViewById(rootView, ViewIds.textListTextView);
    if (textListTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.textListTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final RecyclerView textListRecyclerView = ViewFinder.findChildViewById(rootView, ViewIds.textListRecyclerView);
    if (textListRecyclerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.textListRecyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final Button textListButton = ViewFinder.findChildViewById(rootView, ViewIds.textListButton);
    if (textListButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.textListButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final LinearLayout textListLayout = ViewFinder.findChildViewById(rootView, ViewIds.textListLayout);
    if (textListLayout == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.textListLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new TextRecyclerBinding((RelativeLayout) rootView, textListTextView, textListRecyclerView,
        textListButton, textListLayout);
  }
}
