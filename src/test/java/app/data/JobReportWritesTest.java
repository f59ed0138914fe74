/*
 * Tests what the data layer writes to JOB_REPORT, VISIT_REPORT and NO_ACCESS_REPORT when jobs are
 * started, completed, suspended and cancelled, and when a no-access report is saved. Before each
 * test, DownloadFixture fills the database with visit 501 and its jobs 701 and 702. Each test then
 * calls the repository methods in the order a user would, and reads the stored columns back as one
 * pipe-joined string, so a single assert checks a whole row. Job statuses must first be moved with
 * setJobsStatus, because Job2 ignores transitions its rules do not allow.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.table.JobStatus;
import app.database.table.LocationSource;
import app.lansatro.GpsFix;
import app.lansatro.Job;
import app.lansatro.Job2;

/** Start, complete, suspend and cancel jobs and the no-access report, as the DAOs write them. */
@RunWith(RobolectricTestRunner.class)
public class JobReportWritesTest {
    /**
     * The fix time 1700003000000 ms is stored as 1700003000 seconds in START_TIME, END_TIME, TIME
     * and START, and its latitude 51.5 goes to START_LAT or END_LAT.
     */
    private static final GpsFix FIX = new GpsFix(51.5, -0.1, new Date(1700003000000L), LocationSource.gps);
    private Context c;
    private Job visit;
    private Job2 mowing;
    private Job2 jetting;

    @Before
    public void download() throws Exception {
        c = RuntimeEnvironment.getApplication();
        visit = DownloadFixture.download(c);
        mowing = job(701);
        jetting = job(702);
    }

    private Job2 job(int id) {
        // Searches the downloaded visit's jobs by id and fails the test with a plain message if
        // the fixture lacks that job.
        for (Job2 j : visit.getJobs()) if (j.getJobId() == id) return j;
        throw new AssertionError("no job " + id);
    }

    private String row(String sql, Object id) {
        // The single bound argument is passed as its string form, so either an int id or a String
        // works.
        Cursor cur = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        StringBuilder s = new StringBuilder();
        // Only the first result row is read, and its columns are joined with "|". No row gives an
        // empty string, and a NULL column is appended as the text "null".
        if (cur.moveToFirst()) for (int i = 0; i < cur.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(cur.getString(i));
        cur.close();
        return s.toString();
    }

    private String jobReport(int id) {
        // The column order fixes the meaning of each field in the expected strings below: status,
        // start and end seconds, start and end latitude, suspend reason, suspend note, cancel
        // reason, and changed flag.
        return row("SELECT STATUS, START_TIME, END_TIME, START_LAT, END_LAT, SUSPENDED_REASON_ID_PKL, SUSPEND_COMMENTS,"
                + " CANCELLED_REASON_PKL, CHANGED FROM JOB_REPORT WHERE ID = ?", id);
    }

    @Test
    public void startThenCompleteWritesStartAndEndOfTheJob() {
        // The in-memory status must be inProgress before startJobs writes the start. Otherwise the
        // report would still show the not-started state.
        JobReportRepository.setJobsStatus(c, new Job2[]{mowing}, JobStatus.inProgress);
        JobReportRepository.startJobs(new Job2[]{mowing}, FIX, c);
        // After the start, the row has status 80 and the fix as start time and latitude, with the
        // end fields still 0 and CHANGED set to 1. The visit's START also takes the same
        // 1700003000.
        assertEquals("80|1700003000|0|51.5|0|0||0|1", jobReport(701));
        assertEquals("1700003000", row("SELECT START FROM VISIT_REPORT WHERE ID = ?", 501));

        JobReportRepository.completeJobs(new Job2[]{mowing}, FIX, c);
        // Completing reuses the same fix, so END_TIME and END_LAT equal the start values, and the
        // status becomes 120.
        assertEquals("120|1700003000|1700003000|51.5|51.5|0||0|1", jobReport(701));
        assertEquals(JobStatus.completed, mowing.getStatus());
    }

    /** A visit completed with no start of its own takes the earliest start of its started jobs; a cancelled job's 0 is not one. */
    @Test
    public void completingAVisitWithNoStartTakesTheEarliestJobStart() {
        VisitQueries.setAccidentComments(c, visit, "none");
        JobReportRepository.setJobsStatus(c, new Job2[]{mowing}, JobStatus.inProgress);
        JobReportRepository.startJobs(new Job2[]{mowing}, FIX, c);
        // Job 702 is cancelled with reason 5 without ever being started, so its start time stays
        // 0.
        JobReportRepository.cancelJobs(c, new Job2[]{jetting}, 5);
        // Before completion, the visit report still has no start of its own.
        assertEquals("0", row("SELECT START FROM VISIT_REPORT WHERE ID = ?", 501));
        // The completion fix is 1700006000, yet START becomes 1700003000, the start of job 701.
        // The completion time is not used, and neither is the cancelled job 702's 0. START_CAPTURE
        // is set to 1.
        VisitQueries.completeVisit(visit, new GpsFix(51.5, -0.1, new Date(1700006000000L), LocationSource.gps), c);
        assertEquals("1700003000|1", row("SELECT START, START_CAPTURE FROM VISIT_REPORT WHERE ID = ?", 501));
    }

    @Test
    public void suspendWritesReasonAndNote() {
        JobReportRepository.setJobsStatus(c, new Job2[]{mowing}, JobStatus.inProgress);
        // Suspension is only reached through inProgress. A direct notStarted to suspended move
        // would be ignored by Job2.setStatus.
        JobReportRepository.setJobsStatus(c, new Job2[]{mowing}, JobStatus.suspended);
        JobReportRepository.finishJobsWithNote(c, new Job2[]{mowing}, FIX, 363, "rain");
        // Status 110 with START_TIME 0, because startJobs was never called. The fix goes to
        // END_TIME and END_LAT, and reason 363 and the note "rain" are stored alongside.
        assertEquals("110|0|1700003000|0|51.5|363|rain|0|1", jobReport(701));
    }

    @Test
    public void cancelOnlyTouchesJobsNotStarted() {
        JobReportRepository.setJobsStatus(c, new Job2[]{mowing}, JobStatus.inProgress);
        // Both jobs are passed in, but only 702 is still not started.
        JobReportRepository.cancelJobs(c, new Job2[]{mowing, jetting}, 5);
        // The in-progress job 701 keeps status 80, so cancelling left it alone.
        assertEquals("80", jobReport(701).split("\\|")[0]);
        // The not-started job 702 gets status 100, cancel reason 5 and CHANGED 1, with all time
        // and position fields 0.
        assertEquals("100|0|0|0|0|0||5|1", jobReport(702));
    }

    @Test
    public void noAccessReportIsStoredForUploadAndMarksTheVisit() {
        // Saves reason 354 and the note "locked gate" against visit 501, timed by the fix.
        NoAccessReports.saveNoAccessReport(c, 501, FIX, 354, "locked gate");
        assertEquals("1700003000|354|locked gate|1",
                row("SELECT TIME, NO_ACCESS_REASON_ID_PKL, COMMENTS, CHANGED FROM NO_ACCESS_REPORT WHERE VISIT_ID = ?", 501));
        // Saving the no-access report also sets the visit report's status to 35.
        assertEquals("35", row("SELECT STATUS FROM VISIT_REPORT WHERE ID = ?", 501));
        assertEquals(true, NoAccessReports.hasAccessReport(c, 501));
    }
}
