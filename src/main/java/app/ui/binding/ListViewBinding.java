/*
 * Holds the views of a list screen whose root is a RelativeLayout: a content frame, a side bar, an
 * action button, a ListView and an empty-state text. bind looks them up by ViewIds constant in
 * that order and builds the binding only when all five are found. Otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

public final class ListViewBinding {

    private final RelativeLayout root;

    public final FrameLayout frame;

    public final LinearLayout sideBar;

    public final Button actionButton;

    public final ListView itemList;

    public final TextView emptyText;

    /**
     * Parameter names differ from the fields: homeButton fills actionButton, leftSideLayout fills
     * sideBar and nameText fills emptyText. The arguments are positional and must follow this
     * declared order.
     */
    private ListViewBinding(RelativeLayout rootLayout, FrameLayout contentFrame, LinearLayout leftSideLayout, Button homeButton, ListView itemListView, TextView nameText) {
        this.root = rootLayout;
        this.frame = contentFrame;
        this.sideBar = leftSideLayout;
        this.actionButton = homeButton;
        this.itemList = itemListView;
        this.emptyText = nameText;
    }

    public static ListViewBinding bind(View rootView) {
        int id;

        id = ViewIds.listFrame;

        FrameLayout contentFrame2 = ViewFinder.findChildViewById(rootView, id);

        if (contentFrame2 != null) {

            id = ViewIds.listSideBar;

            LinearLayout leftSideLayout2 = ViewFinder.findChildViewById(rootView, id);

            if (leftSideLayout2 != null) {

                id = ViewIds.listActionButton;

                Button homeButton2 = ViewFinder.findChildViewById(rootView, id);

                if (homeButton2 != null) {

                    id = ViewIds.listItems;

                    ListView itemListView2 = ViewFinder.findChildViewById(rootView, id);

                    if (itemListView2 != null) {

                        id = ViewIds.listEmptyText;

                        TextView nameText2 = ViewFinder.findChildViewById(rootView, id);

                        if (nameText2 != null) {
                            // The root is cast to RelativeLayout only after all five children are
                            // found, so a root of another type fails with ClassCastException here.
                            return new ListViewBinding(
                                (RelativeLayout) rootView,
                                contentFrame2,
                                leftSideLayout2,
                                homeButton2,
                                itemListView2,
                                nameText2
                            );
                        }
                    }
                }
            }
        }

        // Because the nested checks stop at the first null, id names the first missing view, not
        // every missing one. For example, if both the button and the list are absent, only
        // listActionButton is reported.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
