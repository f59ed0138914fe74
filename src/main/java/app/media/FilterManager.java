/*
 * Singleton that keeps the chosen filter entries and a text query, derives one filtering flag from
 * them, and redraws up to four list views from the repository's sites split into groups. Its
 * constructor subscribes on the main thread to the fragment's query stream, which recomputes the
 * flag and redraws, and to the repository refresh signal, which only redraws. Every flag update is
 * pushed on a static relay, while the selection itself goes out only when publishSelection is
 * called. Position 0 to 3 in groups matches the key in viewsByGroup, and a view is left as it is
 * while its type has a selected entry.
 */
package app.media;

import android.util.SparseArray;

import com.jakewharton.rxrelay2.PublishRelay;

import app.maint.list.FilterListView;

import com.quadelix.apps.android.maint.fragments.FilterFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.lansatro.ClientItem;
import app.lansatro.Job2;
import app.lansatro.Site;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTypeItem;

import app.util.Logger;

import app.filter.Filter;

/**
 *         Manages the state of visual item filtering. It holds references to all views,
 * their currently selected items, and publishes one relay to indicate filter status, and
 * publishes another subject that can be observed to take action when the filtering status
 * of an item changes.
 */
public final class FilterManager {

    /**
     * Static, so observers can subscribe before getInstance is ever called; publishSelection sends
     * snapshot arrays of the selection here.
     */
    private static PublishRelay<Filter[]> selectedSubject = PublishRelay.create();
    /**
     * Receives the flag on every setFiltering call, including repeats of the same value.
     */
    private static PublishRelay<Boolean> filteringSubject = PublishRelay.create();

    private static FilterManager instance = null;

    /**
     * Changed only by setQuery or cleared by clearAll; the query stream's text is turned into a
     * flag and never stored here.
     */
    private CharSequence query = "";

    private Filter[] items = new Filter[0];
    /**
     * Four sorted lists in fixed order: sites, clients, jobs, then all other types; a new outer
     * list is built on every regroup.
     */
    private ArrayList groups = new ArrayList<>();
    /**
     * Chosen Filter entries; holds at most one entry per type as long as additions go through
     * toggleItem.
     */
    private ArrayList selected = new ArrayList<>();
    /**
     * Filled by callers through getViews; keys 0 to 3 are cast to FilterListView and match
     * positions in groups.
     */
    private SparseArray viewsByGroup = new SparseArray<>();

    private PublishRelay<Filter[]> resultSubject = PublishRelay.create();

    private boolean filtering = false;

    private FilterManager() {
        // Each query emission becomes true when the text is non-empty and drives the private
        // onSelectionChanged; stream errors are only logged.
        FilterFragment.getRepository().map(FilterManager::hasText).observeOn(
                AndroidSchedulers.mainThread())
                .subscribe(this::onSelectionChanged, Logger::errorWithStack);

        // Any refresh regroups and redraws; the emitted value is ignored.
        VisitRepository.getInstance().getRefreshSignal().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataChanged, Logger::errorWithStack);

