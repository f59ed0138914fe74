/*
 * Records job actions on two visits through the UI, refreshes, then reads back what the in-process
 * sync server stored. On visit 1001 it cancels one job and starts another with an operative and a
 * photo. On visit 1002 it suspends a job and then marks the visit no-access, each with a photo.
 * Before refreshing, the test waits for the location fixes to be written, because the uploaded
 * rows carry those coordinates. Afterwards it checks statuses, reason ids, remarks, labour timings
 * and the set of uploaded images.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.res.ViewIds;
import app.ui.binding.ButtonsTextBinding;
import app.ui.binding.RecyclerOnlyBinding;
import app.ui.binding.SpinnerEditBinding;
import app.ui.binding.TextRecyclerBinding;
import app.visit.ui.CancelJobsFragment;
import app.visit.ui.NoOperativesFragment;
import app.visit.ui.SuspendNoAccessFragment;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import server.SyncServer;

/** What the job actions saved reaches the server on the next refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class JobStatesUploadTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /**
     * Scans the server's stored table for the first row whose idKey field equals id. A missing row
     * fails the test with the table and id instead of returning null, so callers can chain get
     * calls straight away.
     */
    private static JsonObject record(String table, String idKey, int id) {
        for (JsonElement e : SyncServer.running().store().table(table))
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) return e.getAsJsonObject();
        throw new AssertionError(table + " " + id);
    }

    /**
     * Fills the reason dialog that suspend and no-access share. The position picks a spinner entry
     * (1 in both uses here), the comments go into the text box, and the first button confirms.
     */
    private static void reasonForm(VisitScreen screen, int position, String comments) {
        SpinnerEditBinding form = SpinnerEditBinding.bind(screen.<Fragment>dialog(SuspendNoAccessFragment.TAG).getView());
        form.spinner.setSelection(position);
        form.editText.setText(comments);
        form.firstButton.performClick();
    }

    @Test
    public void startedCancelledSuspendedJobsNoAccessAndPhotosAreUploadedOnRefresh() throws Exception {
        VisitsActivity activity = AppFlow.login();
        VisitScreen.allowCameraAndLocation(activity);

        // Visit 1001: job 2002 cancelled ("Weather"), job 2001 started by Sam Carter with a photo.
        VisitScreen screen = VisitScreen.open(activity, 1001);
        screen.tapJobs(2002);
        // The apply button on the selected job opens the cancel-reasons list. The reason row is
        // found by its text, so its place in the list does not matter.
        screen.views.applyButton.performClick();
        RecyclerView reasons = RecyclerOnlyBinding.bind(screen.<Fragment>dialog(CancelJobsFragment.CANCEL_JOBS_TAG).getView()).recyclerView;
        VisitScreen.clickRow(reasons, VisitScreen.rowWithText(reasons, "Weather"));
        screen.tapJobs(2001);
        // Saving a job with no operatives assigned raises a dialog. Its first button leads to the
        // operatives list, which becomes the top fragment read below.
        screen.views.saveButton.performClick();
        ButtonsTextBinding.bind(screen.<Fragment>dialog(NoOperativesFragment.NO_OPERATIVES_TAG).getView()).firstButton.performClick();
        TextRecyclerBinding operatives = TextRecyclerBinding.bind(screen.top().getView());
        VisitScreen.clickRow(operatives.textListRecyclerView, VisitScreen.rowWithText(operatives.textListRecyclerView, "Sam Carter"));
        operatives.textListButton.performClick();
        // One photo finishes the start step; going back returns to the visit list before the next
        // visit opens.
        screen.takePhotosAndFinish(1);
        activity.onBackPressed();

        // Visit 1002: job 2003 suspended ("Heavy rain") with a photo, then no access ("Gate locked").
        screen = VisitScreen.open(activity, 1002);
        screen.tapJobs(2003);
        screen.views.applyButton.performClick();
        reasonForm(screen, 1, "Rain stopped work");
        screen.takePhotosAndFinish(1);
        // The menu action covers the whole visit. Its reason form and photo produce the no-access
        // report and the third picture.
        shadowOf(activity).clickMenuItem(ViewIds.menu_suspend_all);
        reasonForm(screen, 1, "Gate locked, no answer");
        screen.takePhotosAndFinish(1);
        // The location fixes have been written (the no-access report waits for its fix).
        assertTrue(AppFlow.await(() -> "1".equals(VisitScreen.value("SELECT COUNT(*) FROM NO_ACCESS_REPORT"))
                && "0".equals(VisitScreen.value("SELECT COUNT(*) FROM PICTURE WHERE LATITUDE != 52.95"))
                && "52.95".equals(VisitScreen.value("SELECT START_LAT FROM JOB_REPORT WHERE ID = 2001"))
                && "52.95".equals(VisitScreen.value("SELECT END_LAT FROM JOB_REPORT WHERE ID = 2003"))));
        // Back to the visit list, which shows the refresh result message awaited below.
        activity.onBackPressed();

        shadowOf(activity).clickMenuItem(ViewIds.refreshAction);
        // The screen variable was reassigned, so it is not effectively final and the lambda cannot
        // capture it; this copy can.
        VisitScreen list = screen;
        // The upload runs in the background, so the test polls until the completion message
        // appears.
        assertTrue(AppFlow.await(() -> list.shows("Refresh successfully completed.")));

        // Job 2001 is expected with status 80 and the start latitude of the fix written before the
        // refresh.
        assertEquals(80, record("jobs", "JobID", 2001).get("JobStatusID").getAsInt());
        assertEquals(52.95, record("jobs", "JobID", 2001).get("StartLatitude").getAsDouble(), 0);
        JsonObject cancelled = record("jobs", "JobID", 2002);
        assertEquals(100, cancelled.get("JobStatusID").getAsInt());
        // The reason ids come from the rows picked by text in the cancel list and the suspend
        // spinner.
        assertEquals(3574, cancelled.get("CancelledReasonID").getAsInt());
        JsonObject suspended = record("jobs", "JobID", 2003);
        assertEquals(110, suspended.get("JobStatusID").getAsInt());
        assertEquals(3631, suspended.get("SuspendedReasonID").getAsInt());
        assertEquals("Rain stopped work", suspended.get("SuspendedRemarks").getAsString());
        JsonObject visit = record("visits", "VisitID", 1002);
        // The no-access reason and comments land on the visit row, not on a job row.
        assertEquals(3541, visit.get("NoAccessReasonID").getAsInt());
        assertEquals("Gate locked, no answer", visit.get("NoAccessComments").getAsString());
        // Sam Carter's open timing on job 2001's labour row; the timings of 2003 closed.
        boolean samOn2001 = false;
        // Labour row 4003 must hold an open timing for team member 701, meaning an end time of 0.
        // Every timing on row 4001 must be closed with a positive end time. Only one matching row
        // is needed to set the flag.
        for (JsonElement e : SyncServer.running().store().table("jobLabourTiming")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("LabourUsedID").getAsInt() == 4003) samOn2001 |= t.get("TeamMemberID").getAsInt() == 701 && t.get("EndDateTime").getAsLong() == 0;
            if (t.get("LabourUsedID").getAsInt() == 4001) assertTrue(t.get("EndDateTime").getAsLong() > 0);
        }
        assertTrue(samOn2001);
        // The three photos: before (1) for 2001, suspend (2) for 2003, no access (4) for visit 1002.
        Set<String> images = new TreeSet<>();
        // Keys each image as "parent id:picture type". A TreeSet sorts these as strings, so the
        // expected text is fixed whatever order the uploads came in.
        for (JsonObject image : SyncServer.running().store().images())
            images.add(image.get("ParentRecordID").getAsString() + ":" + image.get("PictureTypeID").getAsString());
        assertEquals("[1002:4, 2001:1, 2003:2]", images.toString());
    }
}
