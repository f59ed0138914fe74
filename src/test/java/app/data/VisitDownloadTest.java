package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.table.JobStatus;
import app.database.table.JobType;
import app.database.table.VisitStatus;
import app.lansatro.Job;
import app.lansatro.Job2;

/** A visit downloaded by the sync writers is read back whole by VisitQueries. */
@RunWith(RobolectricTestRunner.class)
public class VisitDownloadTest {

    @Test
    public void downloadedVisitIsReadBackWithJobsAnswersOperativesAndWaste() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Job visit = DownloadFixture.download(c);

        assertEquals(501, visit.getJobId());
        assertEquals("North Park", visit.getSiteName());
        assertEquals(JobType.maintenanceVisit, visit.getCategory());
        assertEquals(VisitStatus.notStarted, visit.getStatus());

        Job2[] jobs = visit.getVisits();
        assertEquals(2, jobs.length);
        Job2 mowing = jobs[0].getJobId() == 701 ? jobs[0] : jobs[1];
        assertEquals(JobStatus.notStarted, mowing.getStatus());
        assertEquals(501, mowing.getPriority());
        assertEquals(1, mowing.getAttributes().length);
        assertEquals("Grass height", mowing.getAttributes()[0].name);
        assertEquals("5", mowing.getAttributes()[0].getValue());
        assertEquals(1, mowing.getTags().length);
        assertEquals("Ann", mowing.getTags()[0].name);

        assertEquals(1, visit.getWasteUsed().length);
        assertEquals(1.5, visit.getWasteUsed()[0].getAmount(), 0);
        assertEquals("six bags", visit.getWasteUsed()[0].getNote());
        assertEquals(1, visit.operativeCount);
        assertArrayEquals(new Job[]{visit}, VisitQueries.observeVisits(c).blockingFirst());
    }
}
