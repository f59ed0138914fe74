/*
 * Shows job sections as expandable parents with their job listings as children, both built from
 * MasterJobs for a given job type. Tapping a child toggles its listing in a set of selected
 * listings, recolors the tapped view, asks the adapter to rebind the parent so the group color
 * follows the selection, and emits the listing on a subject. filterByName replaces the parent list
 * with each section's filter(value) result, dropping sections whose result is null; an empty
 * string restores the full list. Selection lives in the set rather than in the views, so it
 * survives filtering and recycling because rows read it whenever they bind.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import app.data.MasterJobs;

import app.database.table.JobType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.lansatro.JobListing;
import app.lansatro.JobSection;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import io.reactivex.subjects.PublishSubject;

public class SelectableAdapter extends com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter {
    /**
     * Full section list; filterByName always filters from this list rather than from the one
     * currently shown, so each search starts from every section instead of narrowing the previous
     * result.
     */
    private final ArrayList items;
    /**
     * Shared by all child holders for toggling and by group holders for coloring; membership
     * follows JobListing equality.
     */
    private final HashSet<JobListing> selectedItems = new HashSet<>();
    private final PublishSubject selectSubject = PublishSubject.create();
    private final LayoutInflater inflater;

    public SelectableAdapter(JobType jobTypeItems, Context context) {
        super(MasterJobs.getJobs(jobTypeItems));
        inflater = LayoutInflater.from(context);
        this.items = MasterJobs.getJobs(jobTypeItems);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int position, int index, Object obj) {
        bindChildItem((ChildHolder) holder, position, index, (JobListing) obj);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder holder, int position, sections.Section sectionItem) {
        bindGroupItem((GroupHolder) holder, position, (JobSection) sectionItem);
    }

    public HashSet<JobListing> getSelectedItems() {
        return selectedItems;
    }

    public void bindChildItem(ChildHolder holder, int position, int index, JobListing item) {
        holder.bindItemData(item);
    }

    public void bindGroupItem(GroupHolder holder, int position, JobSection item) {
        holder.bindGroupData(item);
    }

    @Override
    public ChildHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.jobListingItem, parent, false);
        ChildHolder holder = new ChildHolder(view);

        return holder;
    }

    @Override
    public GroupHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.jobSectionItem, parent, false);
        GroupHolder holder = new GroupHolder(view);

        return holder;
    }

    public void filterByName(String value) {
        // An empty query restores the full list without calling filter on any section.
        if (value.length() == 0) {
            setParentList(items, true);
            return;
        }
        JobSection _group = null;
        ArrayList<JobSection> jobListings = new ArrayList<>();
        int it = 0;
        for (; it < items.size(); it++) {
            // Each section builds its own filtered result; a null result drops the section from
            // the shown list.
            _group = ((JobSection) items.get(it)).filter(value);
            if (_group != null) jobListings.add(_group);
        }
        // The true flag is passed to the library's setParentList so expansion state is kept across
        // the swap.
        setParentList(jobListings, true);
    }

    // Handles tapping an item to toggle its selection and update the list
    class ChildHolder extends ChildViewHolder {
        private final TextView titleView;
        private JobListing item;

        private ChildHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.listingTitle);
            // The listener passes both the row view and the clicked view, which for this listener
            // are the same view.
            itemView.setOnClickListener(clicked -> toggleSelection(itemView, clicked));
        }

        // Adds or removes the item from the selected list, updates its color and reports the item
        private void toggleSelection(View itemView, View clickedView) {
            // item is the listing set by the last bindItemData, so the toggle applies to whatever
            // this recycled holder now shows.
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            // Colors the view from the state after the toggle.
            applySelectedColor(itemView.getContext(), clickedView, selectedItems.contains(item));
            // A negative parent position means the parent has no position in the adapter, and
            // notifying it would use an invalid index.
            if (getParentAdapterPosition() >= 0) {
                // Rebinding the parent runs applyListColor, so the group highlight turns on or off
                // with this tap.
                SelectableAdapter.this.notifyParentChanged(getParentAdapterPosition());
            }
            // Emitted after the set is updated, so subscribers reading the selection see the new
            // state.
            selectSubject.onNext(item);
        }

        public void bindItemData(JobListing itemData) {
            item = itemData;
            // Color is set on every bind because a recycled holder may still show the previous
            // listing's color.
            applySelectedColor(itemView.getContext(), itemView, selectedItems.contains(item));
            titleView.setText(itemData.title);
        }
    }

    class GroupHolder extends ParentViewHolder {
        private TextView nameView;

        private GroupHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.sectionTitle);
        }

        public void bindGroupData(JobSection group) {
            nameView.setText(group.getTitle());
            // The group color depends on the selected set, so it is recomputed whenever the parent
            // is rebound.
            applyListColor(itemView.getContext(), itemView, group.getItems());
        }
    }

    private void applySelectedColor(Context context, View view, boolean selected) {
        view.setBackgroundColor(ContextCompat.getColor(context, selected ? ColorIds.selected : ColorIds.unselected));
    }

    // Highlights the group when any of its listings is selected
    private void applyListColor(Context context, View view, List listings) {
        // Stops at the first selected listing: for listings a, b, c with only b selected, two
        // checks run and the color becomes selected; with none selected, or an empty list,
        // groupDefault is used.
        int i;
        Iterator itr = listings.iterator();
        i = ColorIds.groupDefault;
        while (true) {
            if (itr.hasNext()) {
                if (selectedItems.contains((JobListing) itr.next())) {
                    i = ColorIds.selected;
                    break;
                }
            } else {
                break;
            }
        }
        view.setBackgroundColor(ContextCompat.getColor(context, i));
    }
}
