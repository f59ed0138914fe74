/*
 * Binds a searchable list screen. bind looks up fourteen required descendants through ViewFinder
 * in a fixed nested order: two buttons, panels, two dividers, count and empty texts, a
 * RecyclerView, a platform SearchView, three rows and a spinner. Midway through the chain it casts
 * the root to RelativeLayout. The private constructor receives the root twice, as rootView and
 * listRoot. The first null lookup ends the chain with a NullPointerException naming the resource
 * of that ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

/**
 * Instances exist only through bind, because the constructor is private. A returned binding has
 * all fifteen public fields set to located views or the root.
 */
public final class SearchListBinding {
    /**
     * Same object as listRoot; bind passes the cast root for both parameters.
     */
    private final RelativeLayout rootView;
    public final Button firstButton;
    public final Button secondButton;
    public final RelativeLayout filterPanel;
    /**
     * Typed as plain View, like footerDivider, so any view class under its ID passes; only absence
     * makes bind fail.
     */
    public final View divider;
    public final TextView countText;
    public final RelativeLayout toolbarPanel;
    public final RelativeLayout listRoot;
    public final RecyclerView resultsList;
    public final SearchView searchView;
    public final LinearLayout chipRow;
    public final LinearLayout sortRow;
    public final LinearLayout tagRow;
    public final Spinner categorySpinner;
    public final TextView emptyText;
    public final View footerDivider;

    /**
     * Argument order in bind must match this list. firstButton and secondButton share a type, as
     * do the three LinearLayout rows, so a swapped pair compiles and binds the wrong view.
     */
    private SearchListBinding(RelativeLayout rootView, Button firstButton, Button secondButton, RelativeLayout filterPanel, View divider, TextView countText, RelativeLayout toolbarPanel, RelativeLayout listRoot, RecyclerView resultsList, SearchView searchView, LinearLayout chipRow, LinearLayout sortRow, LinearLayout tagRow, Spinner categorySpinner, TextView emptyText, View footerDivider) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.filterPanel = filterPanel;
        this.divider = divider;
        this.countText = countText;
        this.toolbarPanel = toolbarPanel;
        this.listRoot = listRoot;
        this.resultsList = resultsList;
        this.searchView = searchView;
        this.chipRow = chipRow;
        this.sortRow = sortRow;
        this.tagRow = tagRow;
        this.categorySpinner = categorySpinner;
        this.emptyText = emptyText;
        this.footerDivider = footerDivider;
    }

    /**
     * id is updated before each of the fourteen lookups, so the throw reports the one that failed.
     * A layout missing both sortRow and emptyText reports only sortRow, because emptyText is never
     * searched.
     */
    public static SearchListBinding bind(View view) {
        int id = ViewIds.firstButton;
        Button firstButton = ViewFinder.findChildViewById(view, id);
        if (firstButton != null) {
            id = ViewIds.secondButton;
            Button secondButton = ViewFinder.findChildViewById(view, id);
            if (secondButton != null) {
                id = ViewIds.filterPanel;
                RelativeLayout filterPanel = ViewFinder.findChildViewById(view, id);
                if (filterPanel != null) {
                    id = ViewIds.divider;
                    // A View-typed lookup cannot fail the assignment. The null check is the only
                    // condition divider has to meet.
                    View divider = ViewFinder.findChildViewById(view, id);
                    if (divider != null) {
                        id = ViewIds.countText;
                        TextView countText = ViewFinder.findChildViewById(view, id);
                        if (countText != null) {
                            id = ViewIds.toolbarPanel;
                            RelativeLayout toolbarPanel = ViewFinder.findChildViewById(view, id);
                            if (toolbarPanel != null) {
                                // The root is cast between the sixth and seventh lookups. A root
                                // that is not a RelativeLayout throws ClassCastException only if
                                // the first six views exist, and before resultsList is searched.
                                RelativeLayout listRoot = (RelativeLayout) view;
                                id = ViewIds.resultsList;
                                RecyclerView resultsList = ViewFinder.findChildViewById(view, id);
                                if (resultsList != null) {
                                    id = ViewIds.searchView;
                                    // The import makes this the platform
                                    // android.widget.SearchView, so the view under this ID must be
                                    // that class or a subclass to pass the assignment.
                                    SearchView searchView = ViewFinder.findChildViewById(view, id);
                                    if (searchView != null) {
                                        id = ViewIds.chipRow;
                                        // The three LinearLayout rows are checked chip, sort, then
                                        // tag. If all three are missing, only chipRow is named.
                                        LinearLayout chipRow = ViewFinder.findChildViewById(view, id);
                                        if (chipRow != null) {
                                            id = ViewIds.sortRow;
                                            LinearLayout sortRow = ViewFinder.findChildViewById(view, id);
                                            if (sortRow != null) {
                                                id = ViewIds.tagRow;
                                                LinearLayout tagRow = ViewFinder.findChildViewById(view, id);
                                                if (tagRow != null) {
                                                    id = ViewIds.categorySpinner;
                                                    Spinner categorySpinner = ViewFinder.findChildViewById(view, id);
                                                    if (categorySpinner != null) {
                                                        id = ViewIds.emptyText;
                                                        TextView emptyText = ViewFinder.findChildViewById(view, id);
                                                        if (emptyText != null) {
                                                            id = ViewIds.footerDivider;
                                                            View footerDivider = ViewFinder.findChildViewById(view, id);
                                                            if (footerDivider != null) {
                                                                // Reached only when all fourteen lookups returned
                                                                // non-null. listRoot fills both the rootView and
                                                                // listRoot parameters.
                                                                return new SearchListBinding(listRoot, firstButton, secondButton, filterPanel, divider, countText, toolbarPanel, listRoot, resultsList, searchView, chipRow, sortRow, tagRow, categorySpinner, emptyText, footerDivider);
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
        // Reached by falling out of any failed check. The message uses the resource name of id,
        // such as the entry for ViewIds.footerDivider when only the last view is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
