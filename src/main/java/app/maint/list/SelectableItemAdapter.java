/*
 * Shows visit tasks as cards that a tap toggles, each painted available, selected or inactive.
 * Selection is a HashSet of task objects. Entries in unavailable can be deselected by a tap, but
 * neither a tap nor toggleSelectAll adds them. The host reads the live set through getSelected,
 * presets it with setSelectedIds and can stop taps with disableSelection.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.VisitTask;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.ui.binding.CardPanelBinding;

import java.util.HashSet;
import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Membership uses VisitTask equals and hashCode. getSelected hands out this same set, not a
     * copy.
     */
    private HashSet selected = new HashSet<>();
    /**
     * Recomputed after each tap as selected size equal to item count. Example: with 3 items, one
     * unavailable and the other two selected, 2 ≠ 3 leaves it false.
     */
    private boolean allSelected;
    private VisitTask[] items;
    private HashSet unavailable = new HashSet<>();
    /**
     * Nothing in this class sets it back to false.
     */
    private boolean selectionDisabled;

    enum ItemState {
        AVAILABLE, SELECTED, INACTIVE
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background;
        LinearLayout accent;
        TextView titleView;
        TextView initialView;

        ItemViewHolder(View view) {
            super(view);
            CardPanelBinding itemBinding = CardPanelBinding.bind(view);
            background = itemBinding.firstLayout;
            accent = itemBinding.secondLayout;
            titleView = itemBinding.secondText;
            initialView = itemBinding.firstText;
        }
    }

    public SelectableItemAdapter(VisitTask[] taskItems, List unavailableIds, Context srcContext) {
        this.items = taskItems;
        // unavailableIds must not be null, since addAll on null throws.
        this.unavailable.addAll(unavailableIds);
        this.context = srcContext;
    }

    private void toggleItem(VisitTask item, int position, View view) {
        // Example: a selected task is removed; an unselected available task is added; an
        // unselected unavailable task is left out.
        if (this.selected.contains(item)) {
            this.selected.remove(item);
        } else if (!this.unavailable.contains(item)) {
            this.selected.add(item);
        }
        // Repaints only the tapped row, at the position captured when it was bound.
        notifyItemChanged(position);
        this.allSelected = this.selected.size() == this.items.length;
    }

    public HashSet getSelected() {
        return this.selected;
    }

    public void bindItem(ItemViewHolder itemViewHolder, int position) {
        VisitTask item = this.items[position];
        if (!this.selectionDisabled) {
            itemViewHolder.itemView.setOnClickListener(v -> {
                toggleItem(item, position, v);
            });
        } else {
            // Clears the listener so a recycled holder does not keep one from an earlier bind.
            itemViewHolder.itemView.setOnClickListener(null);
        }
        if (this.context != null) {
            // Selected is checked before unavailable, so a task preset through setSelectedIds that
            // is also unavailable is painted as selected.
            switch (this.selected.contains(item) ?
                    ItemState.SELECTED : unavailable.contains(item) ?
                    ItemState.INACTIVE : ItemState.AVAILABLE) {
                case AVAILABLE:
                    itemViewHolder.background.setBackgroundColor(ContextCompat.getColor(this.context, ColorIds.availableBackground));
                    itemViewHolder.accent.setBackgroundColor(ContextCompat.getColor(this.context, ColorIds.contrast));
                    itemViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, ColorIds.text));
                    break;
                case SELECTED:
                    itemViewHolder.background.setBackgroundColor(ContextCompat.getColor(this.context, ColorIds.selected));
                    itemViewHolder.accent.setBackgroundColor(ContextCompat.getColor(this.context, ColorIds.selected));
                    itemViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, ColorIds.contrast));
                    break;
                case INACTIVE:
                    itemViewHolder.background.setBackgroundColor(ContextCompat.getColor(this.context, ColorIds.inactive));
                    itemViewHolder.accent.setBackgroundColor(ContextCompat.getColor(this.context, ColorIds.inactive));
                    itemViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, ColorIds.contrast));
                    break;
            }
        }
        itemViewHolder.titleView.setText(item.name);
        // Assumes a non-empty name; substring(0, 1) throws on an empty one.
        itemViewHolder.initialView.setText(item.name.substring(0, 1));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int view) {
        ItemViewHolder itemViewHolder = new ItemViewHolder(
                LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.selectableItem, parent, false));
        return itemViewHolder;
    }

    public void toggleSelectAll() {
        // Starts from an empty set, so turning select-all off leaves nothing selected. Turning it
        // on selects every task not in unavailable.
        this.selected.clear();
        this.allSelected = !this.allSelected;
        if (this.allSelected) {
            for (VisitTask it : this.items) {
                if (!this.unavailable.contains(it)) {
                    this.selected.add(it);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void disableSelection() {
        this.selectionDisabled = true;
    }

    /**
     * A null array changes nothing. Each id is matched against every task; ids with no match are
     * ignored, and duplicates do no harm in a set.
     */
    public void setSelectedIds(int[] selectedIds) {
        if (selectedIds != null) {
            this.selected.clear();
            int length = selectedIds.length;
            for (int index = 0; index < length; index++) {
                for (VisitTask i : this.items) {
                    if (i.id == selectedIds[index]) {
                        this.selected.add(i);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(VisitTask[] newItems) {
        // selected and unavailable keep their contents across the swap.
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void addUnavailable(List unavailableItems) {
        // Rebinds all rows so newly unavailable tasks repaint as inactive.
        this.unavailable.addAll(unavailableItems);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ItemViewHolder) viewHolder, position);
    }
}
