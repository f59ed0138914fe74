package app.lansatro;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

import app.database.table.JobStatus;
import app.util.Logger;
import app.filter.Filter;
import app.filter.Sortable;

/**
 * A job on a field visit. Two jobs are equal when their server ids match or when they share a
 * non-zero phone-created id.
 */
public final class Job2 implements Sortable {
    public static final Comparator<Job2> byName = (x, y) -> compareByName(x, y);
    /**
     * Orders by title, then by local id, so jobs with equal titles still get a fixed order.
     */
    public static final Comparator<Job2> byTitleThenId = (x, y) -> compareByTitleAndId(x, y);

    public final int flags = 0;
    public final String code;
    public final String title;
    public final Date startDate = null;
    public final Date endDate = null;

    private final Date modifiedDate;
    private final Date createdDate;
    private final int localId;

    private int visitId;
    private int alternateId;
    private int jobId;
    private int cancelReasonId;
    private int suspendReasonId;
    private long phoneCreatedId;

    private GpsFix startFix;
    private GpsFix endFix;
    private HashSet operatives;
    private JobStatus status;
    private JobAttribute[] attributes;

    private String note = "";
    private String comments = "";

    private boolean editable;
    private boolean locked = false;
    private boolean dirty = false;

    /**
     * Initializes a new Job with the provided properties.
     * @param serverJobId the server ID
     * @param title the title
     * @param code the code
     * @param createdDate the creation date time
     * @param modifiedDate the last modified date time
     * @param startFix the start fix
     * @param endFix the end fix
     * @param cancelReasonId id of the reason the job was cancelled
     * @param phoneCreatedId the mobile ID
     * @param alternateId alternate id, also matched by matchesId
     * @param attributes attributes of the job form
     * @param operatives array of the job's operatives
     */
    public Job2(
        int serverJobId, int localId, String title, String code, JobStatus status, int visitId, Date createdDate, Date modifiedDate,
        GpsFix startFix, GpsFix endFix, int cancelReasonId, long phoneCreatedId, int alternateId,
        JobAttribute[] attributes, VisitTask[] operatives, boolean editable
    ) {
        // jobId is the only id that can change later: assignJobId replaces it while it is
        // negative.
        jobId = serverJobId;
        this.localId = localId;
        this.title = title;
        this.code = code;
        this.status = status;
        this.visitId = visitId;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.startFix = startFix;
        this.endFix = endFix;
        this.cancelReasonId = cancelReasonId;
        this.phoneCreatedId = phoneCreatedId;
        this.attributes = attributes;
        // Operatives are copied into a set, so duplicates in the array collapse to one entry. A null
        // array throws a NullPointerException.
        this.operatives = new java.util.HashSet(Arrays.asList(operatives));
        this.alternateId = alternateId;
        this.editable = editable;
    }

    /**
     * Compares the display names of two jobs.
     * @param job1 Job object
     * @param job2 Job object
     * @return an integer representing the result of the string comparison of the two display names.
     */
    private static int compareByName(Job2 job1, Job2 job2) {
        return job1.getDisplayName().compareTo(job2.getDisplayName());
    }

    /**
     * Compares two jobs first by the title, then by the local id.
     * @param job1 Job object
     * @param job2 Job object
     * @return the comparator result of the job titles and, if equal, their local IDs
     */
    private static int compareByTitleAndId(Job2 job1, Job2 job2) {
        // Integer.compare is used for the tie-break so large local ids cannot overflow, as
        // subtraction could.
        return job1.title.compareTo(job2.title) == 0 ?
                Integer.compare(job1.localId, job2.localId) :
                job1.title.compareTo(job2.title);
    }

    // Assigns the server job id to a job that does not have one yet
    void assignJobId(int newId) {
        // The id is replaced only when the new id is positive, phoneCreatedId is not negative and
        // the job has no server id yet (jobId < 0). Assigning the current id again is silent. Any
        // other mismatch is logged and ignored.
        if (newId > 0 && phoneCreatedId >= 0 && jobId < 0) {
            jobId = newId;
        } else if (jobId != newId) {
            Logger.warn("Failed to update Job id to " + newId + " from " + jobId + " (phoneCreatedId: " + phoneCreatedId + ")");
        }
    }

    /**
     * Marks this job as modified.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Sets the start fix for this job record
     * @param startFix the start fix
     */
    public void setStartFix(GpsFix startFix) {
        this.startFix = startFix;
    }

    /**
     * Updates the job status
     *
     * @param newStatus a new status value
     */
    public void setStatus(JobStatus newStatus) {
        // uploaded statuses should never change
        if (newStatus == JobStatus.uploaded) {
            // Uploaded is accepted from any state, including completed, and needs no transition
            // check.
            status = JobStatus.uploaded;
            return;
        }
        // otherwise only the transitions listed below are allowed
        if (status == JobStatus.completed || status == JobStatus.uploaded) return;
        else if (status == JobStatus.notStarted && newStatus == JobStatus.cancelled) ;
        else if (status == JobStatus.notStarted && newStatus == JobStatus.inProgress) ;
        else if (status == JobStatus.notStarted && newStatus == JobStatus.onHold) ;
        else if (status == JobStatus.onHold && newStatus == JobStatus.notStarted) ;
        else if (status == JobStatus.suspended && newStatus == JobStatus.inProgress) ;
        else if (status == JobStatus.suspended && newStatus == JobStatus.cancelled) ;
        else if (status == JobStatus.inProgress && newStatus == JobStatus.completed) ;
        else if (status == JobStatus.inProgress && newStatus == JobStatus.suspended) ;
        else {
            Logger.recordMessage("Ignoring Job.setStatus call from " + status + " -> " + newStatus + " (Job ID: " + jobId + ")");
            return;
        }

        // Now apply the transition
        status = newStatus;
    }

