/*
 * Loads the cancellation reasons once, when the adapter is built, and shows each reason's name in
 * a row. A row tap goes through onReasonClicked into a PublishSubject that callers reach through
 * getSelections.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.PickLists;
import app.lansatro.JobSummary;
import app.res.LayoutIds;
import app.ui.binding.SingleTextBinding;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Lists the job cancellation reasons (pick list header 357). A tap on a reason emits its id on
 * getSelections.
 */
public class CancelJobsAdapter extends RecyclerView.Adapter {

    /**
     * Pick-list header of the cancellation reasons.
     */
    static final int CANCEL_REASONS_HEADER = 357;

    /**
     * A PublishSubject replays nothing: a subscriber only gets taps made after it subscribes.
     */
    private final PublishSubject<Integer> selections = PublishSubject.create();
    /**
     * Fixed at construction and must be non-null for getItemCount. Later changes to the pick list
     * need a new adapter.
     */
    private final JobSummary[] reasons;

    static class ReasonViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        ReasonViewHolder(View view) {
            super(view);
            // Only the binding's single text view is kept, as the row label.
            label = SingleTextBinding.bind(view).text;
        }
    }

    public CancelJobsAdapter(Context context) {
        this.reasons = PickLists.getItemsForHeader(context, CANCEL_REASONS_HEADER);
    }

    public Observable<Integer> getSelections() {
        // Returned as an Observable, so callers see the subscribe side.
        return selections;
    }

    private void onReasonClicked(JobSummary reason, View view) {
        selections.onNext(reason.id);
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        return new ReasonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.attributeOptionItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JobSummary reason = reasons[position];
        ReasonViewHolder row = (ReasonViewHolder) holder;
        row.label.setText(reason.name);
        // The listener is set on every bind with this position's reason. A recycled row therefore
        // emits the id of the reason it now shows.
        row.itemView.setOnClickListener(v -> onReasonClicked(reason, v));
    }

    @Override
    public int getItemCount() {
        return reasons.length;
    }
}
