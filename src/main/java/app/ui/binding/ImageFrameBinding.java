/*
 * Inflates or binds an image frame layout whose root is itself a FrameLayout holding an ImageView.
 * Both inflate overloads build the tree from a layout resource and hand it to bind. bind casts the
 * root and checks that the image child is present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res.LayoutIds;
import app.res.ViewIds;
import util.ViewFinder;

public final class ImageFrameBinding {
  private final FrameLayout rootView;

  public final FrameLayout frame;

  public final ImageView frameImageView;

  private ImageFrameBinding(FrameLayout rootView, FrameLayout frame,
      ImageView frameImageView) {
    this.rootView = rootView;
    this.frame = frame;
    this.frameImageView = frameImageView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ImageFrameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets attachToParent false, so it returns the layout's own root rather than
   * parent, while parent still supplies the layout parameters. Attaching is done afterwards with
   * addView. parent must be non-null when attachToParent is true.
   */
  public static ImageFrameBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(LayoutIds.imageFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  /**
   * The cast comes before the image lookup, so a root that is not a FrameLayout fails with
   * ClassCastException even when the image view is present.
   */
  public static ImageFrameBinding bind(View rootView) {
    // The root view is also the frame.
    final FrameLayout frame = (FrameLayout) rootView;
    final ImageView frameImageView = ViewFinder.findChildViewById(rootView, ViewIds.frameImageView);
    if (frameImageView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.frameImageView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ImageFrameBinding(frame, frame, frameImageView);
  }
}
