/*
 * Wraps a card layout's root view and eighteen child views in one object, so callers reach each
 * view through a public final field instead of repeated lookups. The static bind method looks up
 * each child by a ViewIds constant through ViewFinder, one after another. It passes them all to
 * the private constructor only when every lookup is non-null. The first null result ends the
 * chain, and bind throws a NullPointerException naming that view's resource. Instances come only
 * from bind, and their fields do not change after construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.res.ViewIds;
import util.ViewFinder;

public final class CardDetailBinding {

    /**
     * Holds the root view cast to RelativeLayout; bind passes the same object for container, so
     * both fields refer to one view.
     */
    private final RelativeLayout root;

    /**
     * Filled from the lookup of ViewIds.cardView, the last child bind checks before building the
     * binding.
     */
    public final CardView card;

    public final RelativeLayout thumbnailPanel;

    public final RelativeLayout imagePanel;

    public final LinearLayout bottomRow;

    public final LinearLayout leftColumn;

    public final LinearLayout rightColumn;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView priceText;

    public final TextView ratingText;

    public final TextView dateText;

    public final TextView tagOne;

    public final TextView tagTwo;

    public final TextView tagThree;

    public final TextView captionText;

    public final TextView footnoteText;

    public final LinearLayout infoRow;

    public final ImageButton menuButton;

    /**
     * Parameters are matched by position, and many share a type, so swapping two in the
     * constructor or in bind's call compiles but puts views in the wrong fields. Some parameter
     * names differ from the fields they fill (dateText1 fills priceText, infoText1 fills
     * dateText); follow the assignments, not the names.
     */
    private CardDetailBinding(RelativeLayout root1, TextView titleText1, TextView subtitleText1, ImageButton overflowButton, LinearLayout headerLayout, TextView infoText1, TextView dateText1, TextView ratingText1, LinearLayout metaLayout, LinearLayout footerLayout, TextView tagText1, TextView tagText2, TextView tagText3, TextView descriptionText2, TextView infoText2, LinearLayout thumbnailLayout, RelativeLayout imageFrame, RelativeLayout metaFrame, CardView cardView, RelativeLayout item) {
        this.root = root1;
        this.titleText = titleText1;
        this.subtitleText = subtitleText1;
        this.menuButton = overflowButton;
        this.infoRow = headerLayout;
        this.dateText = infoText1;
        this.priceText = dateText1;
        this.ratingText = ratingText1;
        this.leftColumn = metaLayout;
        this.rightColumn = footerLayout;
        this.tagOne = tagText1;
        this.tagTwo = tagText2;
        this.tagThree = tagText3;
        this.footnoteText = descriptionText2;
        this.captionText = infoText2;
        this.bottomRow = thumbnailLayout;
        this.thumbnailPanel = imageFrame;
        this.imagePanel = metaFrame;
        this.card = cardView;
        // bind passes rootView here as well as for root1, so container is the root layout itself,
        // not a child found by ID.
        this.container = item;
    }

    /**
     * Declared after the constructor, which still assigns it, as Java allows for a final field.
     */
    public final RelativeLayout container;

    /**
     * Builds a binding only if all eighteen children are found under rootView; otherwise it
     * throws. Lookups run in a fixed order, and each one is reached only when every earlier one
     * returned non-null.
     */
    public static CardDetailBinding bind(View rootView) {
        // Always holds the ID of the most recent lookup, so when the chain stops it still names
        // the view that was missing, for the exception at the end.
        int id;

        id = ViewIds.cardTitleText;

        // A null result counts as a missing view; the rest of the chain is skipped and control
        // falls through to the exception below.
        TextView titleText2 = ViewFinder.findChildViewById(rootView, id);

        if (titleText2 != null) {

            id = ViewIds.cardSubtitleText;

            TextView subtitleText2 = ViewFinder.findChildViewById(rootView, id);

            if (subtitleText2 != null) {

                id = ViewIds.cardMenuButton;

                ImageButton overflowButton2 = ViewFinder.findChildViewById(rootView, id);

                if (overflowButton2 != null) {

                    id = ViewIds.cardInfoRow;

                    LinearLayout headerLayout2 = ViewFinder.findChildViewById(rootView, id);

                    if (headerLayout2 != null) {

                        id = ViewIds.cardDateText;

                        // From here the local names are shifted against the IDs: infoText2 holds
                        // cardDateText, dateText2 holds cardPriceText and priceText2 holds
                        // cardRatingText. Through the constructor each still lands in the field
                        // with the matching name.
                        TextView infoText2 = ViewFinder.findChildViewById(rootView, id);

                        if (infoText2 != null) {

                            id = ViewIds.cardPriceText;

                            TextView dateText2 = ViewFinder.findChildViewById(rootView, id);

                            if (dateText2 != null) {

                                id = ViewIds.cardRatingText;

                                TextView priceText2 = ViewFinder.findChildViewById(rootView, id);

                                if (priceText2 != null) {

                                    id = ViewIds.cardLeftColumn;

                                    LinearLayout metaLayout2 = ViewFinder.findChildViewById(rootView, id);

                                    if (metaLayout2 != null) {

                                        id = ViewIds.cardRightColumn;

                                        LinearLayout footerLayout2 = ViewFinder.findChildViewById(rootView, id);

                                        if (footerLayout2 != null) {

                                            id = ViewIds.cardTagOne;

                                            // ratingText2 holds the view found under cardTagOne
                                            // and ends up in the tagOne field, not ratingText.
                                            TextView ratingText2 = ViewFinder.findChildViewById(rootView, id);

                                            if (ratingText2 != null) {

                                                id = ViewIds.cardTagTwo;

                                                TextView tagText = ViewFinder.findChildViewById(rootView, id);

                                                if (tagText != null) {

                                                    id = ViewIds.cardTagThree;

                                                    TextView tagText2 = ViewFinder.findChildViewById(rootView, id);

                                                    if (tagText2 != null) {

                                                        id = ViewIds.cardFootnoteText;

                                                        // tagText3 holds the cardFootnoteText view, which
                                                        // fills footnoteText. The next local,
                                                        // descriptionText, holds cardCaptionText and fills
                                                        // captionText.
                                                        TextView tagText3 = ViewFinder.findChildViewById(rootView, id);

                                                        if (tagText3 != null) {

                                                            id = ViewIds.cardCaptionText;

                                                            TextView descriptionText = ViewFinder.findChildViewById(rootView, id);

                                                            if (descriptionText != null) {

                                                                id = ViewIds.cardBottomRow;

                                                                LinearLayout thumbnailLayout2 = ViewFinder.findChildViewById(rootView, id);

                                                                if (thumbnailLayout2 != null) {

                                                                    id = ViewIds.cardThumbnailPanel;

                                                                    // imageFrame2 holds cardThumbnailPanel and fills
                                                                    // thumbnailPanel. The next lookup, metaFrame2, holds
                                                                    // cardImagePanel and fills imagePanel.
                                                                    RelativeLayout imageFrame2 = ViewFinder.findChildViewById(rootView, id);

                                                                    if (imageFrame2 != null) {

                                                                        id = ViewIds.cardImagePanel;

                                                                        RelativeLayout metaFrame2 = ViewFinder.findChildViewById(rootView, id);

                                                                        if (metaFrame2 != null) {

                                                                            id = ViewIds.cardView;

                                                                            CardView cardView = ViewFinder.findChildViewById(rootView, id);

                                                                            if (cardView != null) {
                                                                                // The root is cast to RelativeLayout only after
                                                                                // every child is found, so a root of another type
                                                                                // throws ClassCastException rather than the
                                                                                // missing-view error. rootView is passed twice,
                                                                                // first for root and last for container.
                                                                                return new CardDetailBinding(
                                                                                    (RelativeLayout) rootView,
                                                                                    titleText2,
                                                                                    subtitleText2,
                                                                                    overflowButton2,
                                                                                    headerLayout2,
                                                                                    infoText2,
                                                                                    dateText2,
                                                                                    priceText2,
                                                                                    metaLayout2,
                                                                                    footerLayout2,
                                                                                    ratingText2,
                                                                                    tagText,
                                                                                    tagText2,
                                                                                    tagText3,
                                                                                    descriptionText,
                                                                                    thumbnailLayout2,
                                                                                    imageFrame2,
                                                                                    metaFrame2,
                                                                                    cardView,
                                                                                    (RelativeLayout) rootView
                                                                                );
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. getResourceName turns the int ID into its
        // package:type/entry name. For example, if the title and subtitle are found but the menu
        // button is not, id is still cardMenuButton and the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);

        // The message is the fixed prefix followed by the resource name. NullPointerException is
        // unchecked, so callers of bind are not forced to catch it.
        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
