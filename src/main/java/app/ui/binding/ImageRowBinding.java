/*
 * Binds a row layout with a LinearLayout root to its RelativeLayout row, icon and label. These are
 * found by ViewIds constant in that order. If any is missing, bind throws a NullPointerException
 * naming the first missing resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

public final class ImageRowBinding {

    private final LinearLayout root;

    public final RelativeLayout row;

    public final ImageView icon;

    public final TextView label;

    private ImageRowBinding(LinearLayout rootLayout, RelativeLayout row2, ImageView icon2, TextView label2) {
        this.root = rootLayout;
        this.row = row2;
        this.icon = icon2;
        this.label = label2;
    }

    public static ImageRowBinding bind(View rootView) {
        int id;

        id = ViewIds.imageRowLayout;

        RelativeLayout row2 = ViewFinder.findChildViewById(rootView, id);

        if (row2 != null) {

            id = ViewIds.imageRowIcon;

            ImageView icon2 = ViewFinder.findChildViewById(rootView, id);

            if (icon2 != null) {

                id = ViewIds.imageRowLabel;

                TextView label2 = ViewFinder.findChildViewById(rootView, id);

                if (label2 != null) {
                    // The cast to LinearLayout comes only after all three children are found, so a
                    // root of another type throws ClassCastException instead of the missing-view
                    // error.
                    return new ImageRowBinding((LinearLayout) rootView, row2, icon2, label2);
                }
            }
        }

        // id holds the last ID tried, which is the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
