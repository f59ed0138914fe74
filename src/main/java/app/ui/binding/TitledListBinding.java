/*
 * Binds a RelativeLayout root to a title text and a RecyclerView: bind checks both children in
 * order, casts the root once both are found, and otherwise throws a NullPointerException naming
 * the missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class TitledListBinding {
    private final RelativeLayout rootView;
    public final TextView listTitle;
    public final RecyclerView itemList;

    private TitledListBinding(RelativeLayout rootView, TextView listTitle, RecyclerView itemList) {
        this.rootView = rootView;
        this.listTitle = listTitle;
        this.itemList = itemList;
    }

    /**
     * id follows the lookup in progress. If the title is missing, id stays ViewIds.listTitle,
     * itemList is never searched, and the message names the title's resource.
     */
    public static TitledListBinding bind(View view) {
        int id = ViewIds.listTitle;
        TextView listTitle = ViewFinder.findChildViewById(view, id);
        if (listTitle != null) {
            id = ViewIds.itemList;
            RecyclerView itemList = ViewFinder.findChildViewById(view, id);
            if (itemList != null) {
                return new TitledListBinding((RelativeLayout) view, listTitle, itemList);
            }
        }
        // Reached from either failed check; getResourceName turns id into the resource name shown
        // in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
