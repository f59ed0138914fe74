/*
 * Models a site visit built from its Job2 jobs, waste entries and shared Site record, and derives
 * counts, a status and a start time from them. The constructor stores the jobs and at once runs
 * countJobsAndOperatives, which also writes the job count into the Site object; setJobs and
 * removeCancelledJobs repeat that step. updateStatus and updateStartDate recompute state from the
 * jobs only when they are called. getComponents and hasAllComponents let a set of Filter objects
 * select visits. Four comparators, index-aligned with getSortOptionNames, order visits for
 * display, and date text is formatted through the VisitRepository singleton.
 */
package app.lansatro;

import app.database.table.JobStatus;
import app.database.table.JobType;
import app.database.table.LocationSource;
import app.database.table.VisitStatus;

import app.filter.Filter;
import app.filter.Sortable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * A visit to a site, holding its jobs, waste used and derived status. Equality uses visitId, or a
 * shared non-zero remoteId.
 */
public final class Job {

    /**
     * Ascending by expectedEnd; a visit with no due date counts as time 0 and sorts first.
     */
    public static final Comparator byDueDate = (Comparator<Job>) (l, r) -> compareByDueDate(l, r);
    private static final Comparator byScheduledDate = (Comparator<Job>) (l, r) -> compareByScheduledDate(l, r);
    private static final Comparator byClientName = (Comparator<Job>) (l, r) -> compareByClientName(l, r);
    private static final Comparator bySiteName = (Comparator<Job>) (l, r) -> compareBySiteName(l, r);
    private int visitId;
    private final long remoteId;
    private String managerName;
    private String managerNotes;
    /**
     * -1 means no rating has been assigned.
     */
    private int rating = -1; // informational rating
    private boolean locked = false;
    public final int number;
    private final String workNumber;
    public final String friendlyVisitNumber;
    private String comment;
    public final Site siteInfo;
    private String tenderDescription;
    private VisitStatus status;
    private boolean noOneToSign;
    private boolean accidentOnSite;
    private String accidentComments;
    private Date expectedStart;
    private Date expectedEnd;
    private Date startDate;
    private Date endDate;
    private LocationSource startCapture;
    private LocationSource endCapture;
    /**
     * Must be non-null; countJobsAndOperatives, hasJobs and the status methods all iterate it.
     */
    private Job2[] jobs;
    private boolean ready;
    private GpsFix priority;
    private boolean reWork;
    /**
     * Second id that matchesAnyId also accepts.
     */
    private int alternateId;
    /**
     * Replaced by a new array on every append, remove or clear rather than changed in place.
     */
    private WasteUsed[] wasteUsed;
    private int tenderId;
    public VisitTypeItem visitType;
    private JobType category;
    private boolean urlShown;
    /**
     * Distinct operatives working on the jobs of this visit.
     */
    public int operativeCount;
    private int photoCount;

    //region ---------------------------------------- LIFECYCLE ----------------------------------------

    public Job(int visitId, Site siteInfo, String managerName, String managerNotes, int number, String workNumber, String friendlyVisitNumber,
               String comment, Long remoteId, VisitStatus status, boolean noOneToSign, boolean accidentOnSite, String accidentComments,
               Date expectedStart, Date expectedEnd, Date startDate, Date endDate, LocationSource startCapture,
               LocationSource endCapture, Job2[] jobs, boolean ready, GpsFix priority, boolean reWork,
               int visitTypeId, int alternateId, WasteUsed[] wasteUsed, int tenderId, JobType category, boolean urlShown, String tenderDescription) {

        this.visitId = visitId;
        this.siteInfo = siteInfo;
        this.managerName = managerName;
        this.managerNotes = managerNotes;
        this.number = number;
        this.workNumber = workNumber;
        this.friendlyVisitNumber = friendlyVisitNumber;
        this.comment = comment;
        this.remoteId = remoteId;
        this.status = status;
        this.noOneToSign = noOneToSign;
        this.accidentOnSite = accidentOnSite;
        this.accidentComments = accidentComments;
        this.expectedStart = expectedStart;
        this.expectedEnd = expectedEnd;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startCapture = startCapture;
        this.endCapture = endCapture;
        this.jobs = jobs;
        // Runs once jobs and siteInfo are assigned, because it reads both; placing it above those
        // assignments would fail on null.
        countJobsAndOperatives();
        this.ready = ready;
        this.priority = priority;
        this.reWork = reWork;
        this.wasteUsed = wasteUsed;
        this.alternateId = alternateId;
        this.tenderId = tenderId;
        this.category = category;
        // The VisitTypeItem constructor looks the id up in VisitsActivity.visitsFilters; an
        // unknown id leaves id 0 and an empty name.
        this.visitType = new VisitTypeItem(visitTypeId);
        this.urlShown = urlShown;
        this.tenderDescription = tenderDescription;
    }

