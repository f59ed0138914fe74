/*
 * Collects the views of a camera layout into one immutable holder: a CameraView preview, two image
 * buttons and a text view. Callers pass an already inflated RelativeLayout to bind. bind searches
 * its children by ID and fails fast on the first absent one. Only after all four lookups succeed
 * does it cast the root and call the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

import io.fotoapparat.view.CameraView;

public final class CameraViewBinding {
  private final RelativeLayout rootView;

  public final ImageButton cameraButton;

  public final CameraView cameraView;

  public final TextView cameraTextView;

  public final ImageButton cameraSecondButton;

  private CameraViewBinding(RelativeLayout rootView, ImageButton cameraButton,
      CameraView cameraView, TextView cameraTextView, ImageButton cameraSecondButton) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.cameraView = cameraView;
    this.cameraTextView = cameraTextView;
    this.cameraSecondButton = cameraSecondButton;
  }

  /**
   * Lookups run in this order: cameraButton, cameraView, cameraTextView, cameraSecondButton. If
   * cameraView is absent, the exception names its resource and cameraTextView is never searched.
   * If an ID has no resource entry at all, getResourceName throws Resources.NotFoundException
   * before the NullPointerException can be built.
   */
  public static CameraViewBinding bind(View rootView) {
    final ImageButton cameraButton = ViewFinder.findChildViewById(rootView, ViewIds.cameraButton);
    if (cameraButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cameraButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final CameraView cameraView = ViewFinder.findChildViewById(rootView, ViewIds.cameraView);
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

    return new CameraViewBinding((RelativeLayout) rootView, cameraButton, cameraView, cameraTextView,
        cameraSecondButton);
  }
}
