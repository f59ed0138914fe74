/*
 * Shows the expense items of one visit as rows with single selection and a delete button per row.
 * The constructor subscribes to the repository's loadState stream and picks the visit whose id
 * matches. On the main thread it sorts that visit's cost items and shows them. A tap toggles the
 * one selected item and publishes whether anything is now selected. getSelectedId,
 * getSelectedCount and getTotalText read the same state for the host screen. The subscription
 * lives until the adapter is detached from its RecyclerView.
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

import app.data.CostRepository;
import app.lansatro.ExpenseItem;
import app.lansatro.Visit;
import app.lansatro.VisitRepository;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.ui.binding.CardSummaryBinding;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OrderItemAdapter extends RecyclerView.Adapter {

    /**
     * Holds the loadState subscription. Once disposed in onDetachedFromRecyclerView, a
     * CompositeDisposable also disposes anything added later, so reattaching this same adapter
     * brings back no updates.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until the first matching visit arrives.
     */
    private ExpenseItem[] items = new ExpenseItem[0];
    /**
     * Compared with equals against the bound items; null means no selection.
     */
    private ExpenseItem selectedItem = null;
    /**
     * Emits true after a tap leaves an item selected and false after a tap clears the selection.
     */
    private final PublishSubject<Boolean> selectionChanged = PublishSubject.create();

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        TextView totalView;
        ImageButton deleteButton;

        OrderViewHolder(View view) {
            super(view);
        }
    }

    public OrderItemAdapter(Context srcContext, int visitId) {
        this.context = srcContext;
        this.subscriptions.add(
            VisitRepository.getInstance().loadState
                // A summary that is gone is left to the screen; a null from map would end the stream.
                .filter(visits -> findById(visitId, visits) != null)
                .map(visits -> findById(visitId, visits))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visit -> applyItems(visit)));
    }

    /**
     * Linear scan that returns the first visit with the id, or null when none matches, including
     * when the array is empty.
     */
    private static Visit findById(int id, Visit[] results) {
        for (Visit visit : results) {
            if (visit.getVisitId() == id) {
                return visit;
            }
        }
        return null;
    }

    private void onItemClicked(ExpenseItem item, View v) {
        toggleSelection(item);
    }

    private void onDeleteClicked(ExpenseItem item, View v) {
        // Only applyItems replaces the rows, so they change when loadState emits the visit again;
        // the notify below just rebinds the current array.
        CostRepository.deleteCostItem(item, context);
        notifyDataSetChanged();
    }

    // Selecting the already selected item clears the selection.
    private void toggleSelection(ExpenseItem item) {
        ExpenseItem expenseItem2 = this.selectedItem;
        // True only when an item is already selected and it equals the tapped one. Example: A is
        // selected; tapping A gives null, while tapping B selects B.
        if (!(expenseItem2 == null || !expenseItem2.equals(item))) {
            item = null;
        }
        this.selectedItem = item;
        // Emits on every tap, so moving from A to B emits true again rather than nothing.
        this.selectionChanged.onNext(item != null);
        notifyDataSetChanged();
    }

    private void applyItems(Visit visit) {
        // Sorts by ExpenseItem.sortOrder before the array is stored, so rows appear in that order.
        Arrays.sort(visit.getCostItems(), ExpenseItem.sortOrder);
        this.items = visit.getCostItems();
        notifyDataSetChanged();
    }

    public PublishSubject<Boolean> getSelectionChanged() {
        return this.selectionChanged;
    }

    public long getSelectedId() {
        long recordId;
        if (this.selectedItem != null) {
            recordId = this.selectedItem.getRecordId();
        } else {
            // -1 stands for no selection for callers of this getter.
            recordId = -1;
        }
        return recordId;
    }

    /**
     * At most one item is selected, so this is 0 or 1.
     */
    public int getSelectedCount() {
        return this.selectedItem != null ? 1 : 0;
    }

    /**
     * Sums whole pence as an int, then divides by 100 for UK currency. Example: 1250 + 399 = 1649,
     * formatted as £16.49; no items give £0.00.
     */
    public String getTotalText() {
        int total = 0;
        for (ExpenseItem item : this.items) {
            total += item.getCostPence();
        }
        return NumberFormat.getCurrencyInstance(Locale.UK).format(((double) total) / 100.0d);
    }

    public void bindItem(OrderViewHolder viewHolder, int position) {
        Context context = this.context;
        // With no context, the colours can't be resolved, so the row is left as it was.
        if (context != null) {
            ExpenseItem item = this.items[position];

            View view = viewHolder.itemView;
            ExpenseItem expenseItem = this.selectedItem;
            view.setBackgroundColor(ContextCompat.getColor(context,
                    expenseItem != null && expenseItem.equals(item) ? ColorIds.selected : ColorIds.contrast));
            // nameView shows the category, countView the item name and totalView the formatted
            // cost.
            viewHolder.nameView.setText(item.getCategory().toString());
            viewHolder.countView.setText(item.getName());
            viewHolder.totalView.setText(item.formatCost());

            // The listeners capture the item, not the position, so a tap acts on the item that was
            // bound into this row.
            viewHolder.itemView.setOnClickListener(v -> {
                onItemClicked(item, v);
            });
            viewHolder.deleteButton.setOnClickListener(v -> {
                onDeleteClicked(item, v);
            });
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int mode) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // adds the view itself.
        OrderViewHolder holder = new OrderViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.orderItem, parent, false));
        // Maps the binding's views onto the holder fields that bindItem writes to.
        CardSummaryBinding itemBinding = CardSummaryBinding.bind(holder.itemView);
        holder.nameView = itemBinding.dateText;
        holder.countView = itemBinding.labelText;
        holder.totalView = itemBinding.cardTitleText;
        holder.deleteButton = itemBinding.menuButton;
        return holder;
    }

    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((OrderViewHolder) viewHolder, position);
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Ends the visit subscription, so later repository changes no longer reach this adapter.
        this.subscriptions.dispose();
    }
}
