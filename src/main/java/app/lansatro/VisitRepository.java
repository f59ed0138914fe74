/*
 * Keeps one shared in-memory list of visits, builds the per-screen lists from it and announces
 * changes through Rx relays. observeAll runs loadAll, which reloads pick lists, team members and
 * settings and then replaces the visits when the visit query returns. Every method that replaces
 * visits calls rebuildLists, which refreshes statuses, sorts the visits and splits them into the
 * active, startable, submittable, awaiting-upload and uploaded arrays. The mark and apply methods
 * take upload results, find the matching jobs or attributes inside the held visits, and emit the
 * affected visits on visitsChanged.
 */
package app.lansatro;

import android.content.Context;

import app.data.CostRepository;
import app.data.LockerStore;
import app.data.MaintDatabaseHelper;
import app.data.MasterJobs;
import app.data.PickLists;
import app.data.SyncRecord;
import app.data.TeamMemberDao;
import app.data.VisitQueries;
import app.data.WasteUsedDao;
import app.database.table.JobStatus;
import app.database.table.VisitStatus;
import app.filter.Filter;
import app.filter.Sortable;
import app.util.Logger;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public final class VisitRepository {

    private static VisitRepository instance;

    /**
     * Static, so every caller shares it; loadAll reads it from LockerStore and setWifiOnly writes
     * it back.
     */
    private static boolean wifiOnly;
    /**
     * Master list of all held visits. The five arrays below are derived from it by rebuildLists
     * and are replaced, not edited, on each rebuild.
     */
    private Job[] visits = new Job[0];
    private Job[] activeVisits = new Job[0];
    private Job[] startableVisits = new Job[0];
    private Job[] submittableVisits = new Job[0];
    private Job[] awaitingUploadVisits = new Job[0];
    private Job[] uploadedVisits = new Job[0];
    private VisitTask[] teamMembers = new VisitTask[0];

    /**
     * Receives cost summaries from loadAll as soon as they load; as a BehaviorRelay, it hands late
     * subscribers the latest value.
     */
    public BehaviorRelay<Visit[]> loadState = BehaviorRelay.create();

    /**
     * PublishRelays drop values sent while nobody is subscribed, so a change made before a screen
     * subscribes is not replayed.
     */
    private PublishRelay<Job> visitsChanged = PublishRelay.create();
    private PublishRelay<Job[]> visitsRemoved = PublishRelay.create();
    private PublishRelay<Boolean> refreshSignal = PublishRelay.create();
    private PublishRelay<String> filterSignal = PublishRelay.create();

    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat dateTimeFormat = null;
    /**
     * Static, unlike the other two formats, so the one cached instance is shared.
     */
    private static SimpleDateFormat fileStampFormat;

    private final Comparator visitOrder = (Comparator<Job>) (v1, v2) -> compareByStatus(v1, v2);

    /**
     * Searches all visits, uploaded ones included, and returns the first visit holding a job that
     * matches jobId, or null.
     */
    private Job findVisitOfJob(int jobId) {
        for (Job visit : visits) {
            for (Job2 visitPage : visit.getJobs()) {
                if (visitPage.matchesId(jobId)) return visit;
            }
        }
        return null;
    }

    private VisitRepository() { }


    public static boolean isWifiOnly() {
        return wifiOnly;
    }

    private void setVisits(Job[] nextItems) {
        visits = nextItems;
        rebuildLists();
    }


    // Orders visits by descending status code
    private static int compareByStatus(Job v1, Job v2) {
        // The arguments are swapped to get descending order. With v1 at code 1 and v2 at code 3,
        // compare(3, 1) is positive, so the visit with code 3 comes first.
        return Integer.compare(v2.getStatus().getCode(), v1.getStatus().getCode());
    }

    private void onVisitsLoaded(ObservableEmitter<Boolean> emitter, Job[] data) {
        // Emits a single true and then completes, so each observeAll subscriber gets one value per
        // successful load.
        visits = data;
        rebuildLists();
        emitter.onNext(true);
        emitter.onComplete();
    }

    private static void onLoadFailed(ObservableEmitter<Boolean> emitter, Throwable error) {
        // A failure completes the stream without emitting true, so subscribers see a failed load
        // only as completion with no value.
        app.util.Logger.error("Failed to load Visits");
        Logger.recordNonFatal(error);
        emitter.onComplete();
    }

    /**
     * The schema is rebuilt before anything is read, and team members and pick lists load before
     * visits. Cost summaries are emitted without waiting for the visit query.
     */
    private void loadAll(Context context, ObservableEmitter<Boolean> emitter) {
        MaintDatabaseHelper.getInstance(context).rebuildSchema();
        PickLists.reloadPickListItems(context);
        // The visits built below resolve their category against this list (VisitTypeItem).
        com.quadelix.apps.android.maint.activity.VisitsActivity.visitsFilters = PickLists.getItemsForHeader(context, 351);

        teamMembers = TeamMemberDao.loadMembers(context);
        MasterJobs.loadMasterJobs(context);
        PickLists.loadSpecificItems(context);
        WasteUsedDao.loadWasteCount(context);
        // Only a stored 1 turns Wi-Fi-only on; setWifiOnly stores "1" or "0" through setString,
        // and that value is read back here through getInt.
        wifiOnly = LockerStore.getInstance().getInt("wifi_only", context) == 1;

        // The visit load finishes asynchronously: loadAll returns before the visits arrive, and
        // the emitter is completed later from onVisitsLoaded or onLoadFailed.
        VisitQueries.observeVisits(context)
                .subscribeOn(Schedulers.io())
                .subscribe(data -> onVisitsLoaded(emitter, data), error -> onLoadFailed(emitter, error));
        loadState.accept(CostRepository.loadSummaries(context));
    }


    // Splits the sorted visits into the lists shown on each screen
    private void rebuildLists() {
        // Status is refreshed before sorting and classifying, so the lists reflect current dates.
        for (Job v : visits) {
            v.updateStatus();
        }

        // Arrays.sort on objects is stable, so visits with the same status keep their earlier
        // order, such as the due-date order set by sortVisits.
        Arrays.sort(visits, visitOrder);

        ArrayList<Job> active = new ArrayList<>(visits.length);
        ArrayList<Job> startable = new ArrayList<>();
        ArrayList<Job> submittable = new ArrayList<>();
        ArrayList<Job> awaitingUpload = new ArrayList<>();
        ArrayList<Job> uploaded = new ArrayList<>();

        // Only visits not yet uploaded enter any list. Every such visit goes into active, and one
        // visit can also land in several of the status lists at once.
        for (Job v : visits) {
            if (!v.isUploaded()) {
                if (v.isPastDue() && !v.isCompleted()) startable.add(v);
                if (v.isUpcoming() && !v.isCompleted()) submittable.add(v);
                if (v.isInProgress() || v.getStatus().equals(VisitStatus.awaitingCompletion)) awaitingUpload.add(v);
                if (v.isCompleted()) uploaded.add(v);
                active.add(v);
            }
        }

        activeVisits = active.toArray(new Job[active.size()]);
        startableVisits = startable.toArray(new Job[startable.size()]);
        submittableVisits = submittable.toArray(new Job[submittable.size()]);
        awaitingUploadVisits = awaitingUpload.toArray(new Job[awaitingUpload.size()]);
        uploadedVisits = uploaded.toArray(new Job[uploaded.size()]);

        // Sent on every rebuild that has a subscriber, so screens redraw after any replacement of
        // visits.
        if (refreshSignal.hasObservers()) refreshSignal.accept(true);
    }

    private void removeVisits(Job[] gone) {
        if (gone.length > 0) {
            // The remaining list starts from activeVisits, so afterwards visits holds only those
            // not uploaded at the last rebuild, minus the removed ones. removeAll matches visits
            // through Job.equals.
            ArrayList<Job> remaining = new ArrayList<>(Arrays.asList(activeVisits));
            remaining.removeAll(Arrays.asList(gone));
            visits = remaining.toArray(new Job[remaining.size()]);
            rebuildLists();
            // Subscribers get all the removed visits in one array, after the lists already exclude
            // them.
            visitsRemoved.accept(gone);
        }
    }

    public static void setWifiOnly(Context context, boolean value) {
        wifiOnly = value;
        LockerStore.getInstance().setString("wifi_only", value ? "1" : "0", context);
    }

    public static VisitRepository getInstance() {
        if (instance == null) {
            instance = new VisitRepository();
        }
        return instance;
    }

    /**
     * Searches active visits only and returns the first attribute that matches.
     */
    private JobAttribute findAttribute(int typeCode, long createdId) {
        for (Job visit : activeVisits) {
            for (Job2 page : visit.getJobs()) {
                for (JobAttribute answer : page.getAttributes()) {
                    if (answer.matches(typeCode, createdId)) return answer;
                }
            }
        }
        return null;
    }

    /**
     * Jobs come back in the visit's job order. A job that matches several ids is added once per
     * matching id.
     */
    public static Job2[] findJobsByIds(Job visit, int[] ids) {
        ArrayList<Job2> matching = new ArrayList<>(ids.length);
        for (Job2 page : visit.getJobs()) {
            for (int id : ids) {
                if (page.matchesId(id)) matching.add(page);
            }
        }
        return matching.toArray(new Job2[matching.size()]);
    }


    public PublishRelay<Job> getVisitsChanged() {
        return visitsChanged;
    }

    public PublishRelay<Boolean> getRefreshSignal() {
        return refreshSignal;
    }

    public void reloadVisits(Context context) {
        // The query runs on the io scheduler, and results are applied on the main thread, where
        // setVisits replaces the whole list and rebuilds. A failure is only logged and leaves the
        // current visits in place.
        VisitQueries.observeVisits(context).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(data -> setVisits(data), error -> Logger.errorWithStack(error));
    }

    /**
     * All items are taken to belong to one visit, found through the first item's getVisitId.
     * Start date and status are recomputed before the change is emitted.
     */
    public void updateJobs(Job2[] items) {
        // Nothing happens for an empty array, or when no held visit matches the first item's visit
        // id.
        if (items.length == 0) return;
        Job visit = findVisitById(items[0].getVisitId());
        if (visit == null) return;
        Job2[] visitPages = visit.getJobs();

        for (int i = 0; i < visitPages.length; i++) {
            for (Job2 updatedPage : items) {
                // Pages are matched through Job2.equals and replaced inside the same array; if
                // several items equal one page, the last one in items wins.
                if (visitPages[i].equals(updatedPage)) visitPages[i] = updatedPage;
            }
        }

        visit.setJobs(visitPages);
        visit.updateStartDate();
        visit.updateStatus();
        // Emitted whether or not any page was replaced.
        visitsChanged.accept(visit);
    }

    public void reloadTeamMembers(Context context) {
        teamMembers = TeamMemberDao.loadMembers(context);
    }

    public void markVisitsUploaded(int[] ids) {
        ArrayList<Job> uploadedItems = new ArrayList<>();

        // Ids with no matching visit are skipped. Each found visit is emitted on visitsChanged
        // before the single visitsRemoved emission that covers all of them.
        for (int id : ids) {
            Job visit = findVisitById(id);
            if (visit != null) {
                visit.setStatus(VisitStatus.uploaded);
                uploadedItems.add(visit);
                visitsChanged.accept(visit);
            }
        }

        removeVisits(uploadedItems.toArray(new Job[uploadedItems.size()]));
    }

    /**
     * A job whose visit is not found adds null to the set, and null is skipped when emitting.
     */
    public void markJobsUploaded(Integer[] ids) {
        // A set, so a visit with several uploaded jobs in ids is emitted only once.
        HashSet<Job> affectedVisits = new HashSet<>();

        for (int pageId : ids) {
            affectedVisits.add(findVisitOfJob(pageId));
            Job2 page = findJobById(pageId);
            if (page != null) page.setStatus(JobStatus.uploaded);
        }

        for (Job affected : affectedVisits) {
            if (affected != null) visitsChanged.accept(affected);
        }
    }

    public Observable<Boolean> observeAll(Context context) {
        // Observable.create runs loadAll again for each subscriber, so each subscription reloads
        // everything.
        return Observable.create(emitter -> loadAll(context, emitter));
    }

    public void sortVisits(Job[] changed) {
        // Starts from all visits, uploaded ones included, and edits a copy before replacing
        // visits.
        ArrayList<Job> ordered = new ArrayList<>(Arrays.asList(visits));

        for (Job v : changed) {
            // Visits still open keep their place, or are appended when not yet held; uploaded,
            // on-hold and cancelled visits are dropped. The test reads the status from before
            // updateStatus runs below.
            if (!v.isUploaded() && !v.getStatus().equals(VisitStatus.onHold)
                    && !v.getStatus().equals(VisitStatus.cancelled)) {
                int position = ordered.indexOf(v);
                ordered.remove(v);
                // indexOf is read before the removal, so adding back at that index puts the visit
                // where it was.
                ordered.add(position < 0 ? ordered.size() : position, v);
            } else ordered.remove(v);

            v.updateStatus();

            if (visitsChanged.hasObservers()) visitsChanged.accept(v);
        }

        // Collections.sort is stable, so visits with equal due dates keep the order built above.
        // rebuildLists then sorts by status and keeps this due-date order within each status.
        Collections.sort(ordered, Job.byDueDate);
        visits = ordered.toArray(new Job[ordered.size()]);

        rebuildLists();
    }

    /**
     * Records are matched on primaryKey plus createdId. Each match takes the remote id, and its
     * visit is found through jobId.
     */
    public void applyAttributeChanges(SyncRecord[] records) {
        // A set, so each visit is emitted once however many of its attributes change.
        // findAttribute searches active visits only, so records for other visits change nothing.
        HashSet<Job> affected = new HashSet<>();

        for (SyncRecord rec : records) {
            JobAttribute changed = findAttribute(rec.primaryKey, rec.createdId);
            if (changed != null) changed.assignAttributeId(rec.remoteId);
            if (changed != null) affected.add(findVisitOfJob(changed.jobId));
        }

        for (Job visit : affected) {
            if (visit != null) visitsChanged.accept(visit);
        }
    }

    /**
     * Visits are looked up by the local primary keys before any job receives its remote id.
     */
    public void applyJobChanges(SyncRecord[] records) {
        int[] pageIds = new int[records.length];
        for (int i = 0; i < records.length; i++) {
            pageIds[i] = records[i].primaryKey;
        }

        HashSet<Job> affectedVisits = new HashSet<>();

        for (int pk : pageIds) {
            affectedVisits.add(findVisitOfJob(pk));
        }

        // Records whose job is not found are skipped, and each collected visit is emitted once
        // through the set.
        for (SyncRecord r : records) {
            Job2 page = findJobById(r.primaryKey);
            if (page != null) page.assignJobId(r.remoteId);
        }

        for (Job visit : affectedVisits) {
            if (visit != null) visitsChanged.accept(visit);
        }
    }

    public void setFilter(String keyword) {
        // The keyword is not stored, so a subscriber that arrives later does not see it.
        if (filterSignal.hasObservers()) filterSignal.accept(keyword);
    }

    public void removeVisitsByIds(Set<Integer> ids) {
        // Matches by getVisitId and works on all visits, uploaded ones included.
        ArrayList<Job> remaining = new ArrayList<>(Arrays.asList(visits));
        int previousCount = remaining.size();

        Iterator<Job> it = remaining.iterator();
        while (it.hasNext()) {
            if (ids.contains(it.next().getVisitId()))
                it.remove();
        }

        visits = remaining.toArray(new Job[remaining.size()]);
        rebuildLists();

        // rebuildLists already signals when it has a subscriber; this extra refresh is sent only
        // when the count dropped, meaning at least one visit was removed.
        if (visits.length != previousCount) {
            refreshSignal.accept(true);
        }
    }

    public Filter[] getAllSites() {
        // Collects one Filter per distinct site of the visits not yet uploaded, in order of first
        // appearance. Duplicates are found through Filter.equals, and null filters are skipped.
        // getSitesOf does the same over a given array.
        ArrayList<Filter> results = new ArrayList<>();
        for (Job visit : visits) {
            if (!visit.isUploaded()) {
                for (Sortable component : visit.getComponents()) {
                    Filter item = component.toFilter();
                    if (!results.contains(item) && item != null) {
                        results.add(item);
                    }
                }
            }
        }
        return results.toArray(new Filter[results.size()]);
    }

    public Filter[] getSitesOf(Job[] source) {
        ArrayList<Filter> results = new ArrayList<>();
        for (Job visit : source) {
            if (!visit.isUploaded()) {
                for (Sortable comp : visit.getComponents()) {
                    Filter filter = comp.toFilter();
                    if (!results.contains(filter) && filter != null) {
                        results.add(filter);
                    }
                }
            }
        }
        return results.toArray(new Filter[results.size()]);
    }

    public Job[] getActiveVisits() {
        return activeVisits;
    }

    public void addDraftVisits(Context context) {
        // getVisitsExcluding receives the held visits, and whatever it returns is appended before
        // the lists are rebuilt and resorted; an empty result changes nothing.
        Job[] newVisits = VisitQueries.getVisitsExcluding(context, visits);

        if (newVisits.length > 0) {
            ArrayList<Job> all = new ArrayList<>(Arrays.asList(visits));
            all.addAll(Arrays.asList(newVisits));

            visits = all.toArray(new Job[all.size()]);
            rebuildLists();
        }
    }


    public Job[] getUploadedVisits() {
        return uploadedVisits;
    }

    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        }
        return dateFormat;
    }

    public SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.UK);
        }
        return dateTimeFormat;
    }

    public Job[] getSubmittableVisits() {
        return submittableVisits;
    }

    public Job[] getAwaitingUploadVisits() {
        return awaitingUploadVisits;
    }

    public Job2 findJobById(int jobId) {
        for (Job visit : visits) {
            for (Job2 page : visit.getJobs()) {
                if (page.matchesId(jobId)) return page;
            }
        }
        return null;
    }

    public VisitTask[] getTeamMembers() {
        return teamMembers;
    }


    public Job[] getStartableVisits() {
        return startableVisits;
    }



    public PublishRelay<Job[]> getVisitsRemoved() {
        return visitsRemoved;
    }

    /**
     * Tasks come back in team member order. A task whose id is repeated in ids is added once per
     * repeat.
     */
    public VisitTask[] getTeamMembersByIds(int[] ids) {
        ArrayList<VisitTask> matching = new ArrayList<>(ids.length);
        for (VisitTask t : teamMembers) {
            for (int id : ids) {
                if (id == t.id) {
                    matching.add(t);
                }
            }
        }
        return matching.toArray(new VisitTask[matching.size()]);
    }

    public PublishRelay<String> getFilterSignal() {
        return filterSignal;
    }

    public SimpleDateFormat getFileStampFormat() {
        if (fileStampFormat == null) {
            // SSSS pads milliseconds to at least four digits, so 7 ms prints as 0007, and the
            // underscores and dashes keep the stamp free of spaces and colons.
            fileStampFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss-SSSS", Locale.UK);
        }
        return fileStampFormat;
    }

    public Job findVisitById(int id) {
        for (Job visit : visits) {
            // Searches all held visits, uploaded ones included, and returns the first one for
            // which matchesAnyId holds, or null.
            if (visit.matchesAnyId(id))
                return visit;
        }
        return null;
    }

}
