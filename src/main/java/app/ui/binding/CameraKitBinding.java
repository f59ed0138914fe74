/*
 * Holds typed references to a camera screen's two image buttons, its CameraKitView preview and a
 * text view, all found once under a RelativeLayout root. The constructor is private, so bind is
 * the only way to build an instance. bind resolves each child by ID in a fixed order and stops at
 * the first one that is absent. The public fields are final, so a binding stays tied to the tree
 * it was built from; a new tree needs a new call to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

import com.camerakit.CameraKitView;

public final class CameraKitBinding {
  private final RelativeLayout rootView;

  public final ImageButton cameraButton;

  public final CameraKitView cameraView;

  public final TextView cameraTextView;

  public final ImageButton cameraSecondButton;

  private CameraKitBinding(RelativeLayout rootView, ImageButton cameraButton,
      CameraKitView cameraView, TextView cameraTextView, ImageButton cameraSecondButton) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.cameraView = cameraView;
    this.cameraTextView = cameraTextView;
    this.cameraSecondButton = cameraSecondButton;
  }

  /**
   * Precondition: rootView must be a RelativeLayout that contains all four IDs. A missing child
   * raises a NullPointerException naming its resource. A root of the wrong type raises
   * ClassCastException only at the final cast, after every lookup has passed.
   */
  public static CameraKitBinding bind(View rootView) {
    final ImageButton cameraButton = ViewFinder.findChildViewById(rootView, ViewIds.cameraButton);
    if (cameraButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cameraButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final CameraKitView cameraView = ViewFinder.findChildViewById(rootView, ViewIds.cameraView);
    if (cameraView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cameraView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView cameraTextView = ViewFinder.findChildViewById(rootView, ViewIds.cameraTextView);
    if (cameraTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cameraTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final ImageButton cameraSecondButton = ViewFinder.findChildViewById(rootView, ViewIds.cameraSecondButton);
    if (cameraSecondButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cameraSecondButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CameraKitBinding((RelativeLayout) rootView, cameraButton, cameraView, cameraTextView,
        cameraSecondButton);
  }
}
