// Stand-in for com.bignerdranch.android:expandablerecyclerview's ChildViewHolder (see
// ExpandableRecyclerAdapter): a child row, which knows the position of its section.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    ExpandableRecyclerAdapter expandableAdapter;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    public int getParentAdapterPosition() {
        return expandableAdapter == null ? -1 : expandableAdapter.parentPositionOf(getAdapterPosition());
    }
}
