/*
 * Loads the visit-download.json resource and writes each of its arrays into the database through
 * the app's sync writers. Before any writes, it clears the static singletons and saves a token for
 * team7. It then returns visit 501 as the query layer reads it back. Tests in this package call
 * download to get a populated database and a visit to work on.
 */
package app.data;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

import app.jobsync.ClientWriter;
import app.jobsync.JobAttributeWriter;
import app.jobsync.JobDbWriter;
import app.jobsync.OperativeSync;
import app.jobsync.SiteDbWriter;
import app.jobsync.VisitSync;
import app.lansatro.Job;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;

/** Writes the download in visit-download.json through the sync writers, as a login sync does. */
final class DownloadFixture {
    /**
     * The id of the visit that download returns, which must be present in visit-download.json.
     */
    static final int VISIT_ID = 501;

    /** The app keeps the database, the token and the visits in statics; each test starts clean. */
    static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{MaintDatabaseHelper.class, VisitRepository.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field current = TokenManager.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
    }

    static Job download(Context c) throws Exception {
        resetStatics();
        InputStream in = DownloadFixture.class.getResourceAsStream("visit-download.json");
        // The \A delimiter matches only the start of the input, so next() returns the whole
        // resource as one string.
        JSONObject d = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        // Saved before any writer runs, and saveJobReports below gets the same token string.
        TokenManager.saveToken(c, "team-token", 7, "team7");
        ClientWriter.saveClients(d.getJSONArray("Clients"), c);
        ClientWriter.saveClientContracts(d.getJSONArray("ClientContracts"), c);
        SiteDbWriter.saveSites(d.getJSONArray("Sites"), c);
        SiteDbWriter.saveSiteContracts(d.getJSONArray("SiteContracts"), c);
        JobDbWriter.saveMasterJobs(d.getJSONArray("MasterJobs"), c);
        JobDbWriter.saveMasterJobSubTypes(d.getJSONArray("MasterJobSubTypes"), c);
        OperativeSync.saveOperatives(d.getJSONArray("Operatives"), c);
        VisitSync.saveVisits(d.getJSONArray("Visits"), c);
        JobDbWriter.saveJobReports(d.getJSONArray("Jobs"), "team-token", c);
        JobAttributeWriter.saveJobAttributes(d.getJSONArray("JobAttributes"), c);
        JobDbWriter.saveJobLabourUsed(d.getJSONArray("LabourUsed"), c);
        JobDbWriter.saveJobLabourUsedTimings(d.getJSONArray("LabourUsedTimings"), c);
        WasteUsedDao.saveFromJson(d.getJSONArray("Waste"), c);
        return VisitQueries.getVisitsByIds(c, new Integer[]{VISIT_ID})[0];
    }
}
