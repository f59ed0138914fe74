/*
 * Checks that a visit written by the sync download code is read back complete through VisitQueries
 * and DownloadFixture. This covers its site, category, status, jobs, job answers, operatives and
 * waste, and the visits stream. A second test feeds VisitSync.saveVisits a batch in which one
 * visit is marked finished but still holds a job added on the phone. Both that visit and the
 * batch's new visit must end up in the VISIT table.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.table.JobStatus;
import app.database.table.JobType;
import app.database.table.VisitStatus;
import app.jobsync.VisitSync;
import app.lansatro.Job;
import app.lansatro.Job2;

/** A visit downloaded by the sync writers is read back whole by VisitQueries. */
@RunWith(RobolectricTestRunner.class)
public class VisitDownloadTest {

    @Test
    public void downloadedVisitIsReadBackWithJobsAnswersOperativesAndWaste() throws Exception {
        // Each test gets its own Robolectric application and therefore its own database.
        Context c = RuntimeEnvironment.getApplication();
        Job visit = DownloadFixture.download(c);

        assertEquals(501, visit.getVisitId());
        assertEquals("North Park", visit.getSiteName());
        assertEquals(JobType.maintenanceVisit, visit.getCategory());
        assertEquals(VisitStatus.notStarted, visit.getStatus());

        Job2[] jobs = visit.getJobs();
        assertEquals(2, jobs.length);
        // The job order from the query is not assumed, so job 701 is picked by id from the two.
        Job2 mowing = jobs[0].getJobId() == 701 ? jobs[0] : jobs[1];
        assertEquals(JobStatus.notStarted, mowing.getStatus());
        assertEquals(501, mowing.getVisitId());
        assertEquals(1, mowing.getAttributes().length);
        assertEquals("Grass height", mowing.getAttributes()[0].name);
        assertEquals("5", mowing.getAttributes()[0].getValue());
        assertEquals(1, mowing.getOperatives().length);
        assertEquals("Ann", mowing.getOperatives()[0].name);

        assertEquals(1, visit.getWasteUsed().length);
        // A delta of 0 demands the exact stored amount of 1.5.
        assertEquals(1.5, visit.getWasteUsed()[0].getAmount(), 0);
        assertEquals("six bags", visit.getWasteUsed()[0].getNote());
        assertEquals(1, visit.operativeCount);
        // The first emission of the visits stream must hold exactly this one visit.
        assertArrayEquals(new Job[]{visit}, VisitQueries.observeVisits(c).blockingFirst());
    }

    /** A finished visit kept for a job added on the phone leaves the rest of its download batch written. */
    @Test
    public void aKeptFinishedVisitLeavesTheRestOfTheBatchWritten() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        DownloadFixture.download(c);
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        // Job -2 on visit 501 stands for a job added on the phone. The negative id marks jobs
        // created locally, like the -3 and -2 ids given in AddJobsTest.
        db.execSQL("INSERT INTO JOB (ID, TEAM_ID, VISIT_ID) VALUES (-2, 7, 501)");
        // The "\\A" delimiter makes the scanner return the whole resource in one token. The first
        // visit is then reused as a new visit 502.
        JSONObject next = new JSONObject(new Scanner(getClass().getResourceAsStream("visit-download.json"), StandardCharsets.UTF_8.name())
                .useDelimiter("\\A").next()).getJSONArray("Visits").getJSONObject(0).put("VisitID", 502);
        // The batch holds the new visit 502 first, then visit 501 with status 60, the finished
        // case from the test's description.
        VisitSync.saveVisits(new JSONArray().put(next).put(new JSONObject().put("VisitID", 501).put("VisitStatusID", 60)), c);
        // Visit 502 is written, although the entry after it is one that is kept.
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM VISIT WHERE ID = 502", null));
        // Visit 501 stays in the table because of its phone-added job.
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM VISIT WHERE ID = 501", null));
    }
}
