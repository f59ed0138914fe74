/*
 * Binds a search panel whose root is a RelativeLayout to its buttons, panels, divider, empty text,
 * result list, SearchView and two panes. bind runs ten lookups by ViewIds constant; after the
 * sixth it casts the root, which then fills both root and headerPanel. All lookups must succeed
 * before the private constructor runs. The first null ends the chain, and bind throws a
 * NullPointerException naming that resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class SearchPanelBinding {

    private final RelativeLayout root;

    /**
     * Not a child found by ID: bind fills this with the root view itself, the same object as root.
     */
    public final RelativeLayout headerPanel;

    /**
     * Filled from ViewIds.searchPanel, which bind keeps in a local named screenRoot2.
     */
    public final RelativeLayout panel;

    public final RecyclerView resultList;

    public final SearchView searchView;

    public final Button confirmButton;

    public final Button cancelButton;

    public final LinearLayout leftPane;

    public final LinearLayout rightPane;

    /**
     * Filled from ViewIds.searchBar, passed in under the names footerPanel2 and footerPanel.
     */
    public final RelativeLayout searchBar;

    /**
     * Typed as plain View, so the view under searchDivider can be of any type without a cast
     * failing.
     */
    public final View divider;

    public final TextView emptyText;

    /**
     * Parameters are positional and several share RelativeLayout or Button, so reordering them
     * compiles but binds wrong views. Note that footerPanel fills searchBar, screenRoot fills
     * panel, rootRoot fills headerPanel and summaryText fills emptyText.
     */
    private SearchPanelBinding(RelativeLayout root1, Button cancelButton1, Button confirmButton1, RelativeLayout footerPanel, View splitLayout, TextView summaryText, RelativeLayout screenRoot, RelativeLayout rootRoot, RecyclerView resultRecycler, SearchView searchView1, LinearLayout leftPanel, LinearLayout rightPanel) {
        this.root = root1;
        this.cancelButton = cancelButton1;
        this.confirmButton = confirmButton1;
        this.searchBar = footerPanel;
        this.divider = splitLayout;
        this.emptyText = summaryText;
        this.panel = screenRoot;
        this.headerPanel = rootRoot;
        this.resultList = resultRecycler;
        this.searchView = searchView1;
        this.leftPane = leftPanel;
        this.rightPane = rightPanel;
    }

    public static SearchPanelBinding bind(View rootView) {
        int id;

        // id always holds the latest ID looked up, so the exception below names the first missing
        // one.
        id = ViewIds.searchCancelButton;

        Button cancelButton2 = ViewFinder.findChildViewById(rootView, id);

        if (cancelButton2 != null) {

            id = ViewIds.searchConfirmButton;

            Button confirmButton2 = ViewFinder.findChildViewById(rootView, id);

            if (confirmButton2 != null) {

                id = ViewIds.searchBar;

                RelativeLayout footerPanel2 = ViewFinder.findChildViewById(rootView, id);

                if (footerPanel2 != null) {

                    id = ViewIds.searchDivider;

                    View splitLayout2 = ViewFinder.findChildViewById(rootView, id);

                    if (splitLayout2 != null) {

                        id = ViewIds.searchEmptyText;

                        TextView summaryText2 = ViewFinder.findChildViewById(rootView, id);

                        if (summaryText2 != null) {

                            id = ViewIds.searchPanel;

                            RelativeLayout screenRoot2 = ViewFinder.findChildViewById(rootView, id);

                            if (screenRoot2 != null) {

                                // The cast sits mid-chain, so a root that is not a RelativeLayout
                                // throws ClassCastException here once the first six children
                                // exist, before the last four are checked.
                                RelativeLayout rootLayout = (RelativeLayout) rootView;

                                id = ViewIds.searchResultList;

                                RecyclerView resultRecycler2 = ViewFinder.findChildViewById(rootView, id);

                                if (resultRecycler2 != null) {

                                    id = ViewIds.searchView;

                                    SearchView searchView2 = ViewFinder.findChildViewById(rootView, id);

                                    if (searchView2 != null) {

                                        id = ViewIds.searchLeftPane;

                                        LinearLayout leftPanel2 = ViewFinder.findChildViewById(rootView, id);

                                        if (leftPanel2 != null) {

                                            id = ViewIds.searchRightPane;

                                            LinearLayout rightPanel2 = ViewFinder.findChildViewById(rootView, id);

                                            if (rightPanel2 != null) {
                                                // rootLayout is passed twice, as root and as
                                                // headerPanel, so both fields hold the root view.
                                                return new SearchPanelBinding(
                                                    rootLayout,
                                                    cancelButton2,
                                                    confirmButton2,
                                                    footerPanel2,
                                                    splitLayout2,
                                                    summaryText2,
                                                    screenRoot2,
                                                    rootLayout,
                                                    resultRecycler2,
                                                    searchView2,
                                                    leftPanel2,
                                                    rightPanel2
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

        // For example, if the buttons, bar, divider, text and panel are found but the result list
        // is not, the root cast has already passed and the message names searchResultList.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
