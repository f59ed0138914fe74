/*
 * Tests how VisitRepository.sortVisits splits visits into the list tabs, and how the sync lock in
 * SomaSyncManager and SyncLock behaves. Visits are built in memory with expected windows relative
 * to the current time and one job per given status, so no database is needed for the tab test. The
 * lock test stores a last sync time in LockerStore and sets the lock, then checks that a second
 * sync is refused while the lock is recent. It also checks that a lock more than three minutes
 * old, or one still set when SyncLock.init runs, is cleared.
 */
package app.lansatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppFlow;
import app.data.LockerStore;
import app.database.table.JobStatus;
import app.database.table.JobType;
import app.database.table.VisitStatus;
import app.lock.SyncLock;
import api.sync.SomaSyncManager;

/** The rules under the visits list and its refresh: which tab lists a visit, and the sync lock. */
@RunWith(RobolectricTestRunner.class)
public class VisitListRulesTest {

    /**
     * Milliseconds in one day, used to shift the expected window by whole days.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        // Clears state shared across tests before each test, including the lock and the repository
        // singleton used below.
        AppFlow.reset();
    }

    /** A visit expected from `from` to `to` days from now, holding one job per status given. */
    private static Job visit(int id, VisitStatus status, int from, int to, JobStatus... jobs) {
        long now = System.currentTimeMillis();
        Job2[] pages = new Job2[jobs.length];
        // Job ids are id*10+i, so each job is distinct: visit 2 gets jobs 20 and 21.
        for (int i = 0; i < jobs.length; i++)
            pages[i] = new Job2(id * 10 + i, id * 10 + i, "Grounds", "Mowing", jobs[i], id, null, null, null, null, 0, 0L, 0,
                    new JobAttribute[0], new VisitTask[0], false);
        Site site = new Site(id, "Site " + id, null, "", "", "", "", "", 0, 0, "", null, "");
        // The window runs from now+from days to now+to days. For example, -3 and -1 put the whole
        // window in the past, while -1 and 1 span today. Since DAY is a long, the int product does
        // not overflow.
        return new Job(id, site, "", "", id, "", "", "", 0L, status, true, false, "", new Date(now + from * DAY),
                new Date(now + to * DAY), null, null, null, null, pages, false, null, false, 0, 0, new WasteUsed[0], 0,
                JobType.noType, false, "");
    }

    private static String ids(Job[] visits) {
        // Sorting the ids makes the assert independent of the order a tab returns its visits in.
        return Arrays.toString(Arrays.stream(visits).mapToInt(Job::getVisitId).sorted().toArray());
    }

    @Test
    public void tabsPartitionTheVisitsByStatusAndDates() {
        VisitRepository r = VisitRepository.getInstance();
        // Visits 1 to 4 are not started and differ only by window and job statuses. Visit 5 is
        // completed and visit 6 is uploaded.
        r.sortVisits(new Job[]{
                visit(1, VisitStatus.notStarted, -3, -1, JobStatus.notStarted),                       // overdue
                visit(2, VisitStatus.notStarted, -1, 1, JobStatus.inProgress, JobStatus.notStarted),   // due, started
                visit(3, VisitStatus.notStarted, -1, 1, JobStatus.completed, JobStatus.cancelled),     // due, all jobs done
                visit(4, VisitStatus.notStarted, 5, 7, JobStatus.notStarted),                         // later
                visit(5, VisitStatus.completed, -3, -1, JobStatus.completed),                         // finished
                visit(6, VisitStatus.uploaded, -3, -1, JobStatus.uploaded)});                         // gone
        // Every visit except the uploaded visit 6 counts as active.
        assertEquals("[1, 2, 3, 4, 5]", ids(r.getActiveVisits()));
        // Only overdue visit 1 is startable. Visit 4 lies in the future, and visits 2 and 3
        // already have a job past notStarted.
        assertEquals("[1]", ids(r.getStartableVisits()));
        // Visits 2 and 3, with a started or finished job, are the ones that can be submitted, and
        // the same two await upload.
        assertEquals("[2, 3]", ids(r.getSubmittableVisits()));
        assertEquals("[2, 3]", ids(r.getAwaitingUploadVisits()));
        // The uploaded tab lists the completed visit 5, not visit 6, whose status is already
        // uploaded.
        assertEquals("[5]", ids(r.getUploadedVisits()));
    }

    @Test
    public void theSyncLockHoldsForThreeMinutesAndRefusesASecondSync() {
        Context c = RuntimeEnvironment.getApplication();
        SomaSyncManager sync = SomaSyncManager.getInstance();
        // A last sync time of now makes the lock below count as fresh.
        LockerStore.getInstance().setLong("lastSyncTime", System.currentTimeMillis(), c);
        SyncLock.setLocked(true);
        assertTrue(sync.isSyncLocked(c));
        // While locked, a user sync fails with this message instead of starting, and the lock is
        // still held afterwards.
        sync.startUserSync(c).test().assertError(e -> e.getMessage().equals("already syncing or device offline"));
        assertTrue(SyncLock.isLocked());

        // A lock older than three minutes since the last sync is taken as left over and released.
        LockerStore.getInstance().setLong("lastSyncTime", System.currentTimeMillis() - 4 * 60 * 1000, c);
        // Four minutes since the last sync is past the three-minute limit. Checking the lock
        // therefore reports it unlocked and also clears SyncLock, as the next assert shows.
        assertFalse(sync.isSyncLocked(c));
        assertFalse(SyncLock.isLocked());

        // A start releases a lock left from before.
        SyncLock.setLocked(true);
        // init clears a lock that is still set, so a lock left over from an earlier run does not
        // block syncing.
        SyncLock.getInstance().init(c);
        assertFalse(SyncLock.isLocked());
    }
}
