/*
 * Checks each changed job in a visit's JSON upload against rules on its keys, visit, status, times
 * and coordinates, and reports every outcome through Verifier.check. Verifier.check logs a pass or
 * records a non-fatal error, and never stops the run. The constructor pulls the visit id and the
 * "Jobs" array out of the visit object. validateAll then walks that array and, for each job whose
 * "Changed" value is 1, runs checkMissingKeys and then validateJob. Both read only their own job
 * plus the stored visit id, so jobs are judged independently and one failure does not stop the
 * rest.
 */
package validation;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.table.JobStatus;
import app.jobsync.JobDbWriter.JobField;
import app.jobsync.VisitSync;

/**
 * Validate the Json representation of a job. Check and report.
 * Check against knowledge of the job table.
 * Not fatal.
 */
public class JobValidator
{
    private static final String TAG = JobValidator.class.getSimpleName();
    /**
     * Every top-level key a job may carry; checkMissingKeys reports any job key absent from this
     * list, so a new job field must be added here or each changed job carrying it is reported.
     */
    private final String[] knownKeys = {"JobID", "ActualStartDate", "ActualStartDateTimeSourceID", "ActualEndDate",
            "ActualEndDateTimeSourceID", "JobStatusID", "StartLatitude", "StartLongitude", "EndLatitude",
            "EndLongitude", "CancelledReasonID", "NoWorkRequired", "JobSubTypeID", "SuspendedReasonID",
            "PhonePrimaryKey", "VisitID", "Remarks", "Changed", "PhoneCreatedID", "JobLabour", "JobAttributes",
            "FinishLatitude", "FinishLongitude", "NoCompliantOperatives", "ExpectedStartDate", "ExpectedEndDate", "Reactive",
            "RequiresAccessPermit", "AccessPermitID", "RouteOrder", "ClientPONumber", "Mandatory", "DisplayOrder",
            "OperativesNonCompliant", "SuspendedRemarks"};
    /**
     * Visit id every job must match: -1 when the visit object lacks VisitID, and left at 0 when
     * the constructor got null.
     */
    private int visitId;
    private JSONObject jobData;
    private JSONArray jobs;
    /**
     * Default for absent integer fields, so a missing value reads as -1 rather than 0; validateJob
     * treats both -1 and 0 as not set.
     */
    private final int sentinel = -1;

    /** set up with teh json list of jos we are able to check.**/
    public JobValidator(JSONObject jobData){
        this.jobData = jobData;

        // With null input, jobs stays null and validateAll then checks nothing.
        if(jobData != null)
        {
            // If VisitID is absent this is -1, and a job lacking VisitID also reads -1, so the two
            // still match.
            visitId = jobData.optInt(VisitSync.VisitField.VisitID.name(),sentinel);
            jobs = jobData.optJSONArray("Jobs");
        }
    }

    /**
     * check there are no keys in this job that are unknown
     */
    private void checkMissingKeys(JSONObject job)
    {
        // Read only to name the job in the report; -1 if the job has no JobID.
        int jobId = job.optInt(JobField.JobID.name(), sentinel);
        // A fresh list per job, built so contains() can be used on the known keys.
        ArrayList<String> knownkeylist = new ArrayList<>(Arrays.asList(knownKeys));
        JSONArray names = job.names();
        ArrayList<String> mjssingKeys = new ArrayList<>();

        for (int i = 0; i < names.length(); i++)
        {
            String key = names.optString(i);
            // Keys are compared exactly, so a case difference counts as unknown; a job 5 with keys
            // JobID and Foo yields the report "Job 5 has 1 missing keys -> Foo".
            if (!knownkeylist.contains(key))
                mjssingKeys.add(key);
        }
        Verifier.check(mjssingKeys.isEmpty(),"Job " + jobId + " has " + mjssingKeys.size() + " missing keys -> " + Verifier.join(mjssingKeys), TAG);
    }

