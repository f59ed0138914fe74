/*
 * Cross-checks the labour timings of each job in a visit upload against the local SQLite job
 * labour tables, reporting every outcome through Verifier.check, which records failures as
 * non-fatal rather than throwing. The constructor keeps the upload's "Jobs" array and the Android
 * context used to reach the shared database helper. validateTimings then runs, per job, the
 * start-timing check (only when JobLabour is non-empty), the end-timing check, the labour-presence
 * check and the timing-count check, in that order. The start and end checks pass when either the
 * JSON or the database holds a qualifying timing, while the count check needs the two to agree
 * exactly.
 */
package validation;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.table.JobStatus;
import app.jobsync.JobDbWriter.JobField;
import app.jobsync.VisitUploadBuilder;

public class LabourTimingChecker
{
    /**
     * Default for a missing JobID, so the SQL then filters on JOB_ID = -1.
     */
    private final int sentinel = -1;
    private JSONArray jobs;
    /**
     * Used only to reach MaintDatabaseHelper for read-only queries.
     */
    private Context context;

    public LabourTimingChecker(JSONObject jsonObject, Context context)
    {
        jobs = jsonObject.optJSONArray("Jobs");
        this.context = context;
    }

    private void checkHasLabour(JSONObject jsonObject)
    {
        // Passes on the key alone, so an empty JobLabour array still passes.
        Verifier.check(jsonObject.has("JobLabour"),"every job must have a job Labour used");
    }

    private void checkTimingCounts(JSONObject jsonObject)
    {
        try
        {
            // getJSONArray throws when JobLabour is absent or not an array; the catch below then
            // records a failed check, so a job without labour fails here as well as in
            // checkHasLabour.
            if(jsonObject.getJSONArray("JobLabour").length() >0)
            {
                JSONArray labourArray = jsonObject.getJSONArray("JobLabour");
                // Summed over every labour entry, unlike the start and end checks, which look only
                // at the first; entries with 2 and 3 timings give 5, and the database must then
                // report exactly 5 changed rows.
                int jsonTimings = 0;
                for(int l =0; l <labourArray.length(); l++)
                {
                    JSONObject currentLabour = labourArray.getJSONObject(l);
                    JSONArray timingArray = currentLabour.getJSONArray("JobLabourTimings");
                    jsonTimings += timingArray.length();
                }

                // The count covers every changed timing row of the whole job and is compared
                // against the timings of all labour entries together.
                final String sql = "SELECT count(*) FROM JOB_LABOUR_USED_TIMINGS INNER JOIN JOB_LABOUR_USED on JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = JOB_LABOUR_USED.ID WHERE JOB_ID = " + jsonObject.optInt(JobField.JobID.name(), sentinel) + " AND JOB_LABOUR_USED_TIMINGS.CHANGED = 1 ;";
                // The statement is compiled and closed within each call; simpleQueryForLong
                // returns the single count cell.
                SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
                SQLiteStatement sqLiteStatement = db.compileStatement(sql);
                long dbTimings = sqLiteStatement.simpleQueryForLong();
                sqLiteStatement.close();

                Verifier.check(dbTimings == jsonTimings,"The number of timings in the data base must equal that in the upload db(" + dbTimings + "), json(" + jsonTimings + ")");
            }
        }catch (JSONException e)
        {
            Logger.errorWithStack(e);
            // Any JSON shape problem, including a labour entry without JobLabourTimings, lands
            // here and counts as a failed check.
            Verifier.check(false,"you should be able to");
        }
    }