    //endregion

    private boolean hasJobs() {
        return jobs.length > 0;
    }

    /**
     * Builds an array of the combined length, copying the existing entries first and then others,
     * e.g. 2 existing plus 1 new gives 3 with the new one at index 2; wasteUsed must be non-null.
     */
    private void appendWasteUsed(WasteUsed[] others) {
        WasteUsed[] a = new WasteUsed[getWasteUsed().length + others.length];
        int j = 0;
        for (int i = 0; i < getWasteUsed().length; i++) {
            a[j++] = wasteUsed[i];
        }
        for (WasteUsed other : others) {
            a[j++] = other;
        }
        this.wasteUsed = a;
    }

    private static int compareByDueDate(Job a, Job b) {
        return Long.compare(a.getDueDateMillis(), b.getDueDateMillis());
    }

    private static int compareByScheduledDate(Job a, Job b) {
        // A missing expectedStart becomes the epoch date, so such visits sort before any scheduled
        // one.
        return a.getScheduledDateOrEpoch().compareTo(b.getScheduledDateOrEpoch());
    }

    private static int compareByClientName(Job a, Job b) {
        // A site with no client kind yields "", which sorts before every non-empty client name.
        return a.getClientName().compareTo(b.getClientName());
    }

    private static int compareBySiteName(Job a, Job b) {
        return a.getSiteName().compareTo(b.getSiteName());
    }

    public static String[] getSortOptionNames() {
        // The order here must match getSortComparators, since a chosen option index selects the
        // comparator at the same position.
        return new String[] { "Due Date", "Scheduled Date", "Client Name", "Site Name"};
    }

    public static ArrayList getSortComparators() {
        // Returns a new list on each call, so callers may modify it without affecting the static
        // comparators.
        ArrayList comparators = new ArrayList();
        comparators.add(byDueDate);
        comparators.add(byScheduledDate);
        comparators.add(byClientName);
        comparators.add(bySiteName);
        return comparators;
    }

    private long getDueDateMillis() {
        return expectedEnd != null ? expectedEnd.getTime() : 0;
    }

    private Date getScheduledDateOrEpoch() {
        return expectedStart == null ? new Date(0) : expectedStart;
    }

    public String getClientSecondaryName() {
        // Gives the client contact's email only when the site has a client kind, that kind has
        // contact details and those details report an email; otherwise "N/A".
        if (Job.this.siteInfo.kind != null) {
            return Job.this.siteInfo.kind.clientDetails != null && Job.this.siteInfo.kind.clientDetails.hasEmail() ? Job.this.siteInfo.kind.clientDetails.email : "N/A";
        }
        return "N/A";
    }

    public String getManagerName() {
        return managerName;
    }

    public String getManagerNotes() {
        return managerNotes;
    }

    public int getRating() {
        return rating;
    }

    public int getVisitId() {
        return visitId;
    }

    public String getSiteInstructions() {
        return siteInfo.hasNotes() ? siteInfo.notes : "No Site specific instructions";
    }

    public String getSiteName() {
        return Job.this.siteInfo.name;
    }

    public Date getStartDate() {
        return startDate;
    }


    public VisitStatus getStatus() {
        return Job.this.status;
    }


    public String getRatingLabel() {
        // For example, an unrated visit shows "[-1]".
        return "[" + rating + "]";
    }

    public String getTenderDescription() {
        return tenderDescription;
    }

