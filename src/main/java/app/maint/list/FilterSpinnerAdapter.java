/*
 * Supplies a RecyclerView with four rows, each a label and a spinner whose entries come from the
 * matching group in FilterManager's group list. The constructor asks FilterManager to refresh its
 * items before any row is bound. Binding a row builds a FilterListView over that group, registers
 * it in FilterManager's view map under the row position, and installs a selection listener. A
 * selection either toggles one filter item (index above 0) or calls removeType with the class tied
 * to the row (index 0), and then the manager publishes the selection and updates its views.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.SpinnerTextBinding;

import app.filter.Filter;

import app.media.FilterManager;

import java.util.ArrayList;

import app.lansatro.ClientItem;
import app.lansatro.Job2;
import app.lansatro.Site;
import app.lansatro.VisitTypeItem;

import app.res.LayoutIds;

import app.util.Logger;

// Shows a filter spinner per group and lets users choose items to filter by
public class FilterSpinnerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Labels by row position; their count sets getItemCount, and their order must match both the
     * group order returned by FilterManager.getGroups and the switch in onItemSelected that maps
     * positions 0 to 3 to Site, ClientItem, Job2 and VisitTypeItem.
     */
    private final String[] filterLabels = {
            "Site", "Client", "Job", "Category"
    };
    private static final String logTag = "v";

    public FilterSpinnerAdapter(Context context) {
        this.context = context;
        // Refreshes the manager's items before bindFilterHolder reads the groups.
        FilterManager.getInstance().refreshItems();
    }

    // Sets up spinners for site, client, job, and category
    public void bindFilterHolder(FilterHolder holder, int position) {
        try {
            holder.label.setText(filterLabels[position]);
            // The group list is read again on every bind, and the listener below keeps this
            // reference for its lookups.
            ArrayList groups = FilterManager.getInstance().getGroups();
            FilterListView adapter = new FilterListView(context, (ArrayList) groups.get(position));
            // Registers the adapter under the row position, replacing any earlier one for that
            // row, so the updateViews call after each selection reaches the adapter now shown.
            FilterManager.getInstance().getViews().put(position, adapter);
            holder.spinner.setAdapter(adapter);
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView parent, View view, int selectedIndex, long id) {
                    adapter.select(selectedIndex);

                    // An index above 0 toggles that filter. Index 0 is the clear entry, so row i
                    // shows group item i - 1 (FilterListView).
                    if (selectedIndex > 0 && selectedIndex <= ((ArrayList) groups.get(holder.getAdapterPosition())).size()) {
                        // With a group of three items, picking spinner row 2 toggles group item 1;
                        // the size check above keeps selectedIndex - 1 inside the list. The group
                        // is looked up through the holder's current adapter position at selection
                        // time, not the position captured at bind.
                        Filter f = (Filter) ((ArrayList) groups.get(holder.getAdapterPosition())).get(selectedIndex - 1);
                        if (f != null) {
                            FilterManager.getInstance().toggleItem(f);
                            Logger.infoWithTag(getLogTag(), "Using filter name  ->" + f.getName());
                        }
                        if (((ArrayList) groups.get(holder.getAdapterPosition())).get(0) != null) {
                            Logger.infoWithTag(getLogTag(), "first filter name  ->" + ((ArrayList) groups.get(holder.getAdapterPosition())).get(0));
                        }
                    }
                    // The first entry clears the filter of this group
                    if (selectedIndex == 0) {
                        // Positions outside 0 to 3 match no case, so nothing is removed for them.
                        int s = holder.getAdapterPosition();
                        switch (s) {
                            case 0:
                                FilterManager.getInstance().removeType(Site.class);
                                break;
                            case 1:
                                FilterManager.getInstance().removeType(ClientItem.class);
                                break;
                            case 2:
                                FilterManager.getInstance().removeType(Job2.class);
                                break;
                            case 3:
                                FilterManager.getInstance().removeType(VisitTypeItem.class);
                                break;
                        }
                    }
                    // Runs for every selection, whether it toggled an item or cleared a type.
                    FilterManager.getInstance().publishSelection();
                    FilterManager.getInstance().updateViews();
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });
        } catch (Exception e) {
            // An exception while binding, such as a position beyond the group list, is logged and
            // leaves the row only partly set up.
            Logger.errorWithStack(e);
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.filterSpinnerItem, parent, false);
        // viewType is passed as the holder's position; getItemViewType returns 0, so
        // FilterHolder.position is 0 for every row.
        FilterHolder holder = new FilterHolder(view, viewType);
        SpinnerTextBinding binding = SpinnerTextBinding.bind(view);
        holder.spinner = binding.spinner;
        holder.label = binding.text;
        return holder;
    }

    @Override
    public int getItemCount() {
        return filterLabels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterHolder((FilterHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Read by the anonymous selection listener when it logs.
     */
    static String getLogTag() {
        return logTag;
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        TextView label;
        Spinner spinner;
        int position;

        public FilterHolder(View itemView, int position) {
            super(itemView);
            this.position = position;
        }
    }
}
