package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.BehaviorSubject;

import com.quadelix.apps.android.maint.activity.VisitsActivity;

import io.reactivex.Observable;

import app.ui.binding.CardLayoutBinding;

import java.util.ArrayList;
import java.util.Map;

import app.lansatro.JobSummary;
import app.lansatro.Visit;
import app.lansatro.VisitRepository;

import app.res.LayoutIds;
import app.res.StringIds;

import app.photo.VisitSearchFragment;

import app.util.Logger;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

// Lists visits and filters them by search text and the two selected options
// Reloads results when the visit data or the filters change
// Notifies listeners when visits are loaded
// Tracks whether any filter is active
public class VisitAdapter extends RecyclerView.Adapter {
    private PublishSubject<Visit> visitClicks = PublishSubject.create();
    private PublishSubject<Boolean> loadDone = PublishSubject.create();
    private BehaviorSubject<Boolean> filterValid = BehaviorSubject.create();
    /**
     * Starts empty, so the list shows no rows until the first filtered result arrives.
     */
    private Visit[] visits = new Visit[0];
    private Context context;
    private CompositeDisposable disposables = new CompositeDisposable();

    // Subscribes to visit data and search filters
    public VisitAdapter(Context context) {
        this.context = context;
        // The three sources are passed in the same order as filterVisits takes its parameters: all
        // visits, the selections map, then the query.
        disposables.add(
                Observable.combineLatest(
                                VisitRepository.getInstance().loadState, SiteFilterAdapter.getPrefs(),
                                VisitSearchFragment.getFilterSubject(),
                                this::filterVisits)
                        .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setVisits, Logger::errorWithStack)
        );
    }

    // Returns true if the client name matches the selected option or the option is "Any"
    private boolean matchesName(Visit visit, String name) {
        // name must not be null, and "Any" is matched ignoring case.
        if (name.equalsIgnoreCase("Any")) return true;
        else return visit.getClientName().equalsIgnoreCase(name);
    }

    // Keeps the visits that match the search text and both selected options
    private Visit[] filterVisits(Visit[] allVisits, Map selections, String query) {
        ArrayList<Visit> all = new ArrayList<Visit>();
        int len = allVisits.length;

        for (int i = 0; i < len; i++) {
            Visit current = allVisits[i];

            // The map is read with the keys 0 and 1. Key 0 is matched against the client name and key 1
            // against the site name, and both values must be non-null Strings.
            if (matchesText(current, query) && matchesName(current, (String) selections.get(0))
                    && matchesSite(current, (String) selections.get(1))) {

                all.add(current);
            }
        }
        // filterValid gets false only when the query is empty and both options are "Any". For
        // example, query "" with "Any"/"any" gives false, and query "a" gives true.
        filterValid.onNext(query.isEmpty() && ((String) selections.get(0)).equalsIgnoreCase("Any") && ((String) selections.get(1)).equalsIgnoreCase("Any") ? false : true);
        return (Visit[]) all.toArray(new Visit[all.size()]);
    }

    private void onVisitClick(Visit visit, View view) {
        visitClicks.onNext(visit);
    }

    // Returns true if visit text matches the search query
    private boolean matchesText(Visit visit, String query) {
        // Client name and site name match as substrings ignoring case. The two numbers match as plain
        // digit substrings, so query "12" matches a tender id of 312.
        return query.isEmpty()
                || visit.getClientName().toLowerCase().contains(query.toLowerCase())
                || visit.getSiteName().toLowerCase().contains(query.toLowerCase())
                || String.valueOf(visit.getTenderId()).contains(query)
                || String.valueOf(visit.getSiteId()).contains(query);
    }

    // Returns true if the site name matches the selected option or the option is "Any"
    private boolean matchesSite(Visit visit, String siteName) {
        if (siteName.equalsIgnoreCase("Any")) return true;
        else return visit.getSiteName().equalsIgnoreCase(siteName);
    }

    /**
     * Replaces the whole array and redraws every row, then passes true to loadDone.
     */
    private void setVisits(Visit[] loaded) {
        visits = loaded;
        notifyDataSetChanged();
        loadDone.onNext(true);
    }

    public PublishSubject<Visit> getVisitClicks() {
        return visitClicks;
    }

    public PublishSubject<Boolean> getLoadDone() {
        return loadDone;
    }

    public BehaviorSubject<Boolean> getFilterValid() {
        return filterValid;
    }

    public void bindVisit(VisitHolder holder, int position) {
        // Skipped without a context because the count label needs getString.
        if (context == null) return;
        Visit visit = visits[position];
        JobSummary[] visitsFilters = VisitsActivity.visitsFilters;
        int len2 = visitsFilters.length;
        // Stays empty when no summary id equals the open count, so a recycled row never keeps the
        // previous row's type text.
        String type = "";
        // The first summary whose id matches gives the type name
        for (int s = 0; s < len2; s++) {
            if (visitsFilters[s].id == visit.getVisitCategoryId()) {
                type = visitsFilters[s].name;
                break;
            }
        }

        // The listener captures this row's visit, so it is set again on every bind to follow
        // recycled holders.
        holder.itemView.setOnClickListener(view -> onVisitClick(visit, view));
        holder.name.setText(visit.getClientName());
        holder.count.setText(context.getString(StringIds.numberLabel, visit.getVisitNumber()));
        holder.typeName.setText(type);
        holder.site.setText(visit.getSiteName());
        holder.note.setText(visit.hasDate() ? visit.getFormattedDate() : "N/A");
        holder.id.setText(String.valueOf(visit.getTenderId()));
    }

    @Override
    public VisitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.visitItem, parent, false);
        CardLayoutBinding binding = CardLayoutBinding.bind(view);
        VisitHolder holder = new VisitHolder(view);
        holder.name = binding.titleText;
        holder.count = binding.thirdText;
        holder.typeName = binding.textView;
        holder.site = binding.fourthText;
        holder.note = binding.fifthText;
        holder.id = binding.sixthText;

        return holder;
    }

    @Override
    public int getItemCount() {
        return visits.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVisit((VisitAdapter.VisitHolder) holder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        disposables.dispose();
    }

    static class VisitHolder extends RecyclerView.ViewHolder {
        TextView name, count, typeName, site, note, id;

        VisitHolder(View v) {
            super(v);
        }
    }
}
