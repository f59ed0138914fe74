/*
 * Binds a layout whose root is a LinearLayout to its single RecyclerView, found by
 * ViewIds.recyclerListView. If that lookup returns null, bind throws a NullPointerException naming
 * the resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class RecyclerListBinding {

    private final LinearLayout rootLayout;

    public final RecyclerView recyclerView;

    private RecyclerListBinding(LinearLayout rootLayout1, RecyclerView recyclerView1) {
        this.rootLayout = rootLayout1;
        this.recyclerView = recyclerView1;
    }

    public static RecyclerListBinding bind(View rootView) {
        int id;

        id = ViewIds.recyclerListView;

        RecyclerView recyclerView2 = ViewFinder.findChildViewById(rootView, id);

        if (recyclerView2 != null) {
            // The root is cast to LinearLayout only after the list is found; a root of another
            // type throws ClassCastException.
            return new RecyclerListBinding((LinearLayout) rootView, recyclerView2);
        }

        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
