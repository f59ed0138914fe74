/*
 * Binds a summary layout under a RelativeLayout root: one Button and eight TextViews numbered
 * first to eighth. bind looks up the button, then the text views in their numbered order. It
 * throws a NullPointerException carrying the resource name of the first view missing. Otherwise it
 * casts the root and returns a holder with nine public final view fields. The class only collects
 * references; it sets no text, visibility or listener on them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

public final class SummaryBinding {
  private final RelativeLayout rootView;

  public final Button summaryButton;

  public final TextView summaryFirstTextView;

  public final TextView summarySecondTextView;

  public final TextView summaryThirdTextView;

  public final TextView summaryFourthTextView;

  public final TextView summaryFifthTextView;

  public final TextView summarySixthTextView;

  public final TextView summarySeventhTextView;

  public final TextView summaryEighthTextView;

  /**
   * Eight parameters share the TextView type, so the compiler cannot catch a reordering. The call
   * at the end of bind must list them first through eighth to match the fields that store them.
   */
  private SummaryBinding(RelativeLayout rootView, Button summaryButton,
      TextView summaryFirstTextView, TextView summarySecondTextView,
      TextView summaryThirdTextView, TextView summaryFourthTextView,
      TextView summaryFifthTextView, TextView summarySixthTextView,
      TextView summarySeventhTextView, TextView summaryEighthTextView) {
    this.rootView = rootView;
    this.summaryButton = summaryButton;
    this.summaryFirstTextView = summaryFirstTextView;
    this.summarySecondTextView = summarySecondTextView;
    this.summaryThirdTextView = summaryThirdTextView;
    this.summaryFourthTextView = summaryFourthTextView;
    this.summaryFifthTextView = summaryFifthTextView;
    this.summarySixthTextView = summarySixthTextView;
    this.summarySeventhTextView = summarySeventhTextView;
    this.summaryEighthTextView = summaryEighthTextView;
  }

  /**
   * Nine checks run in sequence. For example, with summarySixthTextView absent, the button and the
   * first five text views are found and the seventh lookup returns null. The message then names
   * the sixth view's resource, and the seventh and eighth views are never searched. If an ID is
   * missing from the app's resources, getResourceName throws Resources.NotFoundException before
   * the NullPointerException is built.
   */
  public static SummaryBinding bind(View rootView) {
    final Button summaryButton = ViewFinder.findChildViewById(rootView, ViewIds.summaryButton);
    if (summaryButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summaryButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summaryFirstTextView = ViewFinder.findChildViewById(rootView, ViewIds.summaryFirstTextView);
    if (summaryFirstTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summaryFirstTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summarySecondTextView = ViewFinder.findChildViewById(rootView, ViewIds.summarySecondTextView);
    if (summarySecondTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summarySecondTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summaryThirdTextView = ViewFinder.findChildViewById(rootView, ViewIds.summaryThirdTextView);
    if (summaryThirdTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summaryThirdTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summaryFourthTextView = ViewFinder.findChildViewById(rootView, ViewIds.summaryFourthTextView);
    if (summaryFourthTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summaryFourthTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summaryFifthTextView = ViewFinder.findChildViewById(rootView, ViewIds.summaryFifthTextView);
    if (summaryFifthTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summaryFifthTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summarySixthTextView = ViewFinder.findChildViewById(rootView, ViewIds.summarySixthTextView);
    if (summarySixthTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summarySixthTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView summarySeventhTextView = ViewFinder.findChildViewById(rootView, ViewIds.summarySeventhTextView);
    if (summarySeventhTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summarySeventhTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Last check; past it every argument handed to the constructor is non-null.
    final TextView summaryEighthTextView = ViewFinder.findChildViewById(rootView, ViewIds.summaryEighthTextView);
    if (summaryEighthTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.summaryEighthTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast runs only after all nine lookups, so a root that is not a RelativeLayout goes
    // through the full search before failing with ClassCastException.
    return new SummaryBinding((RelativeLayout) rootView, summaryButton, summaryFirstTextView,
        summarySecondTextView, summaryThirdTextView, summaryFourthTextView, summaryFifthTextView,
        summarySixthTextView, summarySeventhTextView, summaryEighthTextView);
  }
}
