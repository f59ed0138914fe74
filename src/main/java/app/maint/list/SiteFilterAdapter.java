/*
 * Shows two spinner rows, client and site, whose options are the distinct names from every visit
 * the repository emits, each list led by "Any". Choosing a value stores it in selectedFilters
 * under the row index. The whole map is then pushed to the static prefs BehaviorSubject, which
 * hands the latest map to new subscribers. The constructor resets both filters to "Any" before
 * subscribing to visits.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.Visit;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.ui.binding.SpinnerTextBinding;
import com.jakewharton.rxbinding2.widget.RxAdapterView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SiteFilterAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every instance writes to the same subject. Each emission is the same
     * selectedFilters map object, changed in place.
     */
    private static BehaviorSubject<Map> prefs = BehaviorSubject.create();
    private Context context;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private final String[] labels = {"Client", "Site"};
    /**
     * Names only accumulate; nothing here clears them, so names from earlier emissions stay as
     * options.
     */
    private HashSet clientNames = new HashSet<>();
    private HashSet siteNames = new HashSet<>();
    /**
     * Key 0 holds the client choice and key 1 the site choice.
     */
    private Map selectedFilters = new HashMap<>();

    public SiteFilterAdapter(Context srcContext) {
        this.context = srcContext;
        resetFilters();
        this.subscriptions.add(VisitRepository.getInstance().loadState
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(visits -> collectFilterValues(visits)));
    }

    // Prepends the "Any" choice to the given options.
    private static String[] withAnyOption(String[] options) {
        // Example: {"A", "B"} becomes {"Any", "A", "B"}; an empty array becomes {"Any"}.
        String[] result = new String[(options.length + 1)];
        int index = 1;
        result[0] = "Any";
        for (String str : options) {
            result[index] = str;
            index++;
        }
        return result;
    }

    static BehaviorSubject<Map> getPrefs() {
        return prefs;
    }

    private void onFilterSelected(int filterIndex, Integer selectedIndex) {
        // Index 0 stores "Any". The options are rebuilt from the current name sets on each call.
        this.selectedFilters.put(filterIndex, filterOptions(filterIndex)[selectedIndex.intValue()]);
        prefs.onNext(this.selectedFilters);
    }

    private void collectFilterValues(Visit[] visits) {
        for (Visit visit : visits) {
            // Names equal to "N/A", ignoring case, are left out of the options.
            if (!visit.getClientName().equalsIgnoreCase("N/A")) {
                this.clientNames.add(visit.getClientName());
            }
            if (!visit.getSiteName().equalsIgnoreCase("N/A")) {
                this.siteNames.add(visit.getSiteName());
            }
        }
        notifyDataSetChanged();
    }

    private String[] filterOptions(int filterIndex) {
        // Any index other than 0 or 1 gets an empty array, without "Any".
        if (filterIndex == 0) {
            HashSet hashSet = this.clientNames;
            return withAnyOption((String[]) hashSet.toArray(new String[hashSet.size()]));
        } else if (filterIndex != 1) {
            return new String[0];
        } else {
            HashSet hashSet2 = this.siteNames;
            return withAnyOption((String[]) hashSet2.toArray(new String[hashSet2.size()]));
        }
    }

    public void bindFilter(FilterViewHolder filterViewHolder, int filterIndex) {
        filterViewHolder.label.setText(this.labels[filterIndex]);
        filterViewHolder.spinner.setAdapter(new ArrayAdapter(this.context, LayoutIds.spinnerItem, filterOptions(filterIndex)));
        // indexOf gives -1 when the stored value is not among the options. Clamping it to 0
        // selects "Any".
        filterViewHolder.spinner.setSelection(Math.max(0, java.util.Arrays.asList(filterOptions(filterIndex)).indexOf(this.selectedFilters.get(filterIndex))));

        // Each bind replaces the holder's previous spinner subscription in subscriptions.
        if (filterViewHolder.selection != null) {
            this.subscriptions.remove(filterViewHolder.selection);
        }
        // RxBinding's itemSelections emits the current selection on subscribe, so each bind stores
        // that value again and re-emits prefs.
        filterViewHolder.selection = RxAdapterView.itemSelections(filterViewHolder.spinner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> onFilterSelected(filterIndex, index));
        this.subscriptions.add(filterViewHolder.selection);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.filterRow, parent, false);
        SpinnerTextBinding itemBinding = SpinnerTextBinding.bind(inflate);
        FilterViewHolder siteViewHolder = new FilterViewHolder(inflate);
        siteViewHolder.label = itemBinding.text;
        siteViewHolder.spinner = itemBinding.spinner;
        return siteViewHolder;
    }

    public void resetFilters() {
        // Both keys are written, so selectedFilters.get never returns null for either row.
        this.selectedFilters.put(0, "Any");
        this.selectedFilters.put(1, "Any");
        notifyDataSetChanged();
        prefs.onNext(this.selectedFilters);
    }

    public int getItemCount() {
        return this.labels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int filterIndex) {
        bindFilter((FilterViewHolder) viewHolder, filterIndex);
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Also ends every spinner subscription that bindFilter added.
        this.subscriptions.dispose();
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        Spinner spinner;
        /**
         * Kept per holder so the next bind can remove this subscription from subscriptions.
         */
        Disposable selection;

        FilterViewHolder(View view) {
            super(view);
        }
    }
}
