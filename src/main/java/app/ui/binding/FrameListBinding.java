/*
 * Binds a layout with a RelativeLayout root to its FrameLayout, title TextView and RecyclerView.
 * The children are looked up by ViewIds constant in that order. bind throws a NullPointerException
 * with the resource name of the first one not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class FrameListBinding {

    private final RelativeLayout root;

    public final FrameLayout frame;

    public final RecyclerView itemList;

    public final TextView titleText;

    /**
     * Parameter names differ from the fields: label2 fills titleText and itemRecycler fills
     * itemList. Arguments are positional, so bind's call must follow this order.
     */
    private FrameListBinding(RelativeLayout rootLayout, FrameLayout frame2, TextView label2, RecyclerView itemRecycler) {
        this.root = rootLayout;
        this.frame = frame2;
        this.titleText = label2;
        this.itemList = itemRecycler;
    }

    public static FrameListBinding bind(View rootView) {
        int id;

        id = ViewIds.frameListFrame;

        FrameLayout frame2 = ViewFinder.findChildViewById(rootView, id);

        if (frame2 != null) {

            id = ViewIds.frameListTitle;

            TextView label2 = ViewFinder.findChildViewById(rootView, id);

            if (label2 != null) {

                id = ViewIds.frameListItems;

                RecyclerView itemRecycler = ViewFinder.findChildViewById(rootView, id);

                if (itemRecycler != null) {
                    // The root is cast to RelativeLayout only here, after all three lookups
                    // succeed; another root type throws ClassCastException.
                    return new FrameListBinding(
                        (RelativeLayout) rootView,
                        frame2,
                        label2,
                        itemRecycler
                    );
                }
            }
        }

        // id still holds the failed lookup. For example, if the frame is found and the title is
        // not, the message names frameListTitle.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
