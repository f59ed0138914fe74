// Stand-in for com.bignerdranch.android:expandablerecyclerview's ExpandableRecyclerAdapter (its published
// build extends the pre-androidx android.support RecyclerView, which cannot run with androidx). A RecyclerView
// adapter over a list of sections: each section row is followed by its child rows while it is expanded.
// A section starts folded unless Section.isCollapsible() (the library's isInitiallyExpanded) says otherwise;
// a tap on a section row unfolds or folds it.
// Only the members the app calls.
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sections.Section;

public abstract class ExpandableRecyclerAdapter<P extends Section, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private List<P> parentList;
    private final Set<P> expanded = new HashSet<>();
    /** One entry per row: {parent index, child index or -1 for the section row}. */
    private final List<int[]> rows = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<P> parentList) {
        this.parentList = parentList;
        expandInitially();
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public void setParentList(List<P> parentList, boolean preserveExpansionState) {
        this.parentList = parentList;
        if (!preserveExpansionState) {
            expanded.clear();
        }
        expandInitially();
        buildRows();
        notifyDataSetChanged();
    }

    public void notifyParentChanged(int parentPosition) {
        int first = -1;
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == parentPosition) {
                if (first < 0) first = i;
                count++;
            }
        }
        if (first >= 0) {
            notifyItemRangeChanged(first, count);
        }
    }

    /** Sections that start unfolded (isCollapsible) are unfolded. */
    private void expandInitially() {
        if (parentList == null) return;
        for (P parent : parentList) {
            if (parent.isCollapsible()) expanded.add(parent);
        }
    }

    private void buildRows() {
        rows.clear();
        if (parentList == null) return;
        for (int p = 0; p < parentList.size(); p++) {
            P parent = parentList.get(p);
            rows.add(new int[]{p, -1});
            if (expanded.contains(parent)) {
                List children = parent.getItems();
                for (int c = 0; c < children.size(); c++) {
                    rows.add(new int[]{p, c});
                }
            }
        }
    }

    /**
     * Folding or unfolding rebuilds every row and calls notifyDataSetChanged, so nothing is
     * animated, whereas the library's expand and collapse notify only the range of child rows
     * inserted or removed.
     */
    void toggleParent(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= rows.size()) return;
        P parent = parentList.get(rows.get(adapterPosition)[0]);
        if (!expanded.remove(parent)) {
            expanded.add(parent);
        }
        buildRows();
        notifyDataSetChanged();
    }

    int parentPositionOf(int adapterPosition) {
        return adapterPosition < 0 || adapterPosition >= rows.size() ? -1 : rows.get(adapterPosition)[0];
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup, viewType);
            holder.expandableAdapter = this;
            return holder;
        }
        CVH holder = onCreateChildViewHolder(viewGroup, viewType);
        holder.expandableAdapter = this;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parentList.get(row[0]);
        if (row[1] < 0) {
            onBindParentViewHolder((PVH) holder, row[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], (C) parent.getItems().get(row[1]));
        }
    }
}
