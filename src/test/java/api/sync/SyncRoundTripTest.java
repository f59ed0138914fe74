/*
 * Runs the app's sync code end to end against the local SyncServer under Robolectric, with the
 * real SQLite database underneath. Each test logs in through SomaSyncManager with a seed user,
 * runs a full download and then reads the results back through the query classes, raw SQL or the
 * server's own store. The tests cover the download filling the tables and the visit lists, a visit
 * deleted by a later download, a refused login and a job completion plus photo going up in a user
 * sync. Because the app keeps its database, repository and token in statics, setUp resets them
 * before every test.
 */
package api.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.JobReportRepository;
import app.data.MaintDatabaseHelper;
import app.data.PhotoDao;
import app.data.PickLists;
import app.data.VisitQueries;
import app.database.table.DbTable;
import app.database.table.ItemStage;
import app.database.table.LocationSource;
import app.jobsync.VisitSync;
import app.lansatro.GpsFix;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.TokenManager;
import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;
import server.SyncServer;

/** The app's sync against the server stand-in: login, full download, a refused login, an upload. */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {
    private Context c;

    @Before
    public void setUp() throws Exception {
        // Starts the server if needed, points sync.baseUrl at it and clears the singletons and the
        // cached token, so no test sees another's login or rows.
        app.AppFlow.reset();
        c = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the visit ids in ascending order, so the assertions below hold whatever order the
     * repository lists its visits in.
     */
    private static int[] idsOf(Job[] visits) {
        int[] ids = new int[visits.length];
        for (int i = 0; i < visits.length; i++) {
            ids[i] = visits[i].getVisitId();
        }
        Arrays.sort(ids);
        return ids;
    }

    @Test
    public void loginAndFullDownloadFillTheDatabaseAndTheVisitLists() {
        SomaSyncManager sync = SomaSyncManager.getInstance();
        // blockingLast waits for the login observable to finish and returns its final value, so
        // the token is stored before the next line reads it.
        assertEquals(Boolean.TRUE, sync.login("team7", "Hedge-77", c).blockingLast());
        assertEquals("7c1e2a90-team-7", TokenManager.getToken(c));
        sync.startFullSync(c).blockingSubscribe();

        Job visit = VisitQueries.getVisitsByIds(c, new Integer[]{1002})[0];
        assertEquals("Beech Court", visit.getSiteName());
        assertEquals(2, visit.getJobs().length);
        assertEquals(1, visit.getWasteUsed().length);
        assertEquals(5, PickLists.getItemsForHeader(c, 351).length);

        VisitRepository repository = VisitRepository.getInstance();
        // blockingFirst blocks until observeAll emits once, after which the repository's filtered
        // lists are filled from the downloaded rows.
        repository.observeAll(c).blockingFirst();
        // All four downloaded visits are active, but each later list keeps only some of them: 1001
        // alone can be started, 1002 and 1003 can be submitted and only 1002 is awaiting upload.
        assertArrayEquals(new int[]{1001, 1002, 1003, 1004}, idsOf(repository.getActiveVisits()));
        assertArrayEquals(new int[]{1001}, idsOf(repository.getStartableVisits()));
        assertArrayEquals(new int[]{1002, 1003}, idsOf(repository.getSubmittableVisits()));
        assertArrayEquals(new int[]{1002}, idsOf(repository.getAwaitingUploadVisits()));
    }

    @Test
    public void visitClosedOnTheServerIsRemovedWithItsWaste() throws Exception {
        SomaSyncManager.getInstance().login("team7", "Hedge-77", c).blockingLast();
        SomaSyncManager.getInstance().startFullSync(c).blockingSubscribe();
        // Column 0 counts the visit row and column 1 counts its waste rows. Before the second
        // download only the waste count is checked, and it must be 1.
        String count = "SELECT (SELECT COUNT(*) FROM VISIT WHERE ID = 1002), (SELECT COUNT(*) FROM WASTE_USED WHERE RECORD_ID = 1002)";
        Cursor before = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(count, null);
        before.moveToFirst();
        assertEquals(1, before.getInt(1));
        before.close();

        // A second download that holds visit 1002 with status 60 must remove the visit row and,
        // with it, the waste rows that point at it.
        VisitSync.saveVisits(new JSONArray("[{\"VisitID\":1002,\"VisitStatusID\":60}]"), c);

        Cursor after = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(count, null);
        after.moveToFirst();
        assertEquals(0, after.getInt(0));
        assertEquals(0, after.getInt(1));
        after.close();
    }

    @Test
    public void wrongPasswordIsRefusedAndStoresNoToken() {
        try {
            SomaSyncManager.getInstance().login("team7", "wrong", c).blockingLast();
            fail("login accepted");
        } catch (RuntimeException e) {
            // The refusal text may arrive as the cause of the RuntimeException that blockingLast
            // throws or as that exception's own message, so both places are accepted.
            assertEquals("Invalid username or password", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
        }
        // An empty string means no token was saved by the failed login.
        assertEquals("", TokenManager.getToken(c));
    }

    @Test
    public void changedJobAndPhotoReachTheServerAndClearTheChangedFlags() throws Exception {
        SomaSyncManager sync = SomaSyncManager.getInstance();
        sync.login("team8", "Mower-88", c).blockingLast();
        sync.startFullSync(c).blockingSubscribe();

        // Visit 1005's first job is the one the rest of the test checks as job 2007.
        Job2 job = VisitQueries.getVisitsByIds(c, new Integer[]{1005})[0].getJobs()[0];
        // Completed a minute ago: a job ending in the current second waits for the next sync.
        JobReportRepository.completeJobs(new Job2[]{job}, new GpsFix(52.94, -1.13, new Date(System.currentTimeMillis() - 60000), LocationSource.gps), c);
        File file = new File(c.getFilesDir(), "job2007.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Seven bytes are written so that the image the server stores can be recognised below
            // by its Size of 7.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // Attaches the file to job 2007 as an after photo and returns its local record.
        VisitPhoto photo = PhotoDao.insertJobPhoto(c, 2007, DbTable.job, ItemStage.after, file.getPath());
        // Taken two minutes ago: photos younger than a minute wait for the next sync.
        PhotoDao.updatePhotos(new VisitPhoto[]{photo}, new GpsFix(52.94, -1.13, new Date(System.currentTimeMillis() - 120000), LocationSource.gps), c);

        sync.startUserSync(c).blockingSubscribe();

        JsonObject serverJob = null;
        // Scans the server's jobs table. If several entries had id 2007 the last one would win,
        // and if none did the assertion below would throw on null.
        for (JsonElement e : SyncServer.running().store().table("jobs")) {
            if (e.getAsJsonObject().get("JobID").getAsInt() == 2007) {
                serverJob = e.getAsJsonObject();
            }
        }
        assertEquals(120, serverJob.get("JobStatusID").getAsInt());
        List<JsonObject> images = SyncServer.running().store().images();
        assertTrue(images.stream().anyMatch(i -> i.get("ParentRecordID").getAsString().equals("2007")
                && i.get("Size").getAsInt() == 7));

        // After a successful upload the job's CHANGED flag must be back to 0 and the PICTURE table
        // must be empty.
        Cursor changed = MaintDatabaseHelper.getInstance(c).getReadableDatabase()
                .rawQuery("SELECT (SELECT CHANGED FROM JOB_REPORT WHERE ID = 2007), (SELECT COUNT(*) FROM PICTURE)", null);
        changed.moveToFirst();
        assertEquals(0, changed.getInt(0));
        assertEquals(0, changed.getInt(1));
        changed.close();
    }
}