    /**
     * Sets the comments for this Job.
     * @param comments the comments
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Sets the suspend reason id of this Job.
     * @param id int suspend reason id
     */
    public void setSuspendReasonId(int id) {
        suspendReasonId = id;
    }

    public String getDisplayName() {
        // For example, a 40-character "title - code" becomes its first 32 characters plus "...",
        // 35 in all. A null title or code appears as "null".
        String name = title + " - " + code;
        if (name.length() > 32) {
            return name.substring(0, 32) + "...";
        }

        return name;
    }

    @Override
    public Filter toFilter() {
        return new Filter(Job2.class, getId(), getDisplayName());
    }

    @Override
    public int getId() {
        return localId;
    }

    @Override
    public boolean equals(Object info) {
        if (info != null && info instanceof Job2) {
            // Either match is enough. A phoneCreatedId of 0 is never used for matching.
            return jobId == ((Job2) info).jobId ||
                    (phoneCreatedId != 0 && phoneCreatedId == ((Job2) info).phoneCreatedId);
        }
        return false;
    }

    /**
     * Adds operatives to this job; operatives already present are kept once.
     * @param operatives array of operatives
     */
    public void addOperatives(VisitTask[] operatives) {
        // Set semantics: adding an operative that is already present changes nothing.
        this.operatives.addAll(Arrays.asList(operatives));
    }

    public int getJobId() {
        return jobId;
    }

    public JobAttribute[] getAttributes() {
        return attributes;
    }

    @Override
    public int hashCode() {
        // equals matches on either the server job id or the phoneCreatedId, so no single id gives
        // every pair of equal jobs the same hash. A constant keeps equal jobs in the same bucket.
        return 0;
    }

    /**
     * Returns the operatives attached to this job.
     * @return array of operatives
     */
    public VisitTask[] getOperatives() {
        // The order follows HashSet iteration, not the order the operatives were added in.
        return (VisitTask[]) operatives.toArray(new VisitTask[operatives.size()]);
    }

    public GpsFix getStartFix() {
        return startFix;
    }

    public JobStatus getStatus() {
        return status;
    }

    public int getVisitId() {
        return visitId;
    }

    /**
     * @return true if there is an associated form/attributes.
     */
    public boolean hasAttributes() {
        // attributes must be non-null; an empty array means the job has no form.
        return attributes.length != 0;
    }

    /**
     * Checks the job form, if there is any, for incomplete required fields.
     * @return true if the form has no unfilled required fields; false otherwise.
     */
    public boolean allRequiredFilled() {
        if (!hasAttributes()) {
            return true;
        }

        for (JobAttribute attribute : getAttributes()) {
            // Optional attributes never block completion, even when empty.
            if (attribute.required && !attribute.hasValue()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if the job has been marked canceled
     * @return true if Canceled; false otherwise
     */
    public boolean isCancelled() {
        return status == JobStatus.cancelled;
    }

    public boolean isInProgress() {
        return status == JobStatus.inProgress;
    }

    /**
     * @return true if there is a required attribute; false if there are none;
     */
    public boolean hasRequiredAttribute() {
        // Requires a non-null attributes array. An empty array returns false.
        for (JobAttribute a : attributes) {
            if (a.required) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the job's not started or not.
     * @return true if the job is not started; false otherwise
     */
    public boolean isNotStarted() {
        return status == JobStatus.notStarted;
    }

    boolean matchesId(int jobId) {
        // A job can be looked up by its server id or by its alternate id.
        return this.jobId == jobId || this.alternateId == jobId;
    }

    /**
     * Checks if the job's suspended or not.
     * @return true if the job is suspended; false otherwise
     */
    public boolean isSuspended() {
        return status == JobStatus.suspended;
    }

    /**
     * Removes all operatives from this job.
     */
    public void clearOperatives() {
        this.operatives.clear();
    }

    /**
     * Removes the given operatives from this job.
     *
     * @param operatives array of operatives
     */
    public void removeOperatives(VisitTask[] operatives) {
        this.operatives.removeAll(Arrays.asList(operatives));
    }

    /**
     * Sets the cancel reason id for this job.
     * @param cancelReasonId an int cancel reason id
     */
    public void setCancelReasonId(int cancelReasonId) {
        this.cancelReasonId = cancelReasonId;
    }

    /**
     * Sets the end fix for this job.
     */
    public void setEndFix(GpsFix endFix) {
        this.endFix = endFix;
    }
}
