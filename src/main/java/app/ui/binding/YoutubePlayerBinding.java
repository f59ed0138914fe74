/*
 * Inflates or binds a layout whose LinearLayout root contains one YoutubePlayerView. Both inflate
 * overloads funnel into bind. bind fails with the view's resource name if the player is absent;
 * otherwise it returns a holder exposing the player, with the root available through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import util.ViewFinder;

import com.jaedongchicken.ytplayer.YoutubePlayerView;

public final class YoutubePlayerBinding {
  private final LinearLayout rootView;

  public final YoutubePlayerView youtubePlayerView;

  private YoutubePlayerBinding(LinearLayout rootView, YoutubePlayerView youtubePlayerView) {
    this.rootView = rootView;
    this.youtubePlayerView = youtubePlayerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static YoutubePlayerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is never forwarded to the inflater, so the returned view is always the layout
   * root, which bind can cast. A true flag with a null parent fails at addView.
   */
  public static YoutubePlayerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(LayoutIds.youtubePlayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  public static YoutubePlayerBinding bind(View rootView) {
    final YoutubePlayerView youtubePlayerView =
        ViewFinder.findChildViewById(rootView, ViewIds.youtubePlayerView);
    if (youtubePlayerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.youtubePlayerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new YoutubePlayerBinding((LinearLayout) rootView, youtubePlayerView);
  }
}
