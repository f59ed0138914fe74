/*
 * Binds a video card layout whose RelativeLayout root holds a button, a RecyclerView list, a
 * YoutubePlayerView and a CardView. bind does all the work: it locates each child by its ID and
 * checks it for null before the next lookup. It then casts the root, and the private constructor
 * stores the five references in final fields. Callers then reach the views through direct field
 * access, with no repeated searches of the tree.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

import com.jaedongchicken.ytplayer.YoutubePlayerView;

public final class CardVideoBinding {
  private final RelativeLayout rootView;

  public final Button cardVideoButton;

  public final RecyclerView cardVideoRecyclerView;

  public final YoutubePlayerView cardVideoPlayerView;

  public final CardView cardVideoCardView;

  private CardVideoBinding(RelativeLayout rootView, Button cardVideoButton,
      RecyclerView cardVideoRecyclerView, YoutubePlayerView cardVideoPlayerView,
      CardView cardVideoCardView) {
    this.rootView = rootView;
    this.cardVideoButton = cardVideoButton;
    this.cardVideoRecyclerView = cardVideoRecyclerView;
    this.cardVideoPlayerView = cardVideoPlayerView;
    this.cardVideoCardView = cardVideoCardView;
  }

  /**
   * Order matters only for error reporting. Lookups run button, recycler, player, card, and the
   * first missing ID in that sequence is the one named in the message. The message joins a fixed
   * prefix to the resource name obtained from the root's Resources.
   */
  public static CardVideoBinding bind(View rootView) {
    final Button cardVideoButton = ViewFinder.findChildViewById(rootView, ViewIds.cardVideoButton);
    if (cardVideoButton == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cardVideoButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final RecyclerView cardVideoRecyclerView = ViewFinder.findChildViewById(rootView, ViewIds.cardVideoRecyclerView);
    if (cardVideoRecyclerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cardVideoRecyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final YoutubePlayerView cardVideoPlayerView = ViewFinder.findChildViewById(rootView, ViewIds.cardVideoPlayerView);
    if (cardVideoPlayerView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cardVideoPlayerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final CardView cardVideoCardView = ViewFinder.findChildViewById(rootView, ViewIds.cardVideoCardView);
    if (cardVideoCardView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.cardVideoCardView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CardVideoBinding((RelativeLayout) rootView, cardVideoButton, cardVideoRecyclerView,
        cardVideoPlayerView, cardVideoCardView);
  }
}