    public int getTenderId() {
        return tenderId;
    }

    public JobType getCategory() {
        return category;
    }

    public WasteUsed[] getWasteUsed() {
        return wasteUsed;
    }

    public String getWorkNumber() {
        // A null work number is returned as "".
        return workNumber == null ? "" : workNumber;
    }

    public boolean isSitePrimary() {
        return siteInfo.contact != null && siteInfo.contact.hasPhone();
    }

    public boolean isSiteSecondary() {
        return siteInfo.contact != null && siteInfo.contact.hasEmail();
    }

    public boolean isClientPrimary() {
        return siteInfo.kind != null && siteInfo.kind.clientDetails != null && siteInfo.kind.clientDetails.hasPhone();
    }

    public boolean isClientSecondary() {
        return siteInfo.kind != null && siteInfo.kind.clientDetails != null && siteInfo.kind.clientDetails.hasEmail();
    }

    public boolean isAllJobsCancelled() {
        return status == VisitStatus.allJobsCancelled;
    }

    public boolean isCompleted() {
        return status == VisitStatus.completed;
    }

    public boolean isUpcoming() {
        // True when the visit is neither scheduled in the future nor past due; a visit with no
        // dates at all counts as upcoming.
        return !isScheduledInFuture() && !isPastDue();
    }

    public boolean isSpecialVisitType() {
        // Compares the looked-up type id with a fixed value; an unknown type has id 0 and never
        // matches.
        return visitType.visitTypeId == 1974;
    }

    public boolean isInProgress() {
        return status == VisitStatus.inProgress;
    }

    public boolean isUnrated() {
        return rating == -1;
    }

    public boolean isScheduledInFuture() {
        // A missing expectedStart counts as time 0, so such a visit is never scheduled in the
        // future.
        return System.currentTimeMillis() < (expectedStart != null ? expectedStart.getTime() : 0);
    }

    public boolean isPastDue() {
        // Without expectedEnd a visit is never past due.
        return expectedEnd != null && expectedEnd.getTime() < System.currentTimeMillis();
    }

    public boolean isReWork() {
        return reWork;
    }

    boolean matchesAnyId(int candidateId) {
        return visitId == candidateId || alternateId == candidateId;
    }


    boolean isUploaded() {
        return status == VisitStatus.uploaded;
    }

    public void addWasteUsed(WasteUsed item) {
        // Wraps the single item so appendWasteUsed yields an array one longer.
        appendWasteUsed(new WasteUsed[] { item });
    }

