/*
 * Recycler adapter for one tab's job list, where mode picks which VisitRepository set loadItems
 * returns. The constructor subscribes to five streams: visit changes replace matching rows in
 * place, the refresh signal, filter selection and search text rerun applyFilters, and the shared
 * comparator re-sorts the current array; all are disposed when the adapter is detached from its
 * RecyclerView. applyFilters reloads from the repository on each run, keeps jobs matching every
 * selected filter and the query, sorts them, and, for the tab shown, sends the result's sites to
 * FilterManager. Row taps and action-button taps are forwarded as jobs on two subjects.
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

import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.quadelix.apps.android.maint.fragments.FilterFragment;

import app.ui.binding.CardDetailBinding;

import app.database.table.VisitStatus;

import app.filter.Filter;

import app.media.FilterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.lansatro.Job;
import app.lansatro.VisitRepository;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;

import app.util.Logger;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TaskAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Receives only jobs whose status is not completed, since bindItem sets no row listener for
     * completed ones.
     */
    private PublishSubject<Job> itemClicks = PublishSubject.create();
    /**
     * Receives any bound job, completed or not, from the check button.
     */
    private PublishSubject<Job> actionClicks = PublishSubject.create();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Values 0 to 4 pick a repository set in loadItems; any other value gives an empty list.
     */
    private int mode;
    private Job[] items;
    private CharSequence query;
    private Filter[] filters;
    /**
     * Starts from the store's current value; if that is null, Arrays.sort falls back to the
     * natural ordering of Job.
     */
    private Comparator sorter = (Comparator) FilterFragment.getSharedComparatorStore().getValue();

    // Loads the items for the given mode (0 to 4) and reloads them when visits, filters,
    // the search text or the sort order change; empty items are removed on visit updates
    public TaskAdapter(int mode, Context context) {
        this.mode = mode;
        // Loaded before context is set, so the first list is unfiltered and unsorted until a
        // stream emits.
        this.items = loadItems();
        this.context = context;

        // Visit updates are applied on the main thread because replaceItem notifies the adapter.
        disposables.add(
                VisitRepository.getInstance().getVisitsChanged()
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(this::replaceItem, Logger::errorWithStack)
        );
        disposables.add(
                VisitRepository.getInstance().getRefreshSignal()
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onRefreshRequested, Logger::errorWithStack)
        );
        // Any new filter selection reruns applyFilters through setFilters.
        disposables.add(
                FilterManager.getSelectedSubject()
                        .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setFilters, Logger::errorWithStack)
        );
        disposables.add(
                FilterFragment.getRepository()
                        .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setQuery, Logger::errorWithStack)
        );
        // No observeOn is applied, so setSorter runs on whichever thread the store emits on.
        disposables.add(
                FilterFragment.getSharedComparatorStore()
                        .subscribe(this::setSorter)
        );
    }

    // Returns the visits for the current mode
    private Job[] loadItems() {
        switch (mode) {
            case 0:
                return VisitRepository.getInstance().getActiveVisits();
            case 1:
                return VisitRepository.getInstance().getStartableVisits();
            case 2:
                return VisitRepository.getInstance().getSubmittableVisits();
            case 3:
                return VisitRepository.getInstance().getAwaitingUploadVisits();
            case 4:
                return VisitRepository.getInstance().getUploadedVisits();
            default:
                // Unknown modes show no jobs.
                return new Job[0];
        }
    }

    /**
     * The Boolean value is ignored; any signal reruns the filter pass.
     */
    private void onRefreshRequested(Boolean refresh) {
        applyFilters();
    }

    private void onItemClick(Job job, View view) {
        itemClicks.onNext(job);
    }

    private void onActionClick(Job job, View view) {
        actionClicks.onNext(job);
    }

    // Removes empty items from the list
    private void removeNulls() {
        // Builds a compacted copy: items a, null, b become a, b, followed by a full rebind.
        ArrayList<Job> nonNullItems = new ArrayList<Job>();
        if (items != null) {
            for (Job job : items) {
                if (job != null) nonNullItems.add(job);
            }
        }
        this.items = nonNullItems.toArray(new Job[nonNullItems.size()]);
        notifyDataSetChanged();
    }

    // Filters visits by search text and selected filters, then sorts and updates results
    private void applyFilters() {
        // With no filters and no query, the mode's full set is shown and only sorted.
        if ((filters == null || filters.length == 0)
                && (query == null || query.length() == 0)) {
            items = loadItems();
        } else {
            ArrayList<Job> filteredItems = new ArrayList<>();
            Job[] itemss = loadItems();
            int i = 0;
            while (i < itemss.length) {
                Job item = itemss[i];
                // A job is kept only if it has all selected filters, query is non-null, and the
                // query, ignoring case, occurs in the client name, site id, site name or site
                // comment. An empty query matches every job because contains("") is true, and
                // query "4" matches site id 14.
                if (item.hasAllComponents(filters)
                        && query != null
                        && (item.getClientName().toLowerCase().contains(query.toString().toLowerCase())
                        || ("" + item.siteInfo.id).contains(query.toString().toLowerCase())
                        || item.getSiteName().toLowerCase().contains(query.toString().toLowerCase())
                        || item.siteInfo.getComment().toLowerCase().contains(query.toString().toLowerCase()))) {
                    filteredItems.add(item);
                }
                i++;
            }
            items = (itemss.length != 0 && filteredItems.size() == 0 && mode == TabPagerAdapter.currentPosition)
                    ? new Job[0] : filteredItems.toArray(new Job[filteredItems.size()]);
            // Only the adapter whose mode equals the shown tab reports sites, so hidden tabs don't
            // overwrite the result.
            if (mode == TabPagerAdapter.currentPosition) {
                FilterManager.getInstance().getResultSubject()
                        .accept(VisitRepository.getInstance().getSitesOf(items));
            }
        }
        // Both branches end here, so every pass leaves the list in the current sort order.
        Arrays.sort(items, sorter);
        // The context must be a VisitsActivity, since it is cast to refresh the subtitle after
        // each pass.
        if (context != null) {
            ((VisitsActivity) context).updateSubtitle();
        }
        notifyDataSetChanged();
    }

    private void setSorter(Comparator comparator) {
        sorter = comparator;
        // Before any items are loaded only the comparator is stored, and the next applyFilters
        // sorts with it.
        if (items != null) {
            Arrays.sort(items, comparator);
            notifyDataSetChanged();
        }
    }

    // Puts the updated job in place of its equal; drops empty items once when the first one is met
    private void replaceItem(Job job) {
        // Tracing items a, null, b with job equal to b: index 0 doesn't match; index 1 is null, so
        // removeNulls compacts to a, b and the loop rechecks index 1 without advancing, finds b,
        // replaces it and notifies position 1.
        int i = 0;
        boolean count = true;
        // While FilterManager reports filtering, updates are not applied to this list.
        if (FilterManager.isFiltering()) return;
        if (items != null) {
            while (i < items.length) {
                if (items[i] == null) {
                    if (count) {
                        removeNulls();
                        count = false;
                        continue;
                    }
                }
                else if(job != null){
                    if (job.equals(items[i])) {
                        items[i] = job;
                        notifyItemChanged(i);
                    }
                }
                i++;
            }
        }
    }

    private void setQuery(CharSequence text) {
        query = text;
        // FilterManager gets the query before this adapter filters with it.
        FilterManager.getInstance().setQuery(query);
        applyFilters();
    }

    private void setFilters(Filter[] selected) {
        this.filters = selected;
        applyFilters();
    }

    public PublishSubject<Job> getActionClicks() {
        return actionClicks;
    }

    public PublishSubject<Job> getItemClicks() {
        return itemClicks;
    }

    public void bindItem(TaskHolder holder, int position) {
        // Nothing is bound while items or context is null.
        if (!(items == null || context == null)) {
            Job item = items[position];

            View.OnClickListener listener = null;
            // Completed jobs get a null listener, which also clears any listener left on a
            // recycled row.
            if (item.getStatus() != VisitStatus.completed) listener = view -> onItemClick(item, view);

            holder.itemView.setOnClickListener(listener);
            holder.checkButton.setOnClickListener(view -> onActionClick(item, view));
            // Shows "N/A" when the site has no kind.
            holder.title.setText(item.siteInfo.kind != null ? item.siteInfo.kind.name : "N/A");
            holder.detail.setText(item.siteInfo.name);
            holder.noteView.setText(item.friendlyVisitNumber);
            holder.statusView.setText(item.getStatus().toString());
            // The comment line is hidden when the site has none, and its text is cleared so a
            // recycled row shows nothing stale.
            holder.subtitle.setVisibility(item.siteInfo.hasComment() ? View.VISIBLE : View.GONE);
            holder.subtitle.setText(item.siteInfo.hasComment() ? item.siteInfo.getComment() : "");
            holder.badge.setVisibility(item.isReWork() ? View.VISIBLE : View.GONE);
            holder.time.setText(context.getString(StringIds.numberLabel, item.number));
            holder.countView.setText(context.getString(StringIds.siteIdLabel, item.siteInfo.id));
            holder.rangeView.setText(context.getString(StringIds.dateRange, item.getFormattedScheduledDate(), item.getFormattedDueDate()));
            TextView label = holder.label;
            label.setText(item.isSpecialVisitType() ?
                    context.getString(StringIds.typeWithDuration, item.visitType.visitTypeName, context.getString(StringIds.durationMinutes, item.getTenderId())) :
                    item.visitType.visitTypeName);
            // Past due is checked first, then upcoming, then scheduled in future; if none applies
            // the panel keeps the color it had from its previous bind.
            if (item.isPastDue()) holder.imagePanel.setBackgroundColor(ContextCompat.getColor(context, ColorIds.pastDue));
            else if (item.isUpcoming()) holder.imagePanel.setBackgroundColor(ContextCompat.getColor(context, ColorIds.upcoming));
            else if (item.isScheduledInFuture()) holder.imagePanel.setBackgroundColor(ContextCompat.getColor(context, ColorIds.scheduled));
        }
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.taskItem, parent, false);
        TaskHolder holder = new TaskHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TaskAdapter.TaskHolder) holder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A disposed CompositeDisposable cannot hold new subscriptions, and subscriptions are made
        // only in the constructor, so a reattached adapter stops receiving updates.
        disposables.dispose();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        TextView title, detail, noteView, statusView,
                subtitle, countView, rangeView, label,
                time, badge;
        View imagePanel;
        ImageButton checkButton;

        TaskHolder(View view) {
            super(view);
            // Fields are named by their use in bindItem, not by the binding's view names.
            CardDetailBinding binding = CardDetailBinding.bind(view);
            title = binding.titleText;
            time = binding.tagOne;
            checkButton = binding.menuButton;
            subtitle = binding.tagTwo;
            detail = binding.captionText;
            countView = binding.footnoteText;
            noteView = binding.subtitleText;
            rangeView = binding.ratingText;
            statusView = binding.priceText;
            badge = binding.tagThree;
            label = binding.dateText;
            imagePanel = binding.imagePanel;
        }
    }
}
