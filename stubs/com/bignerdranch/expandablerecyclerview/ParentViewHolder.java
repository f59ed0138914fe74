// Stand-in for com.bignerdranch.android:expandablerecyclerview's ParentViewHolder (see
// ExpandableRecyclerAdapter): the section row; a tap unfolds or folds its section.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {
    ExpandableRecyclerAdapter expandableAdapter;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (expandableAdapter != null) {
                expandableAdapter.toggleParent(getAdapterPosition());
            }
        });
    }
}