    public boolean isUrlShown() {
        return urlShown;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when visitIds match; otherwise equal only if both remoteIds match and are
        // non-zero. For example, visitIds 5 and 6 with remoteId 40 on both are equal, but with
        // remoteId 0 on both they are not.
        if (obj != null && obj instanceof Job) {
            Job other = (Job) obj;
            if (visitId != other.visitId) {
                if (remoteId == 0 || remoteId != other.remoteId) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    public boolean hasAllComponents(final Filter[] filters) {
        // Counts components that match some filter by exact class and id, stopping at the first
        // matching filter for each component, and returns true once the count reaches
        // filters.length. With filters for site 3 and client 8, a site of id 3 and a client of id
        // 8 make the count 2, which gives true. An empty filter array gives true after the first
        // component.
        int found = 0;
        for (Sortable s : this.getComponents()) {
            for (Filter filter : filters) {
                if (filter.getType() == s.getClass() && filter.getId() == s.getId()) {
                    found++;
                    break;
                }
            }
            if (found == filters.length) {
                return true;
            }
        }
        return false;
    }

    public String getAccidentComments() {
        return accidentComments;
    }

    @Override
    public int hashCode() {
        // Equal jobs may share only visitId or only remoteId, so neither can feed the hash.
        return 0;
    }

    public boolean isAccidentOnSite() {
        return accidentOnSite;
    }

    public String getClientInstructions() {
        return siteInfo.kind != null && siteInfo.kind.hasInstructions() ? siteInfo.kind.instructions : "No Client specific instructions";
    }

    public void clearWasteUsed() {
        // Leaves an empty array rather than null, so later append and remove calls still work.
        wasteUsed = new WasteUsed[0];
    }

    public String getClientName() {
        return siteInfo.kind != null ? siteInfo.kind.name : "";
    }

    /**
     * Only jobs whose isCancelled() is true are dropped.
     */
    public void removeCancelledJobs() {
        // Keeps the remaining jobs in their original order, then recounts jobs and operatives from
        // the shorter array.
        ArrayList jobVisits = new ArrayList();
        for (Job2 visit : jobs) {
            if (!visit.isCancelled()) {
                jobVisits.add(visit);
            }
        }
        this.jobs = (Job2[]) jobVisits.toArray(new Job2[jobVisits.size()]);
        countJobsAndOperatives();
    }

    public String getSitePrimaryValue() {
        return siteInfo.contact != null && siteInfo.contact.hasPhone() ? siteInfo.contact.phone: "N/A";
    }

    public void removeWasteUsed(WasteUsed item) {
        // ArrayList.remove drops the first entry equal under WasteUsed.equals, which compares
        // localId; with no match the contents stay the same but the array is still replaced.
        ArrayList<WasteUsed> list = new ArrayList(Arrays.asList(wasteUsed));
        list.remove(item);
        this.wasteUsed = list.toArray(new WasteUsed[list.size()]);
    }

    public String getSiteContactLabel() {
        // Shows the site contact's full name, or "N/A" when the site has no contact.
        return siteInfo.contact != null ? siteInfo.contact.fullName() : "N/A";
    }

    public void clearRating() {
        this.rating = -1;
    }

    public String getSiteSecondaryValue() {
        return siteInfo.contact != null && siteInfo.contact.hasEmail() ? siteInfo.contact.email : "N/A";
    }

    /**
     * For example, existing "Slip" plus note "Cut" gives "Slip. Cut"; an empty existing value is
     * simply replaced by note.
     */
    public void appendAccidentComment(String note) {
        // Joins accident comments with ". ". accidentComments must not be null.
        this.accidentComments = !this.accidentComments.isEmpty() ?
                this.accidentComments + ". " + note :
                note;
    }

    public String getComment() {
        return comment;
    }

    public void markAccidentOnSite() {
        accidentOnSite = true;
    }

    public void setComment(String newComment) {
        this.comment = newComment;
    }

    public void setJobs(Job2[] jobs) {
        this.jobs = jobs;
        countJobsAndOperatives();
    }

    /**
     * The site record keeps the number of jobs of this visit at the site; operativeCount counts
     * each operative once over all jobs.
     */
    private void countJobsAndOperatives() {
        // The HashSet removes duplicates using VisitTask equality, so jobs with operatives A, B
        // and B give operativeCount 2.
        java.util.HashSet<VisitTask> operatives = new java.util.HashSet<>();
        for (Job2 job : jobs) {
            operatives.addAll(Arrays.asList(job.getOperatives()));
        }
        operativeCount = operatives.size();
        // Writes into the shared Site object, so every holder of this siteInfo sees the new job
        // count.
        siteInfo.jobCount = jobs.length;
    }

    /**
     * @return the number of photos stored for this visit and its jobs when it was loaded.
     */
    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    /**
     * @return true when no job of this visit is completed or uploaded.
     */
    public boolean hasNoCompletedJobs() {
        // With no jobs the loop does nothing and the result is true.
        for (Job2 job : jobs) {
            if (job.getStatus() == JobStatus.completed || job.getStatus() == JobStatus.uploaded) {
                return false;
            }
        }
        return true;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public void setManagerNotes(String managerNotes) {
        this.managerNotes = managerNotes;
    }

    public String getFormattedDueDate() {
        // Returns "" when there is no due date; otherwise uses the VisitRepository date format.
        return expectedEnd == null ? "" : VisitRepository.getInstance().getDateFormat().format(expectedEnd);
    }

    public void setNoOneToSign(boolean noOneToSign) {
        this.noOneToSign = noOneToSign;
    }

    public String getFormattedScheduledDate() {
        return expectedStart == null ? "" : VisitRepository.getInstance().getDateFormat().format(expectedStart);
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Order: site, client, each job, visit type. These are the Sortable parts checked by
     * hasAllComponents.
     */
    public Sortable[] getComponents() {
        ArrayList<Sortable> components = new ArrayList<>();
        components.add(siteInfo);
        if (siteInfo.kind != null) {
            components.add(siteInfo.kind);
        }
        components.addAll(Arrays.asList(jobs));
        components.add(visitType);
        return components.toArray(new Sortable[components.size()]);
    }

    // Takes the start time and location of the earliest timed job.
    void updateStartDate() {
        if (!hasJobs()) {
            return;
        }
        Job2[] values = getJobs();
        Job2 first = null;
        for (Job2 o : values) {
            // The first job seeds the choice. A later job replaces it only when its start time
            // is positive and earlier, or when the current choice has no positive start time.
            if (first == null || o.getStartFix().time > 0 && (first.getStartFix().time <= 0 || o.getStartFix().time < first.getStartFix().time)) {
                first = o;
            }
        }
        if (first == null) {
            return;
        }
        // The fix time is multiplied by 1000 to get milliseconds. For start times 0, 50 and 30,
        // the 0 seeds the choice, 50 replaces it because the current choice is not positive, and
        // 30 then replaces 50, so startDate becomes 30000 ms.
        startDate = new Date(first.getStartFix().time*1000);
        startCapture = first.getStartFix().source;
    }

    public Job2[] getJobs() {
        return jobs;
    }

    public void markUrlShown() {
        urlShown = true;
    }

    public String getClientPrimaryValue() {
        return siteInfo.kind != null && siteInfo.kind.clientDetails != null && siteInfo.kind.clientDetails.hasPhone() ? siteInfo.kind.clientDetails.phone: "N/A";
    }
    public void setStatus(VisitStatus status) {
        this.status = status;
    }

    /**
     * uploaded, completed and onHold are left untouched. The checks below are order-dependent.
     * "All cancelled" also satisfies the suspended+cancelled test, so it must be checked first.
     * For example, one cancelled and one completed job gives awaitingCompletion.
     */
    public void updateStatus() {
        VisitStatus result;
        // These statuses are treated as final and are never recomputed from the jobs.
        if (status == VisitStatus.uploaded || status == VisitStatus.completed || status == VisitStatus.onHold) {
            return;
        }
        // A visit with no jobs is notStarted.
        if (jobs.length == 0) {
            result = VisitStatus.notStarted;

        } else
        {
            JobStatus suspended;
            int notStartedCount = 0;
            int suspendedCount = 0;
            int completedCount = 0;
            int cancelledCount = 0;
            suspended = JobStatus.suspended;
            for (Job2 visit : jobs) {
                if (visit.getStatus() == JobStatus.notStarted) {
                    notStartedCount++;
                }
                if (visit.getStatus() == suspended) {
                    suspendedCount++;

                }
                if (visit.getStatus() == JobStatus.cancelled ) {
                    cancelledCount++;
                }
                if (visit.getStatus() == JobStatus.completed || visit.getStatus() == JobStatus.uploaded) {
                    completedCount++;
                }
            }
            // completedCount includes uploaded jobs. For example, suspended plus cancelled gives
            // allJobsSuspended, and completed plus uploaded gives awaitingCompletion.
            if (notStartedCount == jobs.length) {
                result = VisitStatus.notStarted;
            } else if (cancelledCount == jobs.length) {
                result = VisitStatus.allJobsCancelled;
            } else if (suspendedCount + cancelledCount == jobs.length) {
                    result = VisitStatus.allJobsSuspended;
            }
            else if (completedCount + cancelledCount == jobs.length){
                result = VisitStatus.awaitingCompletion;
            }
            else if (notStartedCount + cancelledCount != jobs.length) {
                result = VisitStatus.inProgress;
            } else {
                result = VisitStatus.notStarted;
            }

        }
        // status changes only here, after a result has been chosen on every path.
        status = result;
    }

    public String getClientContactLabel() {
        return (siteInfo.kind != null && siteInfo.kind.clientDetails != null) ? siteInfo.kind.clientDetails.fullName() : "N/A";
    }

}
