/*
 * Lists the job names of one visit as text rows. The items come from the repository's loadState
 * stream, narrowed to the visit with the given id. Each update arrives on the main thread and
 * replaces the whole array. The subscription ends when the adapter is detached from its
 * RecyclerView.
 */
package app.maint.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.OptionalText;
import app.lansatro.Visit;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.ui.binding.CardTextBinding;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SectionItemAdapter extends RecyclerView.Adapter {

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Empty until the first matching visit arrives, so the list starts with no rows.
     */
    private OptionalText[] items = new OptionalText[0];

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        SectionViewHolder(View view) {
            super(view);
        }
    }

    public SectionItemAdapter(int visitId) {
        // subscribeOn moves the subscription to the io scheduler, while observeOn keeps
        // setItemsFrom and the notify on the main thread.
        this.subscriptions.add(VisitRepository.getInstance().loadState
            // A summary that is gone is left to the screen; a null from map would end the stream.
            .filter(visits -> findById(visitId, visits) != null)
            .map(visits -> findById(visitId, visits))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(visit -> setItemsFrom(visit)));
    }

    /**
     * Returns the first visit with the id, or null when none matches.
     */
    private static Visit findById(int id, Visit[] results) {
        for (Visit visit : results) {
            if (visit.getVisitId() == id) {
                return visit;
            }
        }
        return null;
    }

    private void setItemsFrom(Visit visit) {
        // Shows the job names in the order getJobNames returns them, with no sorting.
        this.items = visit.getJobNames();
        notifyDataSetChanged();
    }

    public void bindRow(SectionViewHolder viewHolder, int position) {
        // Each row shows only the text of its OptionalText entry.
        viewHolder.label.setText(this.items[position].getText());
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.sectionItem, parent, false);
        CardTextBinding itemBinding = CardTextBinding.bind(inflate);
        SectionViewHolder sectionViewHolder = new SectionViewHolder(inflate);
        // The binding's message text view is the only view a row fills in.
        sectionViewHolder.label = itemBinding.messageText;
        return sectionViewHolder;
    }

    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((SectionViewHolder) viewHolder, position);
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A disposed CompositeDisposable disposes anything added later, so this adapter gets no
        // further updates.
        this.subscriptions.dispose();
    }
}
