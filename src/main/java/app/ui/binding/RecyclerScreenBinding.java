/*
 * Gives typed access to a screen whose root is a PercentRelativeLayout and which holds two
 * RecyclerViews, two buttons, header, content and footer layouts, and seven text views. bind looks
 * up all fourteen children by ViewIds constant in a fixed chain. Only if every one is found does
 * it pass them, with the cast root, to the private constructor. If a lookup returns null, the
 * chain stops there and bind throws a NullPointerException whose message names that lookup's
 * resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class RecyclerScreenBinding {

    private final PercentRelativeLayout root;

    public final RelativeLayout contentLayout;

    public final LinearLayout headerLayout;

    /**
     * Filled from ViewIds.screenPrimaryList, which bind keeps in the local resultRecycler2.
     */
    public final RecyclerView primaryList;

    /**
     * Filled from ViewIds.screenSecondaryList, which bind keeps in a local named primaryRecycler2;
     * the names do not line up, but the field matches the ID.
     */
    public final RecyclerView secondaryList;

    /**
     * Filled from ViewIds.screenActionButton through the pickButton parameter.
     */
    public final Button actionButton;

    /**
     * Filled from ViewIds.screenSubmitButton, which arrives through locals and a parameter named
     * actionButton; do not confuse it with the actionButton field.
     */
    public final Button submitButton;

    public final RelativeLayout footerLayout;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView footerText;

    public final TextView statusText;

    public final TextView countText;

    public final TextView emptyText;

    public final TextView hintText;

    /**
     * Arguments are positional, and two RecyclerViews, two Buttons and seven TextViews share
     * types. Swapping two of the same type compiles but binds the wrong views. The assignments
     * below, not the parameter names, show where each value goes.
     */
    private RecyclerScreenBinding(PercentRelativeLayout root1, LinearLayout headerLayout1, Button pickButton, RelativeLayout contentLayout1, TextView titleText1, TextView subtitleText1, RecyclerView resultRecycler, TextView backupText, RecyclerView primaryRecycler, TextView statusText1, TextView countText1, TextView emptyText1, TextView hintText1, Button actionButton1, RelativeLayout footerLayout1) {
        this.root = root1;
        this.headerLayout = headerLayout1;
        this.actionButton = pickButton;
        this.contentLayout = contentLayout1;
        this.titleText = titleText1;
        this.subtitleText = subtitleText1;
        this.primaryList = resultRecycler;
        this.footerText = backupText;
        this.secondaryList = primaryRecycler;
        this.statusText = statusText1;
        this.countText = countText1;
        this.emptyText = emptyText1;
        this.hintText = hintText1;
        this.submitButton = actionButton1;
        this.footerLayout = footerLayout1;
    }

    public static RecyclerScreenBinding bind(View rootView) {
        // Always holds the ID of the latest lookup, so after a failed one it names the missing
        // view for the message at the end.
        int id;

        id = ViewIds.screenHeaderLayout;

        LinearLayout headerLayout2 = ViewFinder.findChildViewById(rootView, id);

        if (headerLayout2 != null) {

            id = ViewIds.screenActionButton;

            Button pickButton2 = ViewFinder.findChildViewById(rootView, id);

            if (pickButton2 != null) {

                id = ViewIds.screenContentLayout;

                RelativeLayout contentLayout2 = ViewFinder.findChildViewById(rootView, id);

                if (contentLayout2 != null) {

                    id = ViewIds.screenTitleText;

                    TextView titleText2 = ViewFinder.findChildViewById(rootView, id);

                    if (titleText2 != null) {

                        id = ViewIds.screenSubtitleText;

                        TextView subtitleText2 = ViewFinder.findChildViewById(rootView, id);

                        if (subtitleText2 != null) {

                            id = ViewIds.screenPrimaryList;

                            RecyclerView resultRecycler2 = ViewFinder.findChildViewById(rootView, id);

                            if (resultRecycler2 != null) {

                                id = ViewIds.screenFooterText;

                                // backupText2 holds the screenFooterText view and ends up in
                                // footerText.
                                TextView backupText2 = ViewFinder.findChildViewById(rootView, id);

                                if (backupText2 != null) {

                                    id = ViewIds.screenSecondaryList;

                                    // primaryRecycler2 holds the screenSecondaryList view, not the
                                    // primary one, and fills secondaryList.
                                    RecyclerView primaryRecycler2 = ViewFinder.findChildViewById(rootView, id);

                                    if (primaryRecycler2 != null) {

                                        id = ViewIds.screenStatusText;

                                        TextView statusText2 = ViewFinder.findChildViewById(rootView, id);

                                        if (statusText2 != null) {

                                            id = ViewIds.screenCountText;

                                            TextView countText2 = ViewFinder.findChildViewById(rootView, id);

                                            if (countText2 != null) {

                                                id = ViewIds.screenEmptyText;

                                                TextView emptyText2 = ViewFinder.findChildViewById(rootView, id);

                                                if (emptyText2 != null) {

                                                    id = ViewIds.screenHintText;

                                                    TextView hintText2 = ViewFinder.findChildViewById(rootView, id);

                                                    if (hintText2 != null) {

                                                        id = ViewIds.screenSubmitButton;

                                                        // actionButton2 holds the screenSubmitButton view
                                                        // and fills submitButton; screenActionButton was
                                                        // found earlier as pickButton2.
                                                        Button actionButton2 = ViewFinder.findChildViewById(rootView, id);

                                                        if (actionButton2 != null) {

                                                            id = ViewIds.screenFooterLayout;

                                                            RelativeLayout footerLayout2 = ViewFinder.findChildViewById(rootView, id);

                                                            if (footerLayout2 != null) {
                                                                // The root is cast to PercentRelativeLayout only
                                                                // after all fourteen lookups succeed, so a root of
                                                                // another type throws ClassCastException rather than
                                                                // the missing-view error.
                                                                return new RecyclerScreenBinding(
                                                                    (PercentRelativeLayout) rootView,
                                                                    headerLayout2,
                                                                    pickButton2,
                                                                    contentLayout2,
                                                                    titleText2,
                                                                    subtitleText2,
                                                                    resultRecycler2,
                                                                    backupText2,
                                                                    primaryRecycler2,
                                                                    statusText2,
                                                                    countText2,
                                                                    emptyText2,
                                                                    hintText2,
                                                                    actionButton2,
                                                                    footerLayout2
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

        // Reached only when a lookup returned null. For example, if every view up to the count
        // text is found but screenEmptyText is not, id is still screenEmptyText and the message
        // names it.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
