/*
 * Binds a list screen, rooted in a LinearLayout, to a RecyclerView, an add button, a query input
 * and a status text. bind checks the four children in that order, casts the root once all are
 * found, and otherwise throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

public final class ListInputBinding {
    private final LinearLayout rootView;
    public final RecyclerView entryList;
    public final Button addEntryButton;
    public final EditText queryInput;
    public final TextView statusText;

    private ListInputBinding(LinearLayout rootView, RecyclerView entryList, Button addEntryButton, EditText queryInput, TextView statusText) {
        this.rootView = rootView;
        this.entryList = entryList;
        this.addEntryButton = addEntryButton;
        this.queryInput = queryInput;
        this.statusText = statusText;
    }

    /**
     * id tracks the ID being checked. If queryInput and statusText are both absent, id equals
     * ViewIds.queryInput when control reaches the throw, so only that resource is named.
     */
    public static ListInputBinding bind(View view) {
        int id = ViewIds.entryList;
        RecyclerView entryList = ViewFinder.findChildViewById(view, id);
        if (entryList != null) {
            id = ViewIds.addEntryButton;
            Button addEntryButton = ViewFinder.findChildViewById(view, id);
            if (addEntryButton != null) {
                id = ViewIds.queryInput;
                EditText queryInput = ViewFinder.findChildViewById(view, id);
                if (queryInput != null) {
                    id = ViewIds.statusText;
                    TextView statusText = ViewFinder.findChildViewById(view, id);
                    if (statusText != null) {
                        // The LinearLayout cast comes after the lookups, so a root of another type
                        // fails with ClassCastException only when all four children exist.
                        return new ListInputBinding((LinearLayout) view, entryList, addEntryButton, queryInput, statusText);
                    }
                }
            }
        }
        // The message names the resource of whichever lookup failed first.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