        // Results accepted on this relay replace items on whatever thread calls accept.
        resultSubject.subscribe
                (this::setItems);
    }

    public static PublishRelay<Filter[]> getSelectedSubject() {
        return selectedSubject;
    }

    public static PublishRelay<Boolean> getFilteringSubject() {
        return filteringSubject;
    }

    /**
     * Created lazily, so the first call is also when the constructor's subscriptions start.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * Matches by exact class identity, so a subclass of type does not count.
     */
    private boolean containsType(Class type) {
        for (Filter filter : (ArrayList<Filter>) selected) {
            if (filter.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reading the flag creates the singleton if it does not exist yet.
     */
    public static boolean isFiltering() {
        return getInstance().filtering;
    }

    private static Boolean hasText(CharSequence text) {
        return text.length() != 0;
    }

    /**
     * Recomputes filtering from the current selection and the stored query, then redraws.
     */
    public void onSelectionChanged() {
        // Uses the stored query rather than the latest stream value, so setQuery must run first
        // for new text to count.
        onSelectionChanged(query.length() != 0);
    }

    private void onSelectionChanged(Boolean queryHasText) {
        // Example: no selection and query "ab" gives true; no selection and an empty query gives
        // false, and updateViews then redraws all four views.
        setFiltering(!selected.isEmpty() || queryHasText);
        updateViews();
    }

    private void onDataChanged(Boolean dataHasChanged) {
        updateViews();
    }

    private void setItems(Filter[] items) {
        this.items = items;
    }

    /**
     * Regrouping replaces the groups list, so a list obtained earlier from getGroups stops
     * changing; the add order fixes the indices updateViews reads.
     */
    private void groupItems(Filter[] items) {
        groups = new ArrayList<>();
        ArrayList sites = new ArrayList<>();
        ArrayList clients = new ArrayList<>();
        ArrayList jobs = new ArrayList<>();
        ArrayList other  = new ArrayList<>();
        for (Filter filter : items) {
            if (filter.getType() == Site.class) {
                sites.add(filter);
            } else if (filter.getType() == ClientItem.class) {
                clients.add(filter);
            } else if (filter.getType() == Job2.class) {
                jobs.add(filter);
            } else {
                other.add(filter);
            }
        }
        Comparator<Filter> comparator = Filter.COMPARATOR;
        Collections.sort(sites, comparator);
        Collections.sort(clients, comparator);
        Collections.sort(jobs, comparator);
        Collections.sort(other, comparator);
        groups.add(sites);
        groups.add(clients);
        groups.add(jobs);
        groups.add(other);
    }

    /**
     * Static, but writes the singleton's flag, then logs and publishes the value.
     */
    private static void setFiltering(boolean filtering) {
        getInstance().filtering = filtering;
        Logger.info("isFiltering set to " + filtering);
        filteringSubject.accept(filtering);
    }

    /**
     * A filter not yet selected first clears the entries of its own type, so a new pick replaces
     * the earlier one; afterwards the flag is set true whatever the query holds.
     */
    public void toggleItem(Filter filter) {
        if (selected.contains(filter)) {
            selected.remove(filter);
        } else {
            removeType(filter.getType());
        }
        selected.add(filter);
        setFiltering(true);
    }

    public PublishRelay<Filter[]> getResultSubject() {
        return resultSubject;
    }

    public SparseArray getViews() {
        return viewsByGroup;
    }

    public ArrayList getGroups() {
        return groups;
    }

    public void clearFiltering() {
        // Turns the flag off without touching selection or query, so the next recompute can turn
        // it back on.
        setFiltering(false);
        updateViews();
    }

    /**
     * Each removeType call republishes the flag; entries of any other type stay selected, and the
     * empty grouping is replaced at once because updateViews regroups from the repository.
     */
    public void clearAll() {
        getInstance().removeType(Site.class);
        getInstance().removeType(Job2.class);
        getInstance().removeType(ClientItem.class);
        getInstance().removeType(VisitTypeItem.class);
        groupItems(new Filter[0]);
        query = "";
        setFiltering(false);
        updateViews();
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException during the scan; the
     * flag is then recomputed from what remains and the stored query.
     */
    public void removeType(Class type) {
        Iterator iterator = selected.iterator();
        while (iterator.hasNext()) {
            if (((Filter)iterator.next()).getType() == type) {
                iterator.remove();
            }
        }
        setFiltering(selected.size() > 0 || query.length() > 0);
    }

    /**
     * Regroups without redrawing any view.
     */
    public void refreshItems() {
        groupItems(VisitRepository.getInstance().getAllSites());
    }

    /**
     * Example: with a Site selected, view 0 keeps its current list while views 1 to 3 show the new
     * groups; a key with no view is skipped.
     */
    public void updateViews() {
        groupItems(VisitRepository.getInstance().getAllSites());

        if (!containsType(Site.class) && viewsByGroup.get(0) != null) {
            ((FilterListView) viewsByGroup.get(0)).showItems((ArrayList) groups.get(0));
        }
        if (!containsType(ClientItem.class) && viewsByGroup.get(1) != null) {
            ((FilterListView) viewsByGroup.get(1)).showItems((ArrayList) groups.get(1));
        }
        if (!containsType(Job2.class) && viewsByGroup.get(2) != null) {
            ((FilterListView) viewsByGroup.get(2)).showItems((ArrayList) groups.get(2));
        }
        // Position 3 holds every type other than sites, clients and jobs, yet it is held back only
        // while a VisitTypeItem is selected.
        if (!containsType(VisitTypeItem.class) && viewsByGroup.get(3) != null) {
            ((FilterListView) viewsByGroup.get(3)).showItems((ArrayList) groups.get(3));
        }
    }

    public void setQuery(CharSequence query) {
        // Has no effect on the flag until onSelectionChanged or removeType runs.
        this.query = query;
    }

    public void publishSelection() {
        // Sends a copied array, so later changes to selected do not reach subscribers.
        selectedSubject.accept((Filter[]) selected.toArray(new Filter[selected.size()]));
    }
}