    /**
     * all completed jobs must have an end timing
     **/
    private void checkEndTimings(JSONObject jsonObject) {
        int jobStatus = jsonObject.optInt(JobField.JobStatusID.name(), -1);
        int jobId = jsonObject.optInt(JobField.JobID.name(), sentinel);
        // Applies to completed and to any status code at or above it; earlier statuses skip the
        // check entirely.
        if (jobStatus >= JobStatus.completed.getCode()) {
            // Counts timing rows joined to a JOB_REPORT row with END_TIME > 0, matching the job by
            // JOB_ID or by the report's PHONE_CREATED_ID; IFNULL turns an empty result into 0, and
            // two timings on a finished report give 2.
            final String sql ="SELECT IFNULL( (SELECT count(JOB_REPORT.END_TIME) FROM JOB_LABOUR_USED_TIMINGS INNER JOIN JOB_LABOUR_USED on JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = JOB_LABOUR_USED.ID INNER JOIN JOB_REPORT ON JOB_ID = JOB_REPORT.ID WHERE (JOB_ID = "+jobId+" OR JOB_REPORT.PHONE_CREATED_ID = " + jobId + ")AND JOB_REPORT.END_TIME > 0),0);";
            SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
            SQLiteStatement sqLiteStatement = db.compileStatement(sql);
            long dbTimings = sqLiteStatement.simpleQueryForLong();
            sqLiteStatement.close();
            int jsonTimings =0;
            try
            {
                JSONArray labourArray = jsonObject.getJSONArray("JobLabour");
                if(labourArray.length() >0)
                {
                    // Only the first labour entry's timings are inspected here.
                    JSONObject labourUsed = labourArray.getJSONObject(0);
                    JSONArray labourTiming = labourUsed.getJSONArray("JobLabourTimings");
                    for(int i =0; i< labourTiming.length(); i++ )
                    {
                        JSONObject timing = labourTiming.getJSONObject(i);
                        // A timing counts only with EndDateTime above 1; a missing value reads -1
                        // and is not counted.
                        if(timing.optInt(VisitUploadBuilder.JsonKey.EndDateTime.name(), -1) > 1)
                        {
                            jsonTimings++;
                        }
                    }
                }
            }catch (JSONException e)
            {
                // If JobLabour is missing the exception is only logged and jsonTimings stays at
                // what was counted so far, so the database count can still decide.
                Logger.errorWithStack(e);
            }

            // Fails only when both sources are empty, and only then runs the extra JOB_LABOUR_USED
            // lookup to put the job's labour row id (0 if none) in the message.
            Verifier.check(jsonTimings > 0 || dbTimings > 0,"a job(" + jobId + ") with JLU_ID(" + (jsonTimings == 0 && dbTimings == 0? DatabaseUtils.longForQuery(MaintDatabaseHelper
                    .getInstance(this.context)
                    .getReadableDatabase(),
                    "SELECT IFNULL((SELECT ID FROM JOB_LABOUR_USED WHERE JOB_ID = " + jobId + "), 0);", null) : 0L) + ") which is completed must have an End timing either in the db(" + dbTimings + ") or in the JSON(" + jsonTimings + ")");
        }
    }

    /**
     * all jobs must have a start timing
     **/
    private void checkStartTimings(JSONObject jsonObject)
    {
        // Unlike the timing count, this counts every timing of the job with START_TIME > 0,
        // changed or not.
        String sql = "SELECT count(start_time) FROM JOB_LABOUR_USED_TIMINGS INNER JOIN JOB_LABOUR_USED on JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = JOB_LABOUR_USED.ID WHERE JOB_ID = " + jsonObject.optInt(JobField.JobID.name(), sentinel) + " AND START_TIME > 0;";
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        long dbTimings = sqLiteStatement.simpleQueryForLong();
        sqLiteStatement.close();
        int jsonTimings =0;
        try
        {
            JSONArray labourArray = jsonObject.getJSONArray("JobLabour");
            if(labourArray.length() >0)
            {
                JSONObject labourUsed = labourArray.getJSONObject(0);
                JSONArray labourTiming = labourUsed.getJSONArray("JobLabourTimings");
                for(int i =0; i< labourTiming.length(); i++ )
                {
                    JSONObject timing = labourTiming.getJSONObject(i);
                    // Each JSON timing is also checked on its own, so one bad timing is reported
                    // even when others satisfy the job-level check.
                    checkStartTime(timing);
                    // The threshold here is above 1 while checkStartTime accepts above 0, so a
                    // StartDateTime of 1 passes the per-timing check but adds nothing to
                    // jsonTimings.
                    if(timing.optInt(VisitUploadBuilder.JsonKey.StartDateTime.name(), -1) > 1)
                    {
                        jsonTimings++;
                    }
                }
            }
        }catch (JSONException e)
        {
            Logger.errorWithStack(e);
        }

        Verifier.check(jsonTimings > 0 || dbTimings > 0,"a job must have a Start timing either in the db or in the JSON db(" + dbTimings + ") json ->(" + jsonTimings + ")");
    }

    private void checkStartTime(JSONObject timing)
    {
        // A missing StartDateTime reads -1 and fails, as does 0.
        Verifier.check(timing.optInt(VisitUploadBuilder.JsonKey.StartDateTime.name(), -1) > 0, "Timing start() time should never be zero");
    }

    public void validateTimings()
    {
        for(int i = 0; i < jobs.length(); i++)
        {
            try
            {
                // getJSONObject throws for a non-object entry; the catch logs it and moves on to
                // the next job.
                JSONObject job = jobs.getJSONObject(i);
                // A job without JobLabour skips only the start-timing check here; the later
                // checks, checkHasLabour included, still run.
                if(job.optJSONArray("JobLabour") != null && job.optJSONArray("JobLabour").length() > 0)
                {
                    checkStartTimings(job);
                }
                checkEndTimings(job);
                checkHasLabour(job);
                checkTimingCounts(job);
            }catch (JSONException e)
            {
                Logger.errorWithStack(e);
            }
        }
    }
}