    /**
     * perform the checks on the job
     */
    private void validateJob(JSONObject job){
        int jobId = job.optInt(JobField.JobID.name(), sentinel);
        int verificationVisitId = job.optInt(JobField.VisitID.name(), sentinel);
        int jobStatusId = job.optInt(JobField.JobStatusID.name(), sentinel);
        // Times are read as int; 0 and -1 both count as no time in the flags below.
        int startTime = job.optInt(JobField.ActualStartDate.name(), sentinel);
        int endTime = job.optInt(JobField.ActualEndDate.name(), sentinel);
        int startTimeSource = job.optInt(JobField.ActualStartDateTimeSourceID.name(), sentinel);
        int endTimeSource = job.optInt(JobField.ActualEndDateTimeSourceID.name(), sentinel);
        int cancellationReasonId = job.optInt(JobField.CancelledReasonID.name(), sentinel);
        int suspendReasonId = job.optInt(JobField.SuspendedReasonID.name(), sentinel);
        double startLatitude = job.optDouble(JobField.StartLatitude.name(), 0);
        double startLongitude = job.optDouble(JobField.StartLongitude.name(), 0);
        double endLatitude = job.optDouble(JobField.FinishLatitude.name(), 0);
        double endLongitude = job.optDouble(JobField.FinishLongitude.name(), 0);

        // A time or source is present only when it is neither 0 nor the -1 default; e.g. startTime
        // 0 with startTimeSource 2 gives hasStartTime false and hasStartTimeSource true.
        boolean hasStartTime = !(startTime == 0 || startTime == -1);
        boolean hasStartTimeSource = !(startTimeSource == 0 || startTimeSource == -1);
        boolean hasEndTime = !(endTime == 0 || endTime == -1);
        boolean hasEndTimeSource = !(endTimeSource == 0 || endTimeSource == -1);

        //check incoming visit id matches
        Verifier.check(visitId == verificationVisitId,"Job " + jobId + " has an incorrect visitId of -> "  + verificationVisitId + " instead of -> " + visitId, TAG);

        //check the job upload uploadStatus matches with everything.
        Verifier.check(jobStatusId > JobStatus.notStarted.getCode() || jobId < 0,"Job " + jobId + " has an invalid upload status of -> "  + jobStatusId, TAG);

        // Per-status rules apply only to jobs with a positive id whose status is set and is not
        // notStarted; other jobs get only the visit, status and coordinate checks.
        if(jobId > 0 && jobStatusId != 0 && jobStatusId != JobStatus.notStarted.getCode() )
        {
            // cancelled
            if(jobStatusId == JobStatus.cancelled.getCode())
            {
                // A cancelled job may keep a start time or source only if suspendReasonId is
                // non-zero; a missing SuspendedReasonID reads -1 and so also permits them.
                Verifier.check(!hasStartTime || suspendReasonId != 0, "Job " + jobId + " startTime(" + startTime + ") should be 0 unless the job was suspended(" + suspendReasonId + ")", TAG);
                Verifier.check(!hasStartTimeSource || suspendReasonId != 0, "Job " + jobId + " startTimeSource(" + startTimeSource + ") should be 0 unless the job was suspended(" + suspendReasonId + ")", TAG);
                // The reason must be a real value: 0 and the -1 default both fail.
                Verifier.check(cancellationReasonId != 0 && cancellationReasonId != -1, "Job " + jobId + " is cancelled but has an invalid cancelledReasonId -> " + cancellationReasonId, TAG);
            }
            // suspended
            else if (jobStatusId == JobStatus.suspended.getCode()) {
                Verifier.check(hasStartTime, "Job " + jobId + " startTime(" + startTime + ") should not be 0", TAG);
                Verifier.check(hasStartTimeSource, "Job " + jobId + " startTimeSource(" + startTimeSource + ") should not be 0", TAG);
                Verifier.check(suspendReasonId != 0 && suspendReasonId != -1, "Job " + jobId + " is suspended so should have non zero suspendedReasonId(" + suspendReasonId + ")", TAG);
                Verifier.check(hasEndTime, "Job " + jobId + " should have nonZero endTime(" + endTime + ")", TAG);
                Verifier.check(hasEndTimeSource, "Job " + jobId + " should have nonZero endTimeSource(" + endTimeSource + ")", TAG);
                // The end may precede the start by less than 300: start 1000 with end 800 passes
                // since 1000 < 1100, while end 700 fails since 1000 is not below 1000.
                Verifier.check(startTime < endTime + 300, "Job " + jobId + " should have Start(" + startTime + ") < End(" + endTime + "300)", TAG);
            }
            // started
            else if (jobStatusId == JobStatus.inProgress.getCode()) {
                Verifier.check(hasStartTime, "Job " + jobId + " startTime(" + startTime + ") should not be 0", TAG);
                Verifier.check(hasStartTimeSource, "Job " + jobId + " startTimeSource(" + startTimeSource + ") should not be 0", TAG);
                // Only exactly 0 passes; a missing CancelledReasonID reads -1 and fails.
                Verifier.check(cancellationReasonId == 0,"Job " + jobId + " should not have valid cancelledReasonId (" + cancellationReasonId + ")  when not cancelled",TAG);
            }
            // completed
            else if (jobStatusId == JobStatus.completed.getCode()) {
                Verifier.check(hasStartTime, "Job " + jobId + " startTime(" + startTime + ") should not be 0", TAG);
                Verifier.check(hasStartTimeSource, "Job " + jobId + " startTimeSource(" + startTimeSource + ") should not be 0", TAG);
                Verifier.check(hasEndTime, "Job " + jobId + " should have nonZero endTime(" + endTime + ")", TAG);
                Verifier.check(hasEndTimeSource, "Job " + jobId + " should have nonZero endTimeSource(" + endTimeSource + ")", TAG);
                Verifier.check(startTime < endTime + 300, "Job " + jobId + " should have Start(" + startTime + ") < End(" + endTime + "300)", TAG);
            }
            else{
                // Any other status reaching this block, one that is not notStarted and not one of
                // the four handled codes, is reported as unhandled.
                Verifier.check(false, "Job status -> " + jobStatusId + "is not handled", TAG);
            }
        }

        // These coordinate checks run for every changed job whatever its status or id; the start
        // pair fails if either value is 0 or -1, and missing coordinates default to 0.
        if(startTimeSource == 1 || startTimeSource == 6 ) {
            // we have gps for this job so check it has non zer GPS coordinates
            Verifier.check((startLongitude != 0 && startLongitude != -1) && (startLatitude != 0 && startLatitude != -1), "Job " + jobId + " has a GPS time source so start longitude (" + startLongitude + ") and latitude (" + startLatitude + ") should not be 0.0", TAG);
        }

        // Here only an exact zero in either value fails, and the pair is read from FinishLatitude
        // and FinishLongitude.
        if(endTimeSource == 1 || endTimeSource == 6 ) {
            // we have gps for this job so check it has non zer GPS coordinates
            Verifier.check(endLatitude != 0 && endLongitude != 0, "Job " + jobId + " has a GPS time source so end longitude (" + endLongitude + ") and latitude (" + endLatitude + ") should not be 0.0", TAG);
        }
    }

    /**
     * check all recorded jobs are sensible
     */
    public void validateAll(){
        // Guards the constructor's null input and a visit without a "Jobs" array.
        if(jobData!= null && jobs != null)
        {
            for(int i = 0; i < jobs.length(); i++)
            {
                // Entries that are not JSON objects come back null and are skipped without a
                // report.
                JSONObject job  = jobs.optJSONObject(i);
                if(job != null)
                {
                    // Only jobs flagged Changed = 1 are checked; a missing flag reads -1 and the
                    // job is skipped.
                    if(job.optInt("Changed", -1) == 1)
                    {
                        checkMissingKeys(job);
                        validateJob(job);
                    }
                }
            }
        }
    }
}
