/*
 * Shows an array of waste lines as summary cards and turns taps into events. A tap on a card
 * toggles the highlighted selection and emits that line on the selections subject. A tap on its
 * delete button emits the line on the deletions subject. The adapter keeps the array it is given
 * and the one selected line. Callers swap the array with setItems and drop the highlight with
 * clearSelection, and each of these rebinds every row.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.WasteUsed;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.ui.binding.CardSummaryBinding;
import io.reactivex.subjects.PublishSubject;

/**
 * The waste lines of a visit. A tap selects a line (emitted on getSelections, the waste form
 * then edits it); the delete button emits the line on getDeletions.
 */
public class WasteAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Never null, because the constructor and setItems both put an empty array in place of null,
     * so getItemCount and onBindViewHolder need no null check. The caller's array itself is held,
     * not a copy.
     */
    private WasteUsed[] items;
    /**
     * Compared by localId, not by reference, so the highlight still matches after setItems brings
     * fresh objects for the same lines.
     */
    private WasteUsed selectedItem;
    private final PublishSubject<WasteUsed> selections = PublishSubject.create();
    private final PublishSubject<WasteUsed> deletions = PublishSubject.create();

    /**
     * Holds the card's views under the slot names of the summary-card binding: the date slot shows
     * the unit, the label shows the material, the title shows amount and type, and the menu button
     * deletes.
     */
    static class WasteViewHolder extends RecyclerView.ViewHolder {
        TextView materialView;
        TextView amountView;
        TextView typeView;
        TextView noteView;
        ImageButton deleteButton;

        WasteViewHolder(View view) {
            super(view);
            CardSummaryBinding binding = CardSummaryBinding.bind(view);
            typeView = binding.dateText;
            materialView = binding.labelText;
            amountView = binding.cardTitleText;
            noteView = binding.noteText;
            deleteButton = binding.menuButton;
        }
    }

    public WasteAdapter(WasteUsed[] items, Context context) {
        this.items = items != null ? items : new WasteUsed[0];
        this.context = context;
    }

    public PublishSubject<WasteUsed> getSelections() {
        return selections;
    }

    public PublishSubject<WasteUsed> getDeletions() {
        return deletions;
    }

    public void setItems(WasteUsed[] newItems) {
        items = newItems != null ? newItems : new WasteUsed[0];
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, because the row that loses its highlight can be anywhere in the list.
     */
    public void clearSelection() {
        selectedItem = null;
        notifyDataSetChanged();
    }

    /**
     * onItemClicked changes the selection without rebinding, so the new highlight appears once
     * refresh, setItems or clearSelection is called.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private void onItemClicked(WasteUsed item, View view) {
        // Same rule as the waste form: a second tap on the selected line unselects it.
        selectedItem = (selectedItem != null && selectedItem.localId == item.localId) ? null : item;
        // The line is emitted on every tap, including the one that unselects it, so a subscriber
        // gets the same event for both.
        selections.onNext(item);
    }

    private void onDeleteClicked(WasteUsed item, View view) {
        deletions.onNext(item);
    }

    @Override
    public WasteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WasteViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.orderItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WasteViewHolder holder = (WasteViewHolder) viewHolder;
        WasteUsed item = items[position];
        holder.materialView.setText(item.getMaterialName());
        // The form keeps the container under "unit" and the unit under "type" (WasteEntryFragment.saveWaste).
        holder.amountView.setText(item.getAmount() + " " + item.getTypeName());
        holder.typeView.setText(item.getUnitName());
        holder.noteView.setText(item.getNote());
        // Without a context no background is set on the row.
        if (context != null) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                    selectedItem != null && selectedItem.localId == item.localId ? ColorIds.selected : ColorIds.contrast));
        }
        // Listeners are set again on every bind, so a recycled holder acts on the line it now
        // shows.
        holder.itemView.setOnClickListener(v -> onItemClicked(item, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(item, v));
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
